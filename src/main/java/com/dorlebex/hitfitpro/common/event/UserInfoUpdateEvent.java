package com.dorlebex.hitfitpro.common.event;

/**
 * The user profile changed.
 */
public class UserInfoUpdateEvent {

    public UserInfoUpdateEvent() {
    }
}
