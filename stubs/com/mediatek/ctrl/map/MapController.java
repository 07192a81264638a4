/*
 * Stand-in for the MediaTek wearable SDK's MapController: a plain command channel to the watch that the
 * background service registers; no data of its own flows through it here.
 */
package com.mediatek.ctrl.map;

import com.mediatek.wearable.Controller;

public class MapController extends Controller {
    private static MapController instance;

    private MapController() {
        super("MapController", 9);
    }

    public static synchronized MapController getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new MapController();
        }
        return instance;
    }
}
