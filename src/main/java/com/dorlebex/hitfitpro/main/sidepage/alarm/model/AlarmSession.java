package com.dorlebex.hitfitpro.main.sidepage.alarm.model;

/**
 * The alarm being edited while the ringtone screens are open: which alarm (its id, null for
 * none) and the ringtone title picked for it (null until one is picked).
 */
public class AlarmSession {
    private Long alarmId;
    private String ringtoneTitle;

    public AlarmSession(Long alarmId) {
        this.alarmId = alarmId;
    }

    public Long getAlarmId() {
        return alarmId;
    }

    public String getRingtoneTitle() {
        return ringtoneTitle;
    }

    public void setRingtoneTitle(String ringtoneTitle) {
        this.ringtoneTitle = ringtoneTitle;
    }
}
