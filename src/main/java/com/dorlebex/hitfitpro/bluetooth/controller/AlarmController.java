package com.dorlebex.hitfitpro.bluetooth.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.mediatek.wearable.Controller;

import java.util.HashSet;

/**
 * The KCT pedometer channel of the watch link. PedometerCommands sends its text commands through
 * send(); every frame the watch sends back on this channel (pedometer replies, and the media-control
 * and one-key-SOS notices) is passed on as the broadcast ACTOIN_QUERY_SMARTWATCH_SYNC_DATA with the
 * raw bytes in "EXTRA_DATA", which MainService hands to DeviceSyncManager.handleResponse.
 */
public class AlarmController extends Controller {
    public static final String ACTION_SYNC_DATA = "com.dorlebex.hitfitpro.ACTOIN_QUERY_SMARTWATCH_SYNC_DATA";
    private static AlarmController instance;

    private AlarmController() {
        super("KCT_PEDOMETER", 9);
        HashSet<String> tags = new HashSet<String>();
        tags.add("kct_pedometer");
        tags.add("mtk_msctrl");
        tags.add("onekeysos");
        setReceiverTags(tags);
    }

    public static synchronized AlarmController getInstance() {
        if (instance == null) {
            instance = new AlarmController();
        }
        return instance;
    }

    @Override
    public void onReceive(byte[] data) {
        Context context = HitFitApplication.getInstance();
        if (context == null || data == null) {
            return;
        }
        Log.d("yht_bt", "receive from watch\t" + new String(data));
        Intent intent = new Intent(ACTION_SYNC_DATA);
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_DATA", data);
        context.sendBroadcast(intent);
    }
}
