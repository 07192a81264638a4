package com.dorlebex.hitfitpro.weather;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a HeWeather condition code (100 sunny ... 999 unknown) to the weather codes of the bands:
 * getIntByKey gives the icon number of the text-protocol band's WEATHER command, weatherCodeM1Map
 * the code table of the M1 (htsmart) band. Both go through the same condition groups.
 */
public class WeatherCodeMapper {

    // condition groups; the number is the text-protocol band's icon number
    static final int SUNNY = 0;
    static final int CLOUDY = 1;
    static final int OVERCAST = 2;
    static final int RAIN = 3;
    static final int THUNDER = 4;
    static final int SNOW = 5;
    static final int SLEET = 6;
    static final int FOG = 7;
    static final int HAZE = 8;
    static final int DUST = 9;
    static final int WIND = 10;
    static final int UNKNOWN = 11;

    // M1 band code of each group, in group order
    private static final int[] M1_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 7, 8, 9, 10};

    private static WeatherCodeMapper instance;

    private Map<Integer, Integer> m1Map;

    public static WeatherCodeMapper getInstance() {
        if (instance == null) {
            instance = new WeatherCodeMapper();
        }
        return instance;
    }

    /**
     * The condition group of a HeWeather code.
     */
    static int groupOf(int code) {
        if (code == 100 || code == 150 || code == 900) return SUNNY;
        if ((code >= 101 && code <= 103) || (code >= 151 && code <= 153)) return CLOUDY;
        if (code == 104 || code == 154) return OVERCAST;
        if (code >= 200 && code <= 213) return WIND;
        if (code >= 302 && code <= 304) return THUNDER;
        if (code >= 300 && code <= 399) return RAIN;
        if ((code >= 404 && code <= 406) || code == 456) return SLEET;
        if (code >= 400 && code <= 499) return SNOW;
        if (code == 502 || (code >= 511 && code <= 513)) return HAZE;
        if (code == 503 || code == 504 || code == 507 || code == 508) return DUST;
        if (code >= 500 && code <= 515) return FOG;
        return UNKNOWN;
    }

    /**
     * Icon number of the text-protocol band for a HeWeather code.
     */
    public int getIntByKey(int code) {
        return groupOf(code);
    }

    /**
     * HeWeather code -> M1 band weather code, for every known HeWeather code.
     */
    public Map<Integer, Integer> weatherCodeM1Map() {
        if (m1Map == null) {
            m1Map = new HashMap<>();
            int[][] ranges = {{100, 104}, {150, 154}, {200, 213}, {300, 318}, {350, 351}, {399, 399},
                    {400, 410}, {456, 457}, {499, 499}, {500, 515}, {900, 901}, {999, 999}};
            for (int[] range : ranges) {
                for (int code = range[0]; code <= range[1]; code++) {
                    m1Map.put(code, M1_CODES[groupOf(code)]);
                }
            }
        }
        return m1Map;
    }
}
