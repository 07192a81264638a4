package com.dorlebex.hitfitpro.fota;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.hitfitpro.fota.service.UpdateService;

/**
 * Hands an action ("com.dorlebex.check", "com.dorlebex.checkEndUpdate") to the firmware update
 * service, starting it if it is not running.
 */
public class FotaCommander {

    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
