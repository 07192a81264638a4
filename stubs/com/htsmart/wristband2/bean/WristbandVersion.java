/*
 * Stand-in for the HTSmart wristband SDK v2: what the band's firmware can do, as reported when
 * it connects (a feature bit set), plus its firmware version text.
 */
package com.htsmart.wristband2.bean;

import java.io.Serializable;

public class WristbandVersion implements Serializable {
    public static final int FEATURE_HEART_RATE = 1;
    public static final int FEATURE_BLOOD_PRESSURE = 1 << 1;
    public static final int FEATURE_OXYGEN = 1 << 2;
    public static final int FEATURE_EXT_ANCS_EMAIL = 1 << 3;
    public static final int FEATURE_EXT_ANCS_SOCIAL = 1 << 4;
    public static final int FEATURE_EXT_DIAL_UPGRADE = 1 << 5;
    public static final int FEATURE_EXT_DAILY_BLOOD_PRESSURE = 1 << 6;
    public static final int FEATURE_EXT_DAILY_OXYGEN = 1 << 7;

    private final String version;
    private final int features;

    public WristbandVersion(String version, int features) {
        this.version = version;
        this.features = features;
    }

    public String getVersion() {
        return version;
    }

    private boolean has(int feature) {
        return (features & feature) != 0;
    }

    public boolean isHeartRateEnabled() {
        return has(FEATURE_HEART_RATE);
    }

    public boolean isBloodPressureEnabled() {
        return has(FEATURE_BLOOD_PRESSURE);
    }

    public boolean isOxygenEnabled() {
        return has(FEATURE_OXYGEN);
    }

    public boolean isExtAncsEmail() {
        return has(FEATURE_EXT_ANCS_EMAIL);
    }

    public boolean isExtAncsSocial() {
        return has(FEATURE_EXT_ANCS_SOCIAL);
    }

    public boolean isExtDialUpgrade() {
        return has(FEATURE_EXT_DIAL_UPGRADE);
    }

    public boolean isExtDailyBloodPressure() {
        return has(FEATURE_EXT_DAILY_BLOOD_PRESSURE);
    }

    public boolean isExtDailyOxygen() {
        return has(FEATURE_EXT_DAILY_OXYGEN);
    }
}
