/*
 * A mutable bean filled through setters after the no-argument constructor, which leaves type and
 * device null and the flag false.
 */
package com.dorlebex.hitfitpro.common.event;

import android.bluetooth.BluetoothDevice;

/**
 * Result of a band scan or connection attempt: setConnected sets the flag isSuccess reads.
 */
public class ConnectEvent {

    private EventType type;
    private boolean connected;
    /**
     * Stays null unless setDevice is called, so readers must check it before use.
     */
    private BluetoothDevice device;

    public ConnectEvent() {
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
