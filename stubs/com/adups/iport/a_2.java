/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the SDK entry: a(Context) initialises it, a(String) sets where the update package is kept; the stand-in needs neither.
 */
package com.adups.iport;

import android.content.Context;

public class a_2 {

    public static void a(Context ctx) {
    }

    public static void a(String path) {
    }
}
