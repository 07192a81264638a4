/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * the band's sedentary reminder (window in minutes of the day).
 */
package com.htsmart.wristband2.bean.config;

import java.io.Serializable;

public class SedentaryConfig implements Serializable {
    private boolean enable;
    private int start;
    private int end;
    private boolean notDisturbEnable;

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

    public boolean isNotDisturbEnable() {
        return notDisturbEnable;
    }

    public void setNotDisturbEnable(boolean notDisturbEnable) {
        this.notDisturbEnable = notDisturbEnable;
    }

    @Override
    public String toString() {
        return "SedentaryConfig{" + "enable=" + enable + ", start=" + start + ", end=" + end + ", notDisturbEnable=" + notDisturbEnable + "}";
    }
}
