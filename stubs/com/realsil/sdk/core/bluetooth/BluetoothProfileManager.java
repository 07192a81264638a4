/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: a process-wide holder of BluetoothProfileCallback listeners (null until initialize).
 */
package com.realsil.sdk.core.bluetooth;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothProfileManager {
    private static BluetoothProfileManager instance;
    private final Context context;
    private final List<BluetoothProfileCallback> callbacks = new CopyOnWriteArrayList<BluetoothProfileCallback>();

    private BluetoothProfileManager(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new BluetoothProfileManager(context);
        }
    }

    public static BluetoothProfileManager getInstance() {
        return instance;
    }

    public void addCallback(BluetoothProfileCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(BluetoothProfileCallback callback) {
        callbacks.remove(callback);
    }

    public List<BluetoothProfileCallback> getCallbacks() {
        return callbacks;
    }
}
