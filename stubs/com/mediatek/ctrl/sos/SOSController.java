/*
 * Stand-in for the MediaTek wearable SDK's SOSController: a plain command channel to the watch that the
 * background service registers; no data of its own flows through it here.
 */
package com.mediatek.ctrl.sos;

import com.mediatek.wearable.Controller;

public class SOSController extends Controller {
    private static SOSController instance;

    private SOSController() {
        super("SOSController", 9);
    }

    public static synchronized SOSController getInstance() {
        if (instance == null) {
            instance = new SOSController();
        }
        return instance;
    }
}
