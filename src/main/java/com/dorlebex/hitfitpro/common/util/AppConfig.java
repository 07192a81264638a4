/*
 * Sets per-build values in one place: applyBuildConfig writes the release flag, the API version
 * flag, the default unit flags, the API base URL and the FAQ link into static fields of Constants,
 * ApiClient, FAQActivity and this class. Code that reads any of those fields needs that call to
 * have run first.
 */
package com.dorlebex.hitfitpro.common.util;

import com.dorlebex.hitfitpro.main.sidepage.FAQActivity;

public class AppConfig {
    /**
     * Boxed, so it and defaultImperial stay null until applyBuildConfig assigns them, and unboxing
     * either one before then throws NullPointerException.
     */
    public static Boolean defaultFahrenheit;
    public static Boolean defaultImperial;


    private static AppConfig instance = null;

    private AppConfig() {}

    public static AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    /**
     * The switch key is a fixed literal, so the branch whose label equals it is the one that runs;
     * the debug branches set isRelease false, and isV2Api true always goes with the app_v2 base
     * URL.
     */
    public void applyBuildConfig() {
        // Application id of this build
        switch ("com.dorlebex.swissfitpro") {
            case "com.dorlebex.swissfitpro":
                Constants.isRelease = true;
                Constants.isV2Api = true;
                defaultFahrenheit = false;
                defaultImperial = false;
                ApiClient.baseUrl = "https://api.example/app_v2/index.php/Api/api";
                FAQActivity.faqLink = "http://docs.example/index.php?s=/page/465";
                break;
            case "com.dorlebex.swissfitpro.debug":
                Constants.isRelease = false;
                Constants.isV2Api = true;
                defaultFahrenheit = false;
                defaultImperial = false;
                ApiClient.baseUrl = "https://api.example/app_v2/index.php/Api/api";
                FAQActivity.faqLink = "http://docs.example/index.php?s=/page/465";
                break;
            case "com.dorlebex.hitfitpro":
                Constants.isRelease = true;
                Constants.isV2Api = false;
                defaultFahrenheit = false;
                defaultImperial = false;
                ApiClient.baseUrl = "http://api.example/app/index.php/Api/api";
                FAQActivity.faqLink = "http://docs.example/index.php?s=/page/342";
                break;
            case "com.dorlebex.hitfitpro.debug":
                Constants.isRelease = false;
                Constants.isV2Api = false;
                defaultFahrenheit = false;
                defaultImperial = false;
                ApiClient.baseUrl = "http://api.example/app/index.php/Api/api";
                FAQActivity.faqLink = "http://docs.example/index.php?s=/page/342";
                break;
            default:
                break;
        }
    }
}
