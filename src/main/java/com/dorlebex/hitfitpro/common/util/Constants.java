/*
 * Holds shared static values: mostly string keys and ids that other code stores and looks data up
 * under, plus a few flags and numbers. Lookups match only the exact string, so changing a value
 * loses access to anything saved under the old one, even where a value is spelled differently from
 * its field name. The PUSH_ fields and KEY_FIRST_GUIDE copy earlier values at class
 * initialization. isRelease has no initializer and reads false until AppConfig.applyBuildConfig
 * assigns it, as does isV2Api. Every field is public and all but three are non-final, so any code
 * can reassign them.
 */
package com.dorlebex.hitfitpro.common.util;

public class Constants {

    // Key, id and so on

    public static String paramGuideSettingDone = "PARAM_GUIDE_SETTING_DONE";
    /**
     * FIRST_DAY_OF_THIS_APP, FIRST_USE and FIRST_USE_DATE further down are three separate entries,
     * so reading one never sees a value written under another.
     */
    public static String firstDayOfThisApp = "FIRST_DAY_OF_THIS_APP";
    public static String totalSleep = "TOTAL_SLEEP";
    public static String deepSleep = "DEEP_SLEEP";
    public static String lightSleep = "LIGHT_SLEEP";
    public static String awakeTimes = "AWAKE_TIMES";
    public static String xPoint="X_POINT";
    public static String yPoint="Y_POINT";
    public static String startSelection="startSel";
    public static String endSelection="endSel";
    public static String settingArea = "SETTING_AREA";
    public static String dummyValue = "88888";
    public static String settingRemind = "SETTING_REMIND";
    public static String settingLongsit = "SETTING_LONGSIT";
    public static String settingLongsitOpen = "SETTING_LONGSIT_OPEN";
    public static String settingDisconnect = "SETTING_DISCONNECT";
    public static String deviceType = "DEVICE_TYPE";
    public static String deviceAddress = "DEVICE_ADDRESS";
    public static String deviceBattery = "DEVICE_BATTERY";
    public static String deviceVersion = "DEVICE_VERSION";
    public static String callAlert = "M_CALL";
    public static String smsAlert = "M_SMS";
    public static String facebook = "FACEBOOK";
    public static String qq = "QQ";
    public static String wechat = "WECHAT";
    public static String twitter = "TWITTER";
    public static String tmpTag = "TMP_TAG";
    /**
     * Stored as WHATAPP, not WHATSAPP; PUSH_WHATSAPP copies this value, so both name the same
     * entry.
     */
    public static String whatsApp = "WHATAPP";
    public static String skype = "SKYPE";
    public static String gmail = "GMAIL";
    public static String outlook = "OUTLOOK";
    public static String pressureData = "PRESSURE_DATA";
    /**
     * The value keeps the spelling ERQUIST rather than matching the field name; entries are found
     * only by this exact string.
     */
    public static String pressureDataRequest = "PRESSURE_DATA_ERQUIST";
    public static String weatherDataLocal = "WEATHER_DATA_LOCAL";
    public static String diyGoal = "DIY_GOAL";
    public static String tokenValue = "TOKEN_VALUE";
    /**
     * Unlike isRelease and isV2Api, applyBuildConfig never sets this, so it stays true unless
     * other code reassigns it.
     */
    public static boolean featureEnabled = true;
    public static String headUrl = "HEAD_URL";
    public static String listSearch = "LIST_SEARCH";
    public static String firstUpdate = "FIRSTUPDATE";
    public static String settingTem = "SETTING_TEM";
    public static String authorization = "AUTHORIZATION";
    public static String firstAuthorization = "FIRST_AUTHORIZATION";
    public static String userEmail = "USER_EMAIL";
    public static String originalDeviceName = "ORIGINAL_DEVICE_NAME";
    public static String gpsTool = "GPS_TOOL";
    public static String postUrlNormal = "POST_URL_NORMAL";
    public static String postUrlTest = "POST_URL_TEST";
    public static String postUrlReport = "POST_URL_REPORT";
    public static String weatherCode = "WEATHER_CODE";
    public static String weatherHtCode = "WEATHER_HT_CODE";
    public static String weatherCodeVersion = "WEATHER_CODE_VERSION";
    public static String permissionFirst = "PERMISSION_FIRST";

