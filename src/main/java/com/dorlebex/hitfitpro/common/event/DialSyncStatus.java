package com.dorlebex.hitfitpro.common.event;

/**
 * Stages of pushing a watch face to the band.
 */
public enum DialSyncStatus {
    INITING,
    SYNCDATA,
    SENDING,
    TIMEOUT,
    FINISH,
    FAIL
}
