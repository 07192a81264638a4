/*
 * Stand-in for the MediaTek wearable SDK's DataSyncController: a plain command channel to the watch that the
 * background service registers; no data of its own flows through it here.
 */
package com.mediatek.ctrl.sync;

import com.mediatek.wearable.Controller;

public class DataSyncController extends Controller {
    private static DataSyncController instance;

    private DataSyncController() {
        super("DataSyncController", 9);
    }

    public static synchronized DataSyncController getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new DataSyncController();
        }
        return instance;
    }
}
