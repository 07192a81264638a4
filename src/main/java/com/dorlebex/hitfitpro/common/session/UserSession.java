/*
 * A mutable Serializable bean of login, profile, goal, tracker and Bluetooth-device values,
 * reached only through plain getters and setters since every field is private. Most getters return
 * the field as stored, but those for the user id, nickname, device id, device name, sex and birth
 * substitute fallbacks, so a caller may read back something other than what was set. Two
 * constructors fill the profile fields; the shorter one delegates with an empty device image path,
 * and every other field keeps its initializer. No method validates input or synchronizes, so
 * callers own consistency and any sharing across threads.
 */
package com.dorlebex.hitfitpro.common.session;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.StringUtils;

import java.io.Serializable;

public class UserSession implements Serializable {

    /**
     * The version is fixed explicitly, so streams written by one build still deserialize after
     * fields are added or removed. Changing this value makes previously serialized sessions fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -967235860255927968L;

    private int loginType;

    private String loginToken;

    private String thirdToken;

    /**
     * Starts as "" rather than null, which getCurrentUserId turns into the "temp_user_id"
     * placeholder until a real id is set.
     */
    private String currentUserId = "";

    /**
     * These are the profile defaults a no-argument session carries. The argument constructors
     * overwrite uid through weight with whatever is passed, null included. Height and weight are
     * kept as strings, not numbers.
     */
    private int uid = 0;
    private String nick_name = "";
    private String birth = "1990/01/01";
    private String sex = "1";
    private String height = "170";
    private String weight = "80";
    private String englishHeight = "";
    private String englishWeight = "";
    private String softwareVersion;
    private String cityId = "";
    private String city;
    private String btAddress;

    /**
     * targetSteps and pedometerGoal start at 0 explicitly; calGoal, timeGoal and distanceGoal get
     * the same 0 as the int default. No setter rejects negative goals.
     */
    private int targetSteps = 0;
    private int calGoal;
    private int timeGoal;
    private int pedometerGoal = 0;

    private String sit;

    private int pedometerNum = 0;
    private int pedometerDeltaNum = 0;

    /**
     * The sleep, heart rate, alarm, battery and alert values are strings left null until set, and
     * their getters then return null unchanged.
     */
    private String sleepNum;
    private String sleepDeltaNum;
    private String sleepStartTime;
    private String sleepEndTime;

    private String heartrate;
    private String alarm;
    private String battery;
    private String alertType;

    /**
     * start_time and end_time default to 0, while active_start_time and active_end_time default to
     * 8 and 20. The setters accept any int and never check that a start precedes its end.
     */
    private int start_time = 0;
    private int end_time = 0;
    private int active_start_time = 8;
    private int active_end_time = 20;

    /**
     * deviceImagePath is assigned only by the constructors; through the seven-argument one it is
     * "".
     */
    private String deviceImagePath = "";
    private String url = "";
    private String unit = "";

    private int distanceGoal;

    /**
     * Both ids start as "", so their getters return "" until a setter stores something else.
     */
    private String currentDeviceId = "";
    private String bluetoothDeviceId = "";
    private String bluetoothDeviceName = "";
    private String firmware;
    private String firmwareFileName;
    private String protocalVersion = "";
    private String displayType = "";
    private int displayWidth = 0;
    private int displayHeight = 0;
    private String userPortraitUri;
    private int exercie_type;

    public UserSession() {

    }

