/*
 * Receives the firmware info result, or null when the check fails.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model.FirmWareInfo;

public interface FirmWareCheckCallback {
    void onCallBack(FirmWareInfo info);
}
