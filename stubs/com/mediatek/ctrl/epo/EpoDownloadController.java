/*
 * Stand-in for the MediaTek wearable SDK's EpoDownloadController: pushes the GPS assistance file
 * (EPO, "gps.dat") to the watch in frames over the link.
 */
package com.mediatek.ctrl.epo;

import com.mediatek.wearable.Controller;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class EpoDownloadController extends Controller {
    private static EpoDownloadController instance;

    private EpoDownloadController() {
        super("EpoDownloadController", 9);
    }

    public static synchronized EpoDownloadController getInstance() {
        if (instance == null) {
            instance = new EpoDownloadController();
        }
        return instance;
    }

    /** Returns false when no watch is connected or the file cannot be read. */
    public boolean sendEpoFile(File file) {
        if (!WearableManager.getInstance().isAvailable() || file == null || !file.isFile()) {
            return false;
        }
        byte[] buf = new byte[1024];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] chunk = Arrays.copyOf(buf, n);
                send("mtk_epo epo 0 0 " + n + " ", chunk, false, true, 0);
            }
            return true;
        } catch (IOException e) {
            return false;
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
