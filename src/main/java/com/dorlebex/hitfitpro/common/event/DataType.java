package com.dorlebex.hitfitpro.common.event;

/**
 * Kind of data carried by a {@link DataReceivedEvent}.
 */
public enum DataType {
    HEARTRATE
}
