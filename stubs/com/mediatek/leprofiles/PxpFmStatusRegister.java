/*
 * Stand-in for the MediaTek LE profiles' PxpFmStatusRegister (proximity / find-me status). The
 * registered listeners are told of every connection change of the watch link.
 */
package com.mediatek.leprofiles;

import android.bluetooth.BluetoothDevice;

import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PxpFmStatusRegister implements WearableListener {
    private static PxpFmStatusRegister instance;
    private final List<PxpFmStatusChangeListener> listeners = new CopyOnWriteArrayList<PxpFmStatusChangeListener>();

    public static synchronized PxpFmStatusRegister getInstance() {
        if (instance == null) {
            instance = new PxpFmStatusRegister();
            WearableManager.getInstance().registerWearableListener(instance);
        }
        return instance;
    }

    public void registerFmListener(PxpFmStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterFmListener(PxpFmStatusChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onConnectChange(int oldState, int newState) {
        for (PxpFmStatusChangeListener l : listeners) {
            l.onStatusChange();
        }
    }

    @Override
    public void onDeviceChange(BluetoothDevice device) {
    }

    @Override
    public void onDeviceScan(BluetoothDevice device) {
    }

    @Override
    public void onModeSwitch(int mode) {
    }
}
