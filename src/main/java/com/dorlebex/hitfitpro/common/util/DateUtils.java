package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorlebex.hitfitpro.common.enums.DateUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Dates are "yyyy-MM-dd" strings unless a pattern is given, and weeks run from
 * Sunday to Saturday. Several helpers exist under more than one name; the names used by the
 * callers are all kept.
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static long lastClickTime;
    private static long lastBackPressTime;
    private static long lastIntervalTime;

    // ---------------------------------------------------------------- formatting

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * A stored "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") date shown as "dd-MM-yyyy HH:mm".
     */
    public static String formatDate(String date) {
        return formatDateTime(date);
    }

    public static String formatDateTime(String date) {
        Date parsed = parseDateTimeOrDay(date);
        return parsed == null ? date : format(parsed, "dd-MM-yyyy HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * Seconds as "HH:mm:ss": 3725 gives "01:02:05".
     */
    public static String formatTime(double seconds) {
        long total = (long) seconds;
        return padTwoDigits((int) (total / 3600)) + ":" + padTwoDigits((int) (total % 3600 / 60))
                + ":" + padTwoDigits((int) (total % 60));
    }

    public static String formatDuration(double seconds) {
        return formatTime(seconds);
    }

    /**
     * A pace in seconds (per km or mile, as SportTracker stores it) as m'ss": 330 gives 5'30".
     */
    public static String formatPace(float seconds) {
        if (Float.isNaN(seconds) || Float.isInfinite(seconds) || seconds < 0) {
            seconds = 0;
        }
        int totalSeconds = Math.round(seconds);
        return totalSeconds / 60 + "'" + padTwoDigits(totalSeconds % 60) + "\"";
    }

    public static String formatMinute(float seconds) {
        return formatPace(seconds);
    }

    /**
     * Minutes of the day as "HH:mm": 570 gives "09:30".
     */
    public static String formatMinutes(int minutes) {
        return padTwoDigits(minutes / 60 % 24) + ":" + padTwoDigits(minutes % 60);
    }

    /**
     * "HH:mm" as minutes of the day: "09:30" gives 570.
     */
    public static int parseMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    public static int parseTimeToMinutes(String time) {
        return parseMinutes(time);
    }

    /**
     * A number with at least two digits: 5 gives "05".
     */
    public static String padTwoDigits(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static String padTwo(int value) {
        return padTwoDigits(value);
    }

    public static String pad(int value) {
        return padTwoDigits(value);
    }

    public static String formatTwoDigits(int value) {
        return padTwoDigits(value);
    }

    /**
     * "yyyy/MM/dd" shown as "dd/MM/yyyy".
     */
    public static String formatDisplayDate(String date) {
        String[] parts = date.split("/");
        if (parts.length != 3) {
            return date;
        }
        return parts[2] + "/" + parts[1] + "/" + parts[0];
    }

    /**
     * "yyyyMMdd" shown as "dd/MM/yyyy".
     */
    public static String formatDigitDate(String date) {
        if (date.length() != 8) {
            return date;
        }
        return date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
    }

    /**
     * Month 1..12 as its short English name, e.g. 3 gives "Mar".
     */
    public static String formatMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, month - 1, 1);
        return new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
    }

    public static String getMonthName(int month) {
        return formatMonth(month);
    }

    /**
     * Any of "yyyy-M-d", "yyyy/M/d", "yyyy.M.d" or "yyyyMMdd" as "yyyy-MM-dd".
     */
    public static String toDateKey(String date) {
        String text = date.trim();
        if (text.matches("\\d{8}")) {
            return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8);
        }
        String[] parts = text.split("[-/.]");
        if (parts.length != 3) {
            return text;
        }
        return Integer.parseInt(parts[0]) + "-" + padTwoDigits(Integer.parseInt(parts[1])) + "-"
                + padTwoDigits(Integer.parseInt(parts[2]));
    }

    // ---------------------------------------------------------------- parsing and conversion

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd" as the Date of its local midnight, or null when it cannot be read.
     */
    public static Date parse(String date) {
        return parse(date, DAY_PATTERN);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time, else a "yyyy-MM-dd" date; null if it is neither.
     */
    private static Date parseDateTimeOrDay(String date) {
        Date parsed = parse(date, DATE_TIME_PATTERN);
        if (parsed == null) {
            parsed = parse(date, DAY_PATTERN);
        }
        return parsed;
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static Date millisToDate(long millis) {
        return new Date(millis);
    }

    /**
     * The band counts its times as local wall-clock time since 1970; this gives the real instant,
     * so a Date built from it shows the same wall-clock time here.
     */
    public static long toLocalMillis(long bandMillis) {
        return bandMillis - TimeZone.getDefault().getOffset(bandMillis);
    }

    /**
     * A "yyyy-MM-dd" date (or "yyyy-MM-dd HH:mm:ss" time) as milliseconds, in text.
     */
    public static String dateToTimestamp(String date) {
        Date parsed = parseDateTimeOrDay(date);
        return String.valueOf(parsed.getTime());
    }

    public static String toTimestamp(String dateTime) {
        return dateToTimestamp(dateTime);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format(System.currentTimeMillis(), DATE_TIME_PATTERN);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Full years from the birthday to today.
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    // ---------------------------------------------------------------- days and weeks

    public static String getToday() {
        return format(System.currentTimeMillis(), DAY_PATTERN);
    }

    public static String getTodayDate() {
        return getToday();
    }

    public static String getDateBeforeDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(calendar.getTime(), DAY_PATTERN);
    }

    private static Calendar calendarOf(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(date, pattern));
        return calendar;
    }

    /**
     * The date the given number of days earlier: ("2019-03-15", 10) gives "2019-03-05".
     */
    public static String offsetDate(String date, int days) {
        Calendar calendar = calendarOf(date, DAY_PATTERN);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(calendar.getTime(), DAY_PATTERN);
    }

    /**
     * True when curr is the day after pre.
     */
    public static boolean isConsecutiveDay(String pre, String curr) {
        Calendar calendar = calendarOf(pre, DAY_PATTERN);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), DAY_PATTERN).equals(curr);
    }

    /**
     * Today's index in a week that starts on Sunday (0) and ends on Saturday (6).
     */
    public static int getWeekDayIndex() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The weekday of a "yyyy-MM-dd" date as Calendar numbers it, 1 (Sunday) to 7 (Saturday).
     */
    public static String getWeekOfDate(String date, Context context) {
        return String.valueOf(calendarOf(date, DAY_PATTERN).get(Calendar.DAY_OF_WEEK));
    }

    /**
     * The seven dates, Sunday to Saturday, of the week that holds the date.
     */
    public static List getWeekDays(String date, String pattern) {
        Calendar calendar = calendarOf(date, pattern);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(format(calendar.getTime(), pattern));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getDatesOfWeek(String date) {
        return getWeekDays(date, DAY_PATTERN);
    }

    /**
     * The first and the last element of the list.
     */
    public static String[] getDateRange(List dates) {
        return new String[]{(String) dates.get(0), (String) dates.get(dates.size() - 1)};
    }

    /**
     * The first and the last day of the month that holds the "yyyy-MM-dd" date.
     */
    public static String[] getMonthRange(String date) {
        Calendar calendar = calendarOf(date, DAY_PATTERN);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String first = format(calendar.getTime(), DAY_PATTERN);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, format(calendar.getTime(), DAY_PATTERN)};
    }

    /**
     * The n dates one week, two weeks, ... n weeks before the date, latest first.
     */
    public static List<String> getRecentWeekDates(String date, int count, String pattern) {
        return stepBack(date, count, pattern, Calendar.WEEK_OF_YEAR);
    }

    /**
     * The n dates one month, two months, ... n months before the date, latest first.
     */
    public static List<String> getRecentMonthDates(String date, int count, String pattern) {
        return stepBack(date, count, pattern, Calendar.MONTH);
    }

    private static List<String> stepBack(String date, int count, String pattern, int field) {
        List<String> result = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Calendar calendar = calendarOf(date, pattern);
            calendar.add(field, -i);
            result.add(format(calendar.getTime(), pattern));
        }
        return result;
    }

    /**
     * One date per day, week or month from the first date up to the last, oldest first. Weeks
     * are given by their Sunday and months by their first day, so every week or month that
     * overlaps the span is there once.
     */
    public static List<String> getDatesBetween(String from, String to, String pattern, DateUnit unit) {
        List<String> result = new ArrayList<>();
        Calendar calendar = calendarOf(from, pattern);
        Calendar end = calendarOf(to, pattern);
        int field = Calendar.DAY_OF_MONTH;
        if (unit == DateUnit.WEEK) {
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
            field = Calendar.WEEK_OF_YEAR;
        } else if (unit == DateUnit.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        }
        while (!calendar.after(end)) {
            result.add(format(calendar.getTime(), pattern));
            calendar.add(field, 1);
        }
        return result;
    }

    /**
     * Weekday indexes 0 (Sunday) to 6 whose bit is set in the mask (bit 0 = Sunday).
     */
    public static List<Integer> getWeekdays(int dayOfWeekBits) {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if ((dayOfWeekBits & (1 << i)) != 0) {
                days.add(i);
            }
        }
        return days;
    }

    // ---------------------------------------------------------------- clicks and intervals

    /**
     * True (the click counts) when at least interval ms passed since the last click that counted.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) >= interval) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static boolean isNotFastClick(long interval) {
        return isFastClick(interval);
    }

    public static boolean isNotFastClick() {
        return isFastClick(1000L);
    }

    public static boolean isClickAllowed(long interval) {
        return isFastClick(interval);
    }

    public static boolean isClickAllowed() {
        return isFastClick(1000L);
    }

    public static boolean canClick(long interval) {
        return isFastClick(interval);
    }

    /**
     * For "press back twice to exit": true for a press more than 2 s after the previous one,
     * false for the second press within 2 s.
     */
    public static synchronized boolean isSingleClick() {
        long now = System.currentTimeMillis();
        boolean single = now - lastBackPressTime > 2000L;
        lastBackPressTime = single ? now : 0;
        return single;
    }

    /**
     * True, and the time is noted, when interval ms passed since the last time it was true.
     */
    public static synchronized boolean isIntervalPassed(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastIntervalTime >= interval) {
            lastIntervalTime = now;
            return true;
        }
        return false;
    }

    /**
     * The screen size class (Configuration.SCREENLAYOUT_SIZE_*).
     */
    public static int getScreenType() {
        return Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
