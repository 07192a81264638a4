/*
 * Reports this app's label and version from PackageManager, checks whether one of the app's own
 * services is running, and answers membership questions about the comma-separated push app list
 * kept in preferences. Version getters go through packageInfo, which turns an unknown package into
 * null, so they give "" instead of failing. The static list methods re-read the preference on
 * every call, so a list saved elsewhere is seen at once.
 */
package com.dorlebex.hitfitpro.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facts about this app (name, version, running services) and the list of extra apps whose
 * notifications the user chose to push to the band.
 */
public class AppInfo {

    /**
     * Preference holding the chosen apps' package names, separated by ",".
     */
    public static final String PUSH_APP_LIST = "PUSH_APP_LIST";

    private static AppInfo instance = null;

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Null only when PackageManager does not know the app's own package name; every caller maps
     * that to "".
     */
    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing PackageInfo and a missing versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode as text, e.g. 42 gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * True when a service of this app whose class has the given simple name is running.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for as many running services as the system will report.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            // The service must belong to this app and match the full class name or the simple name
            // after a dot: "SyncService" matches "com.x.SyncService" but not
            // "com.x.MySyncService".
            if (info.service.getPackageName().equals(context.getPackageName())
                    && (className.equals(serviceName) || className.endsWith("." + serviceName))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> chosenApps(Context context) {
        String list = PreferenceUtils.getString(context, PUSH_APP_LIST, "");
        List<String> apps = new ArrayList<>();
        // An unset or empty preference gives an empty list rather than a list holding "".
        if (!StringUtils.isEmpty(list)) {
            apps.addAll(Arrays.asList(list.split(",")));
        }
        return apps;
    }

    public static boolean contains(Context context, String packageName) {
        return chosenApps(context).contains(packageName);
    }

    /**
     * Position of the package in the chosen list, or -1.
     */
    public static int indexOf(Context context, String packageName) {
        // With the list "pkg.a,pkg.b", "pkg.b" gives 1.
        return chosenApps(context).indexOf(packageName);
    }
}
