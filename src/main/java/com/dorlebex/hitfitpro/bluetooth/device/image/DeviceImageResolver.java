/*
 * Maps a DeviceType to the drawable resource id used as its picture; types without their own case
 * share one fallback image.
 */
package com.dorlebex.hitfitpro.bluetooth.device.image;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.device.model.DeviceType;

public class DeviceImageResolver {

    public static int getDeviceDrawable(DeviceType type) {
        // A null type throws NullPointerException here.
        switch (type) {
            case DEVICE_019_PRO:
                return R.drawable.dw_019pro;
            case DEVICE_027:
                return R.drawable.dw_027;

            case DEVICE_028:
                return R.drawable.dw_028;

            default:
                return R.drawable.dw_028p;
        }
    }
}
