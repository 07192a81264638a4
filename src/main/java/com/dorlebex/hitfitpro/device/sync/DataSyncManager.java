package com.dorlebex.hitfitpro.device.sync;

import android.content.Context;
import android.util.Log;

import com.dorlebex.hitfitpro.common.event.DialSyncEvent;
import com.dorlebex.hitfitpro.common.event.DialSyncStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Results of the watch-face commands sent to a KCT watch (SET 31/34): the watch's answer
 * "RET,SET,31|34,flag" ends the push, flag 1 as finished, any other flag as failed with that code.
 */
public class DataSyncManager {
    private static DataSyncManager instance;

    public static synchronized DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public void processDeviceData(String[] seg) {
        if (seg == null || seg.length < 4) {
            return;
        }
        Log.d("DataSyncManager", "watch face result " + seg[2] + " " + seg[3]);
        int flag;
        try {
            flag = Integer.parseInt(seg[3].trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (flag == 1) {
            EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.FINISH, 100));
        } else {
            EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.FAIL, flag));
        }
    }
}
