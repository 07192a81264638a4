/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the SDK's logger: a(int) sets the level (3 debug, 7 quiet), a(String) the log file (the stand-in writes none), d logs.
 */
package com.adups.iport.utils;

import android.util.Log;

public class c_2 {
    private static int level = 7;

    public static void a(int logLevel) {
        level = logLevel;
    }

    public static void a(String path) {
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