    // Release Mode: true, Debug mode: false
    public static boolean isRelease;

    // Current firmware version
    public static String currentFirmwareVersion = "CURRENT_FIRMWARE_VERSION";

    // Bubble Message Id
    public static String mainBubbleMessage = "main_bubble_message";
    public static String mainBubbleDbId = "main_bubble_db_id";

    public static String currentAccount = "current_account";

    /**
     * Lowercase value, while currentUserId below is stored as CURRENT_USER_ID; the two are
     * separate entries.
     */
    public static String tempUserId = "temp_user_id";

    public static String currentUserId = "CURRENT_USER_ID";

    /**
     * A count of days: 730 is two 365-day years.
     */
    public static int maxHistoryDays = 730;
    // Version
    public static int dataVersion = 190220;
    public static String gpsLngsList = "GPS_LNGS_LIST";
    public static String cropHeight = "CROP_HEIGHT";
    public static String cropWidth = "CROP_WIDTH";
    public static String cropUri = "CROP_URI";
    public static String cropFile = "CROP_FILE";
    public static String isCamera = "IS_CAMERA";
    public static String cropPath = "CROP_PATH";

    // Medal
    public static String medalUserInfo = "MEDAL_USER_INFO";
    public static String medalSportType = "MEDAL_SPORT_TYPE";

    // Bundle

    public static String bundleExerciseType = "BUNDLE_EXERCISE_TYPE";
    public static String bundleName = "BUNDLE_NAME";
    public static String bundleGender = "BUNDLE_GENDER";
    public static String bundleBirth = "BUNDLE_BIRTH";
    public static String bundleHeight = "BUNDLE_HEIGHT";
    public static String bundleWeight = "BUNDLE_WEIGHT";
    public static String bundleGoal = "BUNDLE_GOAL";
    public static String settingHand = "SETTING_HAND";
    public static String turnWristLighting = "TURN_WRIST_LIGHTING";
    public static String heartRateMonitor = "HEART_RATE_MONITOR";
    public static String sedentaryDuration = "SEDENTARY_DURATION";
    /**
     * Sedentary settings are split into switch, duration, start, end and weekday keys; the water
     * group below uses the same split and the heart-rate group all but weekday, each under its own
     * prefix.
     */
    public static String sedentarySwitch = "SEDENTARY_SWITCH";
    public static String sedentaryStartTime = "SEDENTARY_START_TIME";
    public static String sedentaryEndTime = "SEDENTARY_END_TIME";
    public static String sedentaryWeekday = "SEDENTARY_WEEKDAY";
    public static String lastSync = "LAST_SYNC";
    public static String weeklyGoalsTag = "WEEKLY_GOALS_TAG";
    /**
     * Starts false; AppConfig.applyBuildConfig sets it true only in the branches that also point
     * ApiClient.baseUrl at the app_v2 path.
     */
    public static boolean isV2Api = false;

    // DecimalFormat
    public static String decimalFormatTwo = "#,##0.00";
    /**
     * DecimalFormat patterns: decimalFormatTwo turns 1234.5 into 1,234.50 and 0.456 into 0.46,
     * while this one turns 1234.56 into 1,234.6; the 0 before the point keeps a leading zero, so
     * 0.04 becomes 0.0. Separators follow the formatter's locale.
     */
    public static String decimalFormatOne = "#,##0.0";

    // Dial
    public static String dialInfo = "DIAL_INFO";
    public static String randomWeek = "RANDOM_WEEK";

