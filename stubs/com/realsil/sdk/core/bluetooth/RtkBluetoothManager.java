/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: a process-wide holder of BluetoothStateCallback listeners (null until initialize).
 */
package com.realsil.sdk.core.bluetooth;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtkBluetoothManager {
    private static RtkBluetoothManager instance;
    private final Context context;
    private final List<BluetoothStateCallback> callbacks = new CopyOnWriteArrayList<BluetoothStateCallback>();

    private RtkBluetoothManager(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new RtkBluetoothManager(context);
        }
    }

    public static RtkBluetoothManager getInstance() {
        return instance;
    }

    public void addCallback(BluetoothStateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(BluetoothStateCallback callback) {
        callbacks.remove(callback);
    }

    public List<BluetoothStateCallback> getCallbacks() {
        return callbacks;
    }
}
