/*
 * A lazily created singleton whose init registers, once, a receiver for the adapter's
 * ACTION_STATE_CHANGED broadcast on the application context. No code here unregisters it.
 */
package com.dorlebex.hitfitpro.bluetooth.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * Follows the phone's Bluetooth switch: when Bluetooth goes off, the watch link is dropped so the
 * app does not keep showing a connected watch.
 */
public class BluetoothController {
    private static BluetoothController instance;
    /**
     * Guards init so repeated calls do not register the receiver twice, which would disconnect
     * twice per change.
     */
    private boolean initialized;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is missing; it matches neither off state, so
            // nothing happens.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.d("BluetoothController", "bluetooth state " + state);
            // Acting already on TURNING_OFF drops the link before the adapter is gone; turning-on
            // states are only logged.
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                WearableBleManager.getInstance().disconnectDevice();
            }
        }
    };

    public static synchronized BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        HitFitApplication.getInstance().registerReceiver(stateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
