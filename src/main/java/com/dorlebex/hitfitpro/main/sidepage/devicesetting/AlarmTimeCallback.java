package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

/**
 * Told by the setting dialogs after they stored a new value, so the screen can redraw it.
 */
public interface AlarmTimeCallback {
    void refreshAlarmTime();
}
