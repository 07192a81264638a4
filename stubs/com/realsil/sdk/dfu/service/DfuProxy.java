/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: the bound DFU service. No radio: start() reads the image of the config set with setDfuConfig
 * and hands it, in 512-byte packets on a worker thread, to the target device side (getReceived()
 * keeps what each address got), reporting progress and states to the callback; the target has no
 * battery service, and an unreachable target (no address) is reported as a connect error.
 */
package com.realsil.sdk.dfu.service;

import android.content.Context;

import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DfuProxy {
    private static final Map<String, byte[]> received = new ConcurrentHashMap<String, byte[]>();

    private final DfuCallback callback;
    private volatile DfuConfig config;
    private volatile boolean closed;
    private volatile boolean aborted;

    private DfuProxy(DfuCallback callback) {
        this.callback = callback;
    }

    /** Binds the service; the proxy arrives through callback.onServiceConnectionStateChange. */
    public static boolean getDfuProxy(Context context, DfuCallback callback) {
        if (context == null || callback == null) {
            return false;
        }
        callback.onServiceConnectionStateChange(true, new DfuProxy(callback));
        return true;
    }

    public static Map<String, byte[]> getReceived() {
        return received;
    }

    public void setDfuConfig(DfuConfig config) {
        this.config = config;
    }

    public boolean start() {
        final DfuConfig cfg = config;
        if (closed || cfg == null || cfg.getFilePath() == null) {
            return false;
        }
        aborted = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(cfg);
            }
        }, "DfuProxy").start();
        return true;
    }

    public void abort() {
        aborted = true;
    }

    public void close() {
        closed = true;
        aborted = true;
    }

    private void transfer(DfuConfig cfg) {
        long begin = System.currentTimeMillis();
        if (cfg.getAddress() == null || cfg.getAddress().isEmpty()) {
            callback.onError(DfuConstants.ERROR_CONNECT);
            return;
        }
        callback.onTargetInfoChanged(new OtaDeviceInfo(2));
        File file = new File(cfg.getFilePath());
        long total = file.length();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            callback.onStateChanged(DfuConstants.PROGRESS_STARTED, new Throughput(0, 0));
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (aborted) {
                    callback.onStateChanged(DfuConstants.PROGRESS_ABORTED, new Throughput(image.size(), System.currentTimeMillis() - begin));
                    return;
                }
                image.write(buf, 0, n);
                Throughput t = new Throughput(image.size(), System.currentTimeMillis() - begin);
                callback.onStateChanged(DfuConstants.PROGRESS_PROCESSING, t);
                callback.onProgressChanged(new DfuProgressInfo(image.size(), total), t);
            }
        } catch (IOException e) {
            callback.onError(DfuConstants.ERROR_FILE_NOT_FOUND);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        byte[] bytes = image.toByteArray();
        received.put(cfg.getAddress(), bytes);
        callback.onStateChanged(DfuConstants.PROGRESS_IMAGE_ACTIVE_SUCCESS, new Throughput(bytes.length, System.currentTimeMillis() - begin));
    }
}
