/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served): what
 * the band's windowed settings share, an on/off and a window in minutes of the day.
 */
package com.htsmart.wristband2.bean.config;

import java.io.Serializable;

public abstract class WindowConfig implements Serializable {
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

    /** The subclass's own fields for toString(), each as ", name=value". */
    protected String moreFields() {
        return "";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "enable=" + enable + ", start=" + start + ", end=" + end + moreFields() + "}";
    }
}
