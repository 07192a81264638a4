package com.dorlebex.hitfitpro.common.event;

/**
 * Posted when data of one kind has arrived from the band. getType and getDataType return the same
 * value.
 */
public class DataReceivedEvent {

    private DataType dataType;

    public DataReceivedEvent(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getType() {
        return dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
