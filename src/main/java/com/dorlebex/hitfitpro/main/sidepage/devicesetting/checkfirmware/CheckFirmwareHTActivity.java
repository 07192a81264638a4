package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import com.dorlebex.hitfitpro.device.FirmwareVersionFormatter;

/**
 * The firmware check opened from the drawer for HTSmart bands; versions are shown the way the
 * HTSmart settings screen shows them.
 */
public class CheckFirmwareHTActivity extends CheckFirewareActivity {
    @Override
    String showVersion(String version) {
        return version == null ? "" : FirmwareVersionFormatter.format(version);
    }
}
