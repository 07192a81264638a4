package com.dorlebex.hitfitpro.bindingdevice.model;

import java.io.Serializable;

/**
 * The bound watch's name and address, kept in the preference "DEVICE_INFO" while a watch is bound.
 */
public class BoundDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String address;

    public BoundDevice(String name, String address) {
        this.name = name == null ? "" : name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
