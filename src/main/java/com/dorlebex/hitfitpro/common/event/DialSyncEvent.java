package com.dorlebex.hitfitpro.common.event;

/**
 * Progress of a watch-face push. The value is the percentage while sending, or the failure code
 * when the status is FAIL.
 */
public class DialSyncEvent {

    private DialSyncStatus status;
    private int value;

    public DialSyncEvent(DialSyncStatus status) {
        this.status = status;
    }

    public DialSyncEvent(DialSyncStatus status, int value) {
        this.status = status;
        this.value = value;
    }

    public DialSyncStatus getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }
}
