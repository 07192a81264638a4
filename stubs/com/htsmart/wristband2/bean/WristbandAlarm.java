/*
 * Stand-in for the HTSmart wristband SDK v2: one alarm kept on the band (repeat = weekday bits).
 */
package com.htsmart.wristband2.bean;

public class WristbandAlarm {
    private int alarmId;
    private String label;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private boolean enable;
    private byte repeat;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public byte getRepeat() {
        return repeat;
    }

    public void setRepeat(byte repeat) {
        this.repeat = repeat;
    }

    @Override
    public String toString() {
        return "WristbandAlarm{" + alarmId + " " + label + " " + year + "-" + month + "-" + day + " "
                + hour + ":" + minute + " enable=" + enable + " repeat=" + repeat + "}";
    }
}
