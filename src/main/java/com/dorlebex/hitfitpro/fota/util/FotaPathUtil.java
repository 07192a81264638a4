package com.dorlebex.hitfitpro.fota.util;

import android.content.Context;

import com.dorlebex.hitfitpro.bluetooth.util.StorageUtils;

import java.io.File;

/**
 * Where a downloaded firmware image is kept until it has been sent to the watch.
 */
public class FotaPathUtil {

    public static String getUpdatePackagePath(Context context) {
        return new File(new File(StorageUtils.getRootDir(context), "fota"), "update.bin").getPath();
    }
}
