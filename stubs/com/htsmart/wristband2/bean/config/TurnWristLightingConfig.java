/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * lighting the screen on a turn of the wrist (window in minutes of the day).
 */
package com.htsmart.wristband2.bean.config;

import java.io.Serializable;

public class TurnWristLightingConfig implements Serializable {
    private boolean enable;
    private int start;
    private int end;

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

    @Override
    public String toString() {
        return "TurnWristLightingConfig{" + "enable=" + enable + ", start=" + start + ", end=" + end + "}";
    }
}