    public static String weeklyGoalSportType = "WEEKLY_GOAL_SPORT_TYPE";
    /**
     * Spelled INSTENSITY in the stored value; lookups must use this exact string.
     */
    public static String weeklyGoalSportIntensity = "WEEKLY_GOAL_SPORT_INSTENSITY";
    public static String weeklyGoalSetting = "WEEKLY_GOAL_SETTING";
    public static String weeklyGoalId = "WEEKLY_GOAL_ID";
    public static String weeklyGoalEdit = "WEEKLY_GOAL_EDIT";


    // 19mini
    public static String sedentaryNotDisturbEnable="SEDENTARY_NOT_DISTURBENABLE";
    /**
     * The 019Mini suffix keeps this device's sedentary window apart from sedentaryStartTime and
     * sedentaryEndTime, whose values lack it; sedentaryNotDisturbEnable above is stored as
     * SEDENTARY_NOT_DISTURBENABLE.
     */
    public static String sedentaryStartTime019Mini="SEDENTARY_START_TIME_019Mini";
    public static String sedentaryEndTime019Mini="SEDENTARY_END_TIME_019Mini";


    public static String waterDuration = "WATER_DURATION";
    public static String waterSwitch = "WATER_SWITCH";
    public static String waterStartTime = "WATER_START_TIME";
    public static String waterEndTime = "WATER_END_TIME";
    public static String waterWeekday = "WATER_WEEKDAY";
    public static String waterIntervalTime = "WATER_INTERVAL_TIME";

    /**
     * Each of these values is also copied into a PUSH_ alias at the end of the class, so editing a
     * literal here changes what both fields hold.
     */
    public static String linkedIn = "LINKEDIN";
    public static String instagram = "INSTAGRAM";
    public static String snapchat = "SNAPCHAT";
    public static String telegram = "TELEGRAM";
    public static String kakao = "KAKAO";
    public static String line = "LINE";
    public static String pinterest = "PINTEREST";
    public static String messageViber = "MESSAGE_VIBER";

    public static String heartRateDuration = "HEART_RATE_DURATION";
    public static String heartRateSwitch = "HEART_RATE_SWITCH";
    public static String heartRateStartTime = "HEART_RATE_START_TIME";
    public static String heartRateEndTime = "HEART_RATE_END_TIME";

    // Alarm
    public static String alarmOperationType = "ALARM_OPERATION_TYPE";
    public static String alarmOperationValue = "ALARM_OPERATION_VALUE";
    public static String alarmAdd = "ALARM_ADD";
    public static String alarmUpdate = "ALARM_UPDATE";
    public static String alarmSave = "ALARM_SAVE";

    // Extra keys
    public static String extraKey = "key";
    /**
     * Lowercase values, unlike most keys here; keys compare case-sensitively, so data_value and
     * DATA_VALUE would be different entries.
     */
    public static String dataValue = "data_value";
    public static String dataValueFd = "data_value_fd";
    public static String dataType = "data_type";

    public static String resultTopData = "RESULT_TOP_DATA";
    public static String resultMiddleData = "RESULT_MIDDLE_DATA";
    public static String resultBottomData = "RESULT_BOTTOM_DATA";
    public static String resultDailyData = "RESULT_DAILY_DATA";
    public static String resultEmptyData = "RESULT_EMPTY_DATA";

    public static String totalData = "TOTAL_DATA";
    public static String intervalData = "INTERVAL_DATA";

    /**
     * The same lowercase style as the extra keys; steps is a different key from TOTAL_SPORT_STEPS
     * or MAX_STEP below.
     */
    public static String steps = "steps";
    public static String calories = "calories";
    public static String distance = "distance";
    public static String activeTime = "active_time";
    public static String sportType = "sport_type";
    public static String startTime = "start_time";
    public static String endTime = "end_time";

