package com.dorlebex.hitfitpro.device;

import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.WristbandVersion;

/**
 * What the bound watch's firmware supports, and the firmware version as shown to the user.
 * A KCT watch supports every push and the heart-rate features; an HTSmart band (modes 4/16)
 * supports what it reported when it linked.
 */
public class FirmwareVersionFormatter {
    public static final int FEATURE_HEART_RATE = 1001;
    public static final int FEATURE_DAILY_HEART_RATE = 1002;
    public static final int FEATURE_DYNAMIC_HEART_RATE = 1003;
    public static final int FEATURE_BLOOD_PRESSURE = 1004;
    public static final int FEATURE_DAILY_BLOOD_PRESSURE = 1005;
    public static final int FEATURE_BLOOD_OXYGEN = 1006;
    public static final int FEATURE_DAILY_BLOOD_OXYGEN = 1007;

    public boolean supportsMailPush = true;
    public boolean supportsSocialPush = true;

    /** Reads the push support of the linked HTSmart band. */
    public void applyDeviceMode() {
        WristbandVersion version = bandVersion();
        if (version != null) {
            supportsMailPush = version.isExtAncsEmail();
            supportsSocialPush = version.isExtAncsSocial();
        }
    }

    public boolean isSupported(int feature) {
        WristbandVersion version = leBandVersion();
        switch (feature) {
            case FEATURE_HEART_RATE:
            case FEATURE_DAILY_HEART_RATE:
            case FEATURE_DYNAMIC_HEART_RATE:
                return version == null || version.isHeartRateEnabled();
            case FEATURE_BLOOD_PRESSURE:
            case FEATURE_DAILY_BLOOD_PRESSURE:
                return version != null && version.isBloodPressureEnabled();
            case FEATURE_BLOOD_OXYGEN:
            case FEATURE_DAILY_BLOOD_OXYGEN:
                return version != null && version.isOxygenEnabled();
        }
        return false;
    }

    public boolean supportsExtraBloodPressure() {
        WristbandVersion version = leBandVersion();
        return version != null && version.isExtDailyBloodPressure();
    }

    public boolean supportsExtraBloodOxygen() {
        WristbandVersion version = leBandVersion();
        return version != null && version.isExtDailyOxygen();
    }

    /** The linked band's version in modes 4/16, null for a KCT watch. */
    private static WristbandVersion leBandVersion() {
        return WearableBleManager.getInstance().isLeMode() ? bandVersion() : null;
    }

    private static WristbandVersion bandVersion() {
        WristbandConfig config = WristbandApplication.getWristbandManager().getWristbandConfig();
        return config == null ? null : config.getWristbandVersion();
    }

    /**
     * "1.2.3", "v1.2.3" or " V1.2.3 " all become "V1.2.3"; null or blank becomes "".
     */
    public static String format(String version) {
        if (version == null || version.trim().isEmpty()) {
            return "";
        }
        String v = version.trim();
        if (v.charAt(0) == 'v' || v.charAt(0) == 'V') {
            v = v.substring(1);
        }
        return "V" + v;
    }
}
