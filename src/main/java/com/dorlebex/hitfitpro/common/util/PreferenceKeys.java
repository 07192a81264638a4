package com.dorlebex.hitfitpro.common.util;

/**
 * Preference keys; the same keys as in Constants.
 */
public class PreferenceKeys {

    public static String mainBubbleMessage = Constants.mainBubbleMessage;
    public static String mainBubbleDbId = Constants.mainBubbleDbId;
    public static String settingUnit = Constants.settingUnit;
}
