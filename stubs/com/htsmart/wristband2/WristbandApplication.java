/*
 * Stand-in for the HTSmart wristband SDK v2's WristbandApplication (vendor AAR, not served): holds
 * the one WristbandManager of the process; the application, logging and MTU settings it is given
 * change nothing here.
 */
package com.htsmart.wristband2;

import android.app.Application;

public class WristbandApplication {
    private static final WristbandManager manager = new WristbandManager();

    public static void init(Application app) {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void betaSetRequestMtuEnabled(boolean enable) {
    }

    public static WristbandManager getWristbandManager() {
        return manager;
    }
}
