package com.dorlebex.hitfitpro.common.event;

/**
 * Progress of a data sync with the band, in percent.
 */
public class SyncProgressEvent {

    private int progress;

    public SyncProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