    /**
     * Each argument is copied straight into its field with no null or format check. A null sex or
     * birth is later masked by their getters, while a null height or weight reaches callers as
     * null. Fields not listed keep their initializers, e.g. active_start_time stays 8.
     */
    public UserSession(int uid, String nick_name, String sex, String birth, String height,
                       String weight, String deviceImagePath,String unit) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.sex = sex;
        this.birth = birth;
        this.height = height;
        this.weight = weight;
        this.deviceImagePath = deviceImagePath;
        this.unit = unit;
    }

    public UserSession(int uid, String nick_name, String sex, String birth, String height,
                       String weight,String unit) {
        // Delegates to the eight-argument constructor with "" as deviceImagePath, so both paths
        // set the same fields the same way.
        this(uid, nick_name, sex, birth, height, weight, "",unit);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProtocalVersion() {
        return protocalVersion;
    }

    public void setProtocalVersion(String protocalVersion) {
        this.protocalVersion = protocalVersion;
    }

    public String getUserPortraitUri() {
        return userPortraitUri;
    }

    public void setUserPortraitUri(String userPortraitUri) {
        this.userPortraitUri = userPortraitUri;
    }

    public String getCurrentUserId() {
        // Whenever StringUtils.isEmpty reports the stored id empty, the fixed placeholder is
        // returned instead. So a fresh session, or one after setCurrentUserId(""), reports
        // "temp_user_id" rather than the empty value held in the field.
        if (StringUtils.isEmpty(currentUserId)) {
            return "temp_user_id";
        }
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    public int getExercie_type() {
        return exercie_type;
    }

    public void setExercie_type(int exercie_type) {
        this.exercie_type = exercie_type;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getPedometerNum() {
        return pedometerNum;
    }

    public void setPedometerNum(int pedometerNum) {
        this.pedometerNum = pedometerNum;
    }

    public int getPedometerDeltaNum() {
        return pedometerDeltaNum;
    }

    public void setPedometerDeltaNum(int pedometerDeltaNum) {
        this.pedometerDeltaNum = pedometerDeltaNum;
    }

    public int getPedometerGoal() {
        return pedometerGoal;
    }

    public void setPedometerGoal(int pedometerGoal) {
        this.pedometerGoal = pedometerGoal;
    }

    public String getSleepNum() {
        return sleepNum;
    }

    public void setSleepNum(String sleepNum) {
        this.sleepNum = sleepNum;
    }

    public String getSleepDeltaNum() {
        return sleepDeltaNum;
    }

    public void setSleepDeltaNum(String sleepDeltaNum) {
        this.sleepDeltaNum = sleepDeltaNum;
    }

    public String getSleepStartTime() {
        return sleepStartTime;
    }

    public void setSleepStartTime(String sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public String getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(String sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public String getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(String heartrate) {
        this.heartrate = heartrate;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(int targetSteps) {
        this.targetSteps = targetSteps;
    }

    public String getBluetoothDeviceName() {
        // An empty-reported name is replaced by the localized common_unknown string, looked up
        // through the application's base context. This depends on HitFitApplication.getInstance()
        // being set when the getter runs. Callers cannot tell an unnamed device from one whose
        // name equals that string.
        if (StringUtils.isEmpty(bluetoothDeviceName)) {
            return HitFitApplication.getInstance().getBaseContext().getResources().getString(R.string.common_unknown);
        }
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public String getBluetoothDeviceId() {
        // Returns "" for any id StringUtils.isEmpty reports empty, otherwise the stored id, so
        // callers compare against "" rather than null.
        if (StringUtils.isEmpty(bluetoothDeviceId)) {
            return "";
        }
        return bluetoothDeviceId;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNick_name() {
        // The nickname is normalized the same way: an empty-reported nick_name comes back as "".
        if (StringUtils.isEmpty(nick_name)) {
            return "";
        }
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getSex() {
        // sex and birth pass through StringUtils.nullToDefault with "" as the default, unlike
        // height and weight, which are returned raw.
        return StringUtils.nullToDefault(sex, "");
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return StringUtils.nullToDefault(birth, "");
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getCalGoal() {
        return calGoal;
    }

    public void setCalGoal(int calGoal) {
        this.calGoal = calGoal;
    }

    public int getTimeGoal() {
        return timeGoal;
    }

    public void setTimeGoal(int timeGoal) {
        this.timeGoal = timeGoal;
    }

    public int getDistanceGoal() {
        return distanceGoal;
    }

    public void setDistanceGoal(int distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getActive_start_time() {
        return active_start_time;
    }

    public void setActive_start_time(int active_start_time) {
        this.active_start_time = active_start_time;
    }

    public int getActive_end_time() {
        return active_end_time;
    }

    public void setActive_end_time(int active_end_time) {
        this.active_end_time = active_end_time;
    }

    @Override
    public String toString() {
        // Prints only a subset of the state: the login fields, the ids and the profile values,
        // each preceded by a newline. Goals, tracker readings and display values are left out, and
        // the tokens appear verbatim in the output.
        return "Session{" +
                ", loginType=" + loginType +
                "\n, loginToken='" + loginToken + '\'' +
                "\n, thirdToken='" + thirdToken + '\'' +
                "\n, currentUserId='" + currentUserId + '\'' +
                "\n, uid=" + uid +
                "\n, nick_name='" + nick_name + '\'' +
                "\n, birth='" + birth + '\'' +
                "\n, sex='" + sex + '\'' +
                "\n, height='" + height + '\'' +
                "\n, weight='" + weight + '\'' +
                "\n, englishHeight='" + englishHeight + '\'' +
                "\n, englishWeight='" + englishWeight + '\'' +
                "\n, currentDeviceId='" + currentDeviceId + '\'' +
                "\n, bluetoothDeviceId='" + bluetoothDeviceId + '\'' +
                "\n}";
    }

    /**
     * Static accessor for the serialization constant; it needs no instance and always yields the
     * value declared above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
