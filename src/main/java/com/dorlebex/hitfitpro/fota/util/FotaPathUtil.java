package com.dorlebex.hitfitpro.fota.util;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded firmware image is kept until it has been sent to the watch.
 */
public class FotaPathUtil {

    public static String getUpdatePackagePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(new File(dir, "fota"), "update.bin").getPath();
    }
}
