/*
 * Stand-in for the MediaTek wearable SDK's YahooWeatherController: a plain command channel to the watch that the
 * background service registers; no data of its own flows through it here.
 */
package com.mediatek.ctrl.yahooweather;

import com.mediatek.wearable.Controller;

public class YahooWeatherController extends Controller {
    private static YahooWeatherController instance;

    private YahooWeatherController() {
        super("YahooWeatherController", 9);
    }

    public static synchronized YahooWeatherController getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new YahooWeatherController();
        }
        return instance;
    }
}
