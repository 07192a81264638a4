package com.dorlebex.hitfitpro.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App store and version helpers.
 */
public class AppUtils {

    /**
     * Opens the app's page in the given store app, or in any app that handles market links when
     * that store is not installed.
     */
    public static void openMarket(Context context, String appPackage, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(marketPackage);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * True when the local version is lower than the minimum, comparing dot-separated numbers:
     * ("1.1.12", "1.2.0") is true.
     */
    public static boolean isUpdateRequired(String localVersion, String minVersion) {
        String[] local = localVersion.trim().split("\\.");
        String[] min = minVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(local.length, min.length); i++) {
            int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
            int m = i < min.length ? Integer.parseInt(min[i].trim()) : 0;
            if (l != m) {
                return l < m;
            }
        }
        return false;
    }
}
