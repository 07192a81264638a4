/*
 * Declares one command surface for wristband backends, pairing most request methods with a handle
 * method that receives the reply as raw text, either one string or an array of fields.
 * WristbandMessageHandler implements every method, several of them as no-ops.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.htsmart.wristband2.bean.WristbandConfig;
import com.mediatek.wearable.DeviceNameListener;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Operations of a wristband backend: request methods ask the device for data, handle methods parse
 * its replies, and set, sync, send and push methods send settings, weather and messages. An
 * implementation may leave any of these as no-ops.
 */
public interface WristbandCommands {

    void requestDeviceInfo();

    void requestDailySteps();

    void requestStepSegments();

    void requestDailySleeps();

    void requestSleepSegments();

    void requestHeartRateRecords();

    void requestSportInfo();

    void requestSportData();

    void requestSwimInfo();

    void requestSwimData();

    void findWatch();

    void syncAlertSchedule(boolean enable);

    void setSedentaryAlert(Object info);

    void setApkStatus(boolean status);

    void editDeviceName(String name, DeviceNameListener listener);

    /**
     * Handlers taking String[] get a reply already split into fields; the single-String ones for
     * step, sleep, sport and swim data get one raw packet each, and in WristbandMessageHandler
     * they join multi-packet transfers themselves.
     */
    void handleDeviceInfo(String[] ins);

    void handleDailySteps(String[] ins);

    void handleStepSegments(String ins);

    void handleSleepSummary(String[] ins);

    void handleSleepSegments(String ins);

    void handleHeartRateRecords(String[] ins);

    void handleSportInfo(String[] seg);

    void handleSportPacket(String ins);

    void handleSwimIndex(String[] seg);

    void handleSwimData(String seg);

    void setWatchFace(String values, int selectPos);

    void handleWatchFaceResult(String[] seg);

    void requestHeartbeat();
    void sendWeather(String message);
    void syncLanguage();
    void syncWeather(String message);
    void syncExerciseTarget();
    void handleHeartbeat(String status);
    void syncDrinkWater();
    void syncUserInfo(String message);
    void syncTime(String message);
    void pushMessage(int code, Object... args);
    void applyWristbandConfig(WristbandConfig cfg);
    /**
     * Two syncAlarms overloads exist: one reports completion or failure through RxJava Action and
     * Consumer callbacks, the other takes a single untyped value.
     */
    void syncAlarms(Action onComplete, Consumer<? super Throwable> onError);
    void setFahrenheitUnit(boolean flag);
    void syncAlarms(Object value);
    void setImperialUnit(boolean flag);
    void setCameraMode(boolean flag);
}
