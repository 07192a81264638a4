package com.dorlebex.hitfitpro.bluetooth.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.mediatek.ctrl.epo.EpoDownloadController;

import java.io.File;

/**
 * Where the app keeps the watch's GPS assistance data (EPO, "agps/gps.dat"), and its refresh:
 * when the watch reports that its data is out of date (status heartbeat "0"), the file is fetched
 * (ApiClient.downloadEpo, kept if already there) and pushed to the watch.
 */
public class StorageUtils {
    private static StorageUtils instance;

    private final Handler epoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                File epo = getEpoFile(HitFitApplication.getInstance());
                boolean sent = EpoDownloadController.getInstance().sendEpoFile(epo);
                Log.d("StorageUtils", "epo pushed to watch: " + sent);
            } else {
                Log.d("StorageUtils", "epo download failed");
            }
        }
    };

    public static synchronized StorageUtils getInstance() {
        if (instance == null) {
            instance = new StorageUtils();
        }
        return instance;
    }

    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    public static File getEpoFile(Context context) {
        return new File(new File(getRootDir(context), "agps"), "gps.dat");
    }

    public void refreshStatus() {
        ApiClient.downloadEpo(epoHandler);
    }
}
