package com.dorlebex.hitfitpro.common.widget.profile;

/**
 * Receives what the profile dialogs picked: a field's new value, or the portrait source
 * (160 gallery, 161 camera).
 */
public interface BirthdayListener {

    void refreshUserInfo(UserInfoField field, Object content);

    void refreshUserPortrait(int type);
}
