/*
 * Stand-in for the MediaTek wearable SDK's WearableManager (vendor jar, not served). There is no
 * radio: the connection state follows connect()/disconnect() (a connect succeeds while a band side
 * is attached with setBand(), as if that band were in range), frames that controllers send go to
 * that band side (and are kept in getSentFrames()), and a run
 * delivers the band's frames with receiveFromBand(), which hands each frame to the registered
 * controllers whose receiver tag is the frame's first word. Scan hits are delivered with
 * deliverScanResult().
 */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WearableManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTING = 4;

    /** The band side of the link: gets every frame a controller sends while connected. */
    public interface Band {
        void onFrame(String controllerTag, String header, byte[] data);
    }

    /** One frame sent to the band. */
    public static class Frame {
        public final String controllerTag;
        public final String header;
        public final byte[] data;

        Frame(String controllerTag, String header, byte[] data) {
            this.controllerTag = controllerTag;
            this.header = header;
            this.data = data;
        }

        @Override
        public String toString() {
            return header + (data == null ? "" : new String(data));
        }
    }

    private static WearableManager instance;

    private final List<Controller> controllers = new CopyOnWriteArrayList<Controller>();
    private final List<WearableListener> listeners = new CopyOnWriteArrayList<WearableListener>();
    private final List<Frame> sentFrames = new CopyOnWriteArrayList<Frame>();
    private BluetoothDevice remoteDevice;
    private String deviceName;
    private int state = STATE_NONE;
    private int workingMode = 0;
    private boolean scanning;
    private Band band;

    public static synchronized WearableManager getInstance() {
        if (instance == null) {
            instance = new WearableManager();
        }
        return instance;
    }

    public boolean init(boolean autoConnect, Context context, String name, int configXml) {
        return true;
    }

    public void registerWearableListener(WearableListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterWearableListener(WearableListener listener) {
        listeners.remove(listener);
    }

    public int getWorkingMode() {
        return workingMode;
    }

    public void switchMode() {
        workingMode = workingMode == 0 ? 1 : 0;
        for (WearableListener l : listeners) {
            l.onModeSwitch(workingMode);
        }
    }

    public void setRemoteDevice(BluetoothDevice device) {
        if (device != remoteDevice) {
            remoteDevice = device;
            deviceName = null;
            for (WearableListener l : listeners) {
                l.onDeviceChange(device);
            }
        }
    }

    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    public BluetoothDevice getLERemoteDevice() {
        return remoteDevice;
    }

    /** The name the watch took last through modifyDeviceName, or the device's own name. */
    public String getDeviceName() {
        if (deviceName != null) {
            return deviceName;
        }
        return remoteDevice == null ? null : remoteDevice.getName();
    }

    /** Links to the remote device; it fails (back to STATE_NONE) while no band is attached. */
    public void connect() {
        if (remoteDevice == null || state == STATE_CONNECTED) {
            return;
        }
        setState(STATE_CONNECTING);
        setState(band != null ? STATE_CONNECTED : STATE_NONE);
    }

    public void disconnect() {
        if (state == STATE_NONE) {
            return;
        }
        setState(STATE_DISCONNECTING);
        setState(STATE_NONE);
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        for (Controller c : controllers) {
            c.onConnectionStateChange(newState);
        }
        for (WearableListener l : listeners) {
            l.onConnectChange(old, newState);
        }
    }

    public boolean isAvailable() {
        return state == STATE_CONNECTED;
    }

    public void scanDevice(boolean start) {
        scanning = start;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** A scan hit from the air: reaches the listeners while a scan runs. */
    public void deliverScanResult(BluetoothDevice device) {
        if (!scanning) {
            return;
        }
        for (WearableListener l : listeners) {
            l.onDeviceScan(device);
        }
    }

    /** Renames the watch; the listener hears the new name once the watch has taken it. */
    public void modifyDeviceName(String name, DeviceNameListener listener) {
        if (!isAvailable() || name == null) {
            return;
        }
        deviceName = name;
        transmit(null, "mtk_devname devname 0 0 " + name.length() + " ", name.getBytes());
        if (listener != null) {
            listener.notifyDeviceName(name);
        }
    }

    public void addController(Controller controller) {
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeController(Controller controller) {
        controllers.remove(controller);
    }

    public Collection<Controller> getControllers() {
        return controllers;
    }

    public void setBand(Band band) {
        this.band = band;
    }

    public List<Frame> getSentFrames() {
        return sentFrames;
    }

    void transmit(Controller from, String header, byte[] data) {
        if (!isAvailable()) {
            return;
        }
        String tag = from == null ? "" : from.getControllerTag();
        sentFrames.add(new Frame(tag, header, data));
        Band b = band;
        if (b != null) {
            b.onFrame(tag, header, data);
        }
    }

    /**
     * A frame from the watch, e.g. "kct_pedometer KCT_PEDOMETER 0 12 GET,10,...": handed to each
     * registered controller whose receiver tags hold its first word. Dropped while disconnected.
     */
    public void receiveFromBand(byte[] frame) {
        if (!isAvailable() || frame == null) {
            return;
        }
        String text = new String(frame);
        int space = text.indexOf(' ');
        String tag = space < 0 ? text : text.substring(0, space);
        List<Controller> targets = new ArrayList<Controller>();
        for (Controller c : controllers) {
            if (c.getReceiverTags().contains(tag)) {
                targets.add(c);
            }
        }
        for (Controller c : targets) {
            c.onReceive(frame);
        }
    }
}
