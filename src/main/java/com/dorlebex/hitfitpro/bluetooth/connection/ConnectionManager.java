package com.dorlebex.hitfitpro.bluetooth.connection;

import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.PedometerCommands;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * "Find my watch" over the watch link and the link status around it. reconnect() makes a
 * connected watch ring (SET,40,1), or reconnects the bound watch when the link is down; the
 * watch's RET,SET,40 answer ends the search. A change of the link status (proximity/find-me
 * profile) or a sync refresh drops a search whose link has gone.
 */
public class ConnectionManager {
    private static ConnectionManager instance;
    private boolean finding;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void reconnect() {
        WearableBleManager manager = WearableBleManager.getInstance();
        if (manager.isConnected()) {
            finding = true;
            PedometerCommands.getInstance().sendSet(40, "1");
        } else {
            manager.connectBoundDevice();
        }
    }

    public void handleFindResponse() {
        Log.d("ConnectionManager", "watch answered the find request");
        finding = false;
    }

    public void refreshConnection() {
        if (!WearableBleManager.getInstance().isConnected()) {
            finding = false;
        }
    }

    public void refresh() {
        refreshConnection();
    }

    public boolean isFinding() {
        return finding;
    }
}
