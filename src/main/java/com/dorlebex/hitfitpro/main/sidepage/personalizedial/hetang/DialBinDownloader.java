/*
 * Downloads a dial file over HTTP with OkHttp into the file that DialDfuManager names for the url.
 * The body goes into a ".part" file first, which is renamed to the target only after the whole
 * body has been written. The public download turns the result into handler messages, while the
 * package-level download reports through a Listener. Results arrive on OkHttp's callback thread,
 * except for a url OkHttp cannot parse, which fails at once on the caller's thread.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a dial file to the place DialDfuManager keeps it for that address. The handler then
 * gets MSG_DOWNLOADED with the file's length (a Long), or DialDfuManager.MSG_DIAL_FILE with
 * arg1 -1 when it failed.
 */
public class DialBinDownloader {
    public static final int MSG_DOWNLOADED = 1003;
    private static DialBinDownloader instance;
    /**
     * One client shared by every download made through the singleton.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so two threads asking at the same time get the same instance.
     */
    public static synchronized DialBinDownloader getInstance() {
        if (instance == null) {
            instance = new DialBinDownloader();
        }
        return instance;
    }

    public void download(final String url, final Handler handler) {
        download(url, new Listener() {
            @Override
            public void onDone(File file) {
                // The length is read from the renamed target, so a 20480-byte body gives an obj of
                // 20480L.
                Message msg = handler.obtainMessage(MSG_DOWNLOADED, Long.valueOf(file.length()));
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                Message msg = handler.obtainMessage(DialDfuManager.MSG_DIAL_FILE);
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }
        });
    }

    interface Listener {
        void onDone(File file);

        void onFailed();
    }

    void download(String url, final Listener listener) {
        // The target path is taken from DialDfuManager for this url before the request is built.
        final File target = DialDfuManager.getInstance().getDialFile(url);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFailed();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("DialBinDownloader", "download failed " + e);
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An HTTP error status such as 404 counts as a failure, and no file is
                    // written.
                    if (!response.isSuccessful() || response.body() == null) {
                        listener.onFailed();
                        return;
                    }
                    // Writing to a side file keeps a half-downloaded body away from the target
                    // path.
                    File part = new File(target.getPath() + ".part");
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // stream throws an IOException and onFailed is called.
                    target.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        // Copies in 4 KB chunks until read returns -1 at the end of the body.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // Closing in finally releases the file handle even when the copy throws.
                        out.close();
                    }
                    // If the rename fails, the downloaded bytes stay in the .part file and the
                    // caller gets onFailed.
                    if (!part.renameTo(target)) {
                        listener.onFailed();
                        return;
                    }
                    listener.onDone(target);
                } catch (IOException e) {
                    listener.onFailed();
                } finally {
                    // Closes the response on every path, including early returns and errors, which
                    // frees the connection and its body stream.
                    response.close();
                }
            }
        });
    }
}
