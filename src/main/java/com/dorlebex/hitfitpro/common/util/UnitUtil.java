package com.dorlebex.hitfitpro.common.util;

import android.content.Context;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Metric/imperial conversion. Values are stored metric; when the unit preference
 * (Constants.settingUnit, true = imperial) is set, they are converted for display and back.
 */
public class UnitUtil {

    private static final float KM_PER_MILE = 1.609344f;
    private static final float CM_PER_INCH = 2.54f;
    private static final float KG_PER_POUND = 0.45359237f;

    private static boolean isImperial() {
        return PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
    }

    /**
     * 1 when the user chose imperial units, 0 for metric.
     */
    public static int getUnitType(Context context) {
        return PreferenceUtils.getBoolean(context, Constants.settingUnit, false) ? 1 : 0;
    }

    /**
     * Converts with the given mode when imperial units are chosen, else returns the value: mode 2
     * cm to inches, 3 kg to pounds, 7 inches to cm, 8 pounds to kg.
     */
    public static float convert(float value, int mode) {
        if (!isImperial()) {
            return value;
        }
        switch (mode) {
            case 2:
                return value / CM_PER_INCH;
            case 3:
                return value / KG_PER_POUND;
            case 7:
                return value * CM_PER_INCH;
            case 8:
                return value * KG_PER_POUND;
            default:
                return value;
        }
    }

    /**
     * convert, rounded half up to two decimals.
     */
    public static float roundFloat(float value, int mode) {
        return new BigDecimal(convert(value, mode)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Kilometres in the user's unit (km or miles), rounded half up to scale decimals.
     */
    public static float convertDistance(float km, int scale) {
        float value = isImperial() ? km / KM_PER_MILE : km;
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float convertKmToUnit(float km, int scale) {
        return convertDistance(km, scale);
    }

    /**
     * A pace per km as a pace per mile when imperial units are chosen.
     */
    public static float convertPace(float pacePerKm) {
        return isImperial() ? pacePerKm * KM_PER_MILE : pacePerKm;
    }

    /**
     * A speed in km/h as mph when imperial units are chosen.
     */
    public static float convertSpeed(float kmPerHour) {
        return isImperial() ? kmPerHour / KM_PER_MILE : kmPerHour;
    }

    public static String getDistanceUnit() {
        return isImperial() ? "mi" : "km";
    }

    public static String getSpeedUnit() {
        return isImperial() ? "mph" : "km/h";
    }

    public static String getPaceUnit() {
        return isImperial() ? "min/mi" : "min/km";
    }

    /**
     * The value plus offset, rounded half up to two decimals: round(3.114f, 0d) gives 3.11.
     */
    public static float round(float value, double offset) {
        return new BigDecimal(value + offset).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Celsius to Fahrenheit, rounded to one decimal: 36.5 gives 97.7.
     */
    public static double toFahrenheit(double celsius) {
        return new BigDecimal(celsius * 9 / 5 + 32).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * "min~max" with the unit sign; in Fahrenheit when the temperature unit preference
     * (Constants.settingUnitTemp) is set. The values are Celsius.
     */
    public static String formatTempRange(int minCelsius, int maxCelsius) {
        boolean fahrenheit = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnitTemp, false);
        if (fahrenheit) {
            return Math.round(minCelsius * 9 / 5f + 32) + "~" + Math.round(maxCelsius * 9 / 5f + 32) + "\u2109";
        }
        return minCelsius + "~" + maxCelsius + "\u2103";
    }
}
