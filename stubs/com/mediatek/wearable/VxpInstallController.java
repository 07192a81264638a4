/*
 * Stand-in for the MediaTek wearable SDK's VxpInstallController (installs VXP apps on the watch).
 * Plain channel, nothing is installed.
 */
package com.mediatek.wearable;

public class VxpInstallController extends Controller {
    private static VxpInstallController instance;

    private VxpInstallController() {
        super("VxpInstallController", 9);
    }

    public static synchronized VxpInstallController getInstance() {
        if (instance == null) {
            instance = new VxpInstallController();
        }
        return instance;
    }
}
