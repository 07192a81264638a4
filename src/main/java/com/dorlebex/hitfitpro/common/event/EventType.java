package com.dorlebex.hitfitpro.common.event;

/**
 * Kind of a {@link ConnectEvent}.
 */
public enum EventType {
    SCAN_RESULT,
    CONNECT_RESULT
}
