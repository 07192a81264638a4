/*
 * Stand-in for the HTSmart wristband SDK v2's WristbandApplication (vendor AAR, not served): holds
 * the one WristbandManager of the process.
 */
package com.htsmart.wristband2;

import android.app.Application;

public class WristbandApplication {
    private static final WristbandManager manager = new WristbandManager();
    private static Application application;
    private static boolean debugEnable;
    private static boolean requestMtuEnabled;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void betaSetRequestMtuEnabled(boolean enable) {
        requestMtuEnabled = enable;
    }

    public static WristbandManager getWristbandManager() {
        return manager;
    }
}
