/*
 * Applies values parsed from device replies. A "unit|temp" string is stored as two preference
 * flags, and a rate string is posted to EventBus as a DynamicBpmEvent. Both methods do nothing for
 * empty input.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.DynamicBpmEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingsParser {
    private static DeviceSettingsParser instance;

    public static DeviceSettingsParser getInstance() {
        if (instance == null) {
            instance = new DeviceSettingsParser();
        }
        return instance;
    }

    /**
     * Any field other than "0" stores true. For example, "1|0" sets the unit flag true and the
     * temperature flag false, while a lone "1" updates only the unit flag.
     */
    public void saveSettingsFromResponse(String values) {
        if (!StringUtils.isEmpty(values)) {
            String[] settings = values.split("\\|");
            if (settings.length > 1) {
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.settingUnitTemp, !settings[1].equals("0"));
            }
            PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.settingUnit, !settings[0].equals("0"));
        }
    }

    public void postRateEvent(String rateStr) {
        if (!StringUtils.isEmpty(rateStr)) {
            int rate;
            try {
                // A non-numeric rate such as "--" is dropped without posting anything.
                rate = Integer.parseInt(rateStr);
            } catch (NumberFormatException e) {
                return;
            }
            EventBus.getDefault().post(new DynamicBpmEvent(rate));
        }
    }

}
