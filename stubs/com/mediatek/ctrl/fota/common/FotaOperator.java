/*
 * Stand-in for the MediaTek wearable SDK's FotaOperator (firmware over the air for the watch):
 * sends a firmware image to the watch in 1 KB frames over the link, reporting the share sent,
 * and a closing "end|<size>" frame.
 */
package com.mediatek.ctrl.fota.common;

import android.content.Context;

import com.mediatek.wearable.Controller;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FotaOperator extends Controller {
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_FILE = 2;

    public interface FotaCallback {
        void onProgress(int percent);

        void onFinished(boolean success, int errorCode);
    }

    private static FotaOperator instance;

    private FotaOperator() {
        super("FotaOperator", 9);
    }

    public static synchronized FotaOperator getInstance(Context context) {
        if (instance == null) {
            instance = new FotaOperator();
        }
        return instance;
    }

    /** Blocks until the image is sent or the link drops. */
    public void sendFotaFirmwareData(File file, FotaCallback callback) {
        if (file == null || !file.isFile() || file.length() == 0) {
            callback.onFinished(false, ERROR_FILE);
            return;
        }
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        byte[] buf = new byte[1024];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            while ((n = in.read(buf)) > 0) {
                if (!WearableManager.getInstance().isAvailable()) {
                    callback.onFinished(false, ERROR_NOT_CONNECTED);
                    return;
                }
                send("mtk_fota fota 0 0 " + n + " ", Arrays.copyOf(buf, n), false, true, 0);
                sent += n;
                int percent = (int) (sent * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    callback.onProgress(percent);
                }
            }
            byte[] end = ("end|" + total).getBytes();
            send("mtk_fota fota 0 0 " + end.length + " ", end, false, false, 0);
            callback.onFinished(true, 0);
        } catch (IOException e) {
            callback.onFinished(false, ERROR_FILE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
