package com.dorlebex.hitfitpro.common.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * String checks and number formatting. Grouped numbers use "," and "." whatever the locale, e.g.
 * 12345 gives "12,345".
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Bundle bundle) {
        return bundle == null || bundle.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(EditText editText) {
        return hasText(editText);
    }

    /**
     * True when the field holds something other than blanks.
     */
    public static boolean hasText(EditText editText) {
        return editText != null && editText.getText() != null
                && editText.getText().toString().trim().length() > 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static String nullToDefault(String text, String defaultValue) {
        return isEmpty(text) ? defaultValue : text;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void logBundle(Bundle bundle) {
        if (bundle == null) {
            Log.d(TAG, "bundle: null");
            return;
        }
        for (String key : bundle.keySet()) {
            Log.d(TAG, "bundle: " + key + " = " + bundle.get(key));
        }
    }

    public static void printBundle(Bundle bundle) {
        logBundle(bundle);
    }

    public static void prepareExtras(Bundle bundle) {
        logBundle(bundle);
    }

    private static DecimalFormat decimalFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setDecimalFormatSymbols(java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        return format;
    }

    public static String formatNumber(int value) {
        return decimalFormat("#,##0").format(value);
    }

    /**
     * Up to two decimals, without trailing zeros: 30.0 gives "30", 1234.567 gives "1,234.57".
     */
    public static String formatNumber(double value) {
        return decimalFormat("#,##0.##").format(value);
    }

    public static String formatInt(int value) {
        return formatNumber(value);
    }

    /**
     * The number in the text rounded half up to a whole number and grouped: "1234.5" gives
     * "1,235".
     */
    public static String formatInteger(String number) {
        BigDecimal value = new BigDecimal(number.trim()).setScale(0, RoundingMode.HALF_UP);
        return decimalFormat("#,##0").format(value);
    }

    public static String formatSteps(int steps) {
        return formatNumber(steps);
    }

    public static String formatStepCount(int steps) {
        return formatNumber(steps);
    }

    public static String formatPickerValue(int steps) {
        return formatNumber(steps);
    }

    /**
     * Reads a step count written by formatStepCount: "12,500" gives 12500.
     */
    public static int parseSteps(String text) {
        return Integer.parseInt(text.replace(",", "").trim());
    }

    /**
     * Rounds the value to scale decimals with the given mode and formats it with the pattern:
     * (2, 1.234, ROUND_UP, "#,##0.00") gives "1.24". Float noise below the sixth decimal is
     * dropped first, so 2.3f does not round up to 2.31.
     */
    public static String formatDecimal(int scale, double value, RoundMode mode, String pattern) {
        return decimalFormat(pattern).format(round(value, scale, mode.toRoundingMode()));
    }

    public static String formatValue(int scale, double value, RoundMode mode, String pattern) {
        return formatDecimal(scale, value, mode, pattern);
    }

    /**
     * The value rounded to scale decimals with a BigDecimal rounding constant (0 = up, 1 = down,
     * 4 = half up).
     */
    public static BigDecimal formatDecimal(float value, int scale, int roundingMode) {
        return round(value, scale, RoundingMode.valueOf(roundingMode));
    }

    /**
     * Two decimals, rounded half up: 1.005 gives "1.01".
     */
    public static String formatDecimal(double value) {
        return decimalFormat("0.00").format(round(value, 2, RoundingMode.HALF_UP));
    }

    /**
     * The value plus offset, rounded half up to scale decimals: (2.345f, 2, 0.0) gives 2.35.
     */
    public static float roundValue(float value, int scale, double offset) {
        return round(value + offset, scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float round(float value, int scale, double offset) {
        return roundValue(value, scale, offset);
    }

    private static BigDecimal round(double value, int scale, RoundingMode mode) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).setScale(scale, mode);
    }

    /**
     * The pace column shown in the user's unit. For biking the stored value is metres per hour and
     * the result is the speed (km/h or mph); for other sports it is the pace per km or mile.
     */
    public static String convertPace(float avgPace, SportType type) {
        if (type == SportType.BIKE) {
            return String.valueOf(UnitUtil.convertSpeed(avgPace / 1000f));
        }
        return String.valueOf(UnitUtil.convertPace(avgPace));
    }

    /**
     * The sport's name, from the sport_type_first_cap array indexed by sport type.
     */
    public static String getSportName(Context context, int sportType) {
        String[] names = context.getResources().getStringArray(R.array.sport_type_first_cap);
        if (sportType >= 0 && sportType < names.length) {
            return names[sportType];
        }
        return "";
    }

    /**
     * Removes the system pairing of the device through the hidden BluetoothDevice.removeBond.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            Object result = device.getClass().getMethod("removeBond").invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            Log.e(TAG, "removeBond failed", e);
            return false;
        }
    }
}
