package com.dorlebex.hitfitpro.common.widget.profile;

/**
 * Profile field changed through BirthdayListener.refreshUserInfo. The content is a String for
 * USERNAME, a Boolean (true = male) for GENDER, a Date for BIRTHDAY and a Float (cm, kg) for
 * HEIGHT and WEIGHT.
 */
public enum UserInfoField {
    USERNAME,
    GENDER,
    BIRTHDAY,
    HEIGHT,
    WEIGHT
}
