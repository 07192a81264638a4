/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served): a set
 * of numbered on/off flags of the band, as FunctionConfig and NotificationConfig hold them.
 */
package com.htsmart.wristband2.bean.config;

import java.io.Serializable;

public abstract class FlagsConfig implements Serializable {
    private int flags;

    public void setFlagEnable(int flag, boolean enable) {
        if (enable) {
            flags |= 1 << flag;
        } else {
            flags &= ~(1 << flag);
        }
    }

    public boolean isFlagEnable(int flag) {
        return (flags & (1 << flag)) != 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{flags=" + Integer.toBinaryString(flags) + "}";
    }
}