    public static String firstUseDate = "FIRST_USE_DATE";
    public static String weatherData = "WEATHER_DATA";
    public static String weatherTime = "WEATHER_TIME";
    /**
     * Typed as final Object though it holds a String, so callers needing a String must cast it or
     * call toString; this field and the next two are the only ones that cannot be reassigned.
     */
    public static final Object healthListDate = "HEALTH_LIST_DATE";
    public static final Object healthStart = "HEALTH_START";
    public static final Object healthEnd = "HEALTH_END";
    public static String sportId = "SPORT_ID";
    public static String sportPace = "SPORT_PACE";
    public static String sportCalorie = "SPORT_CALORIE";
    public static String sportDistance = "SPORT_DISTANCE";
    public static String sportData = "SPORT_DATA";
    public static String firstUse = "FIRST_USE";
    public static String labelContext = "LABEL_CONTEXT";
    /**
     * sedentaryTime and sedentaryTimeOpen are keys distinct from settingLongsit,
     * settingLongsitOpen and the SEDENTARY_ group above, so each pair is stored separately.
     */
    public static String sedentaryTime = "SEDENTARY_TIME";
    public static String sedentaryTimeOpen = "SEDENTARY_TIME_OPEN";
    public static String settingUnit = "SETTING_UNIT";
    public static String settingUnitTemp = "SETTING_UNIT_TEMP";
    public static String choiceSportType = "CHOICE_SPORT_TYPE";
    public static String totalSportTime = "TOTAL_SPORT_TIME";
    public static String sportTimes = "SPORT_TIMES";
    public static String totalSportSteps = "TOTAL_SPORT_STEPS";
    public static String totalCal = "TOTAL_CAL";
    public static String totalDistance = "TOTAL_DISTANCE";
    public static String avgSpeed = "AVG_SPEED";
    public static String totalAltitude = "TOTAL_ALTITUDE";
    public static String maxStep = "MAX_STEP";
    public static String maxDistance = "MAX_DISTANCE";
    public static String maxSportTime = "MAX_SPORT_TIME";
    public static String maxAltitude = "MAX_ALTITUDE";
    public static String brightDuration = "BRIGHT_DURATION";
    public static String brightSwitch = "BRIGHT_SWITCH";
    public static String brightStartTime = "BRIGHT_START_TIME";
    public static String brightEndTime = "BRIGHT_END_TIME";
    public static String gpsBg = "GPS_BG";
    public static String sportTimeLineTotalFlag = "SPORT_TIME_LINE_TOTAL_FLAG";

    // Notification push switches. They share the keys above, so the push screens, the band's
    // notification config and the notification listener read and write the same switches.
    public static String PUSH_CALL = callAlert;
    /**
     * Each alias copies its source field's value when the class initializes; reassigning callAlert
     * at run time leaves PUSH_CALL with the old value, so any such change must set both.
     */
    public static String PUSH_SMS = smsAlert;
    public static String PUSH_FACEBOOK = facebook;
    public static String PUSH_TWITTER = twitter;
    public static String PUSH_WHATSAPP = whatsApp;
    public static String PUSH_SKYPE = skype;
    public static String PUSH_QQ = qq;
    public static String PUSH_WECHAT = wechat;
    public static String PUSH_GMAIL = gmail;
    public static String PUSH_OUTLOOK = outlook;
    public static String PUSH_INSTAGRAM = instagram;
    public static String PUSH_LINKEDIN = linkedIn;
    public static String PUSH_SNAPCHAT = snapchat;
    public static String PUSH_PINTEREST = pinterest;
    public static String PUSH_LINE = line;
    public static String PUSH_KAKAO = kakao;
    public static String PUSH_TELEGRAM = telegram;
    /**
     * Stored as MESSAGE_VIBER, so this switch's key does not follow the plain app-name form the
     * others use.
     */
    public static String PUSH_VIBER = messageViber;

    // The guide's first-run flag, the same one the other guide screens use.
    public static String KEY_FIRST_GUIDE = firstUse;
}
