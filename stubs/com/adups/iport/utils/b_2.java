/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the SDK's own preferences: b(ctx, key, default) reads, a(ctx, key, value) writes.
 */
package com.adups.iport.utils;

import android.content.Context;

public class b_2 {
    private static final String FILE = "iport_prefs";

    public static String b(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void a(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
