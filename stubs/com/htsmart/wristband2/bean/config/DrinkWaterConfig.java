/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * the band's drink-water reminder (window in minutes of the day, interval in minutes).
 */
package com.htsmart.wristband2.bean.config;

import java.io.Serializable;

public class DrinkWaterConfig implements Serializable {
    private boolean enable;
    private int start;
    private int end;
    private int interval;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "DrinkWaterConfig{" + "enable=" + enable + ", start=" + start + ", end=" + end + ", interval=" + interval + "}";
    }
}
