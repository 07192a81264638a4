/*
 * Pushes the app's stored settings to a connected wristband through the wristband library's
 * manager, one request per setting. Each overridden hook reads its values from preferences, the
 * health database, the system locale or the clock format. It converts them into the library's
 * config objects or arguments and subscribes to the returned RxJava call, with callbacks that only
 * log the outcome. Nothing is returned to the caller, except through the syncAlarms overload that
 * takes the caller's own callbacks. applyWristbandConfig is the shared path for the heart-rate,
 * unit, clock and notification settings, and both unit setters go through it.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.text.format.DateFormat;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Alarm;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.AppConfig;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.weather.WeatherCodeMapper;
import com.dorlebex.hitfitpro.weather.model.CityInfo;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.bean.WristbandAlarm;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.WristbandNotification;
import com.htsmart.wristband2.bean.config.DrinkWaterConfig;
import com.htsmart.wristband2.bean.config.FunctionConfig;
import com.htsmart.wristband2.bean.config.HealthyConfig;
import com.htsmart.wristband2.bean.config.NotificationConfig;
import com.htsmart.wristband2.bean.config.SedentaryConfig;
import com.htsmart.wristband2.bean.config.TurnWristLightingConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every hook here is fire-and-forget: it builds a request, subscribes, and returns before the band
 * answers. A failure only reaches the log, so a caller cannot tell whether the band took the
 * setting, apart from the syncAlarms overload with caller callbacks.
 */
public class WristbandSettingsSync extends WristbandMessageHandler {
    @Override
    public void setCameraMode(boolean flag) {
        super.setCameraMode(flag);
        Log.d("photo_switch", "m1\t" + flag);

        // Unlike most hooks in this class, this chain has no observeOn, so its callbacks run on
        // whatever thread the library completes the call on.
        WristbandApplication.getWristbandManager().setCameraStatus(flag).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setCameraStatus");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            // A private helper on the anonymous Consumer rather than an RxJava method; accept
            // forwards every error here, and the same pattern repeats in each hook below.
            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setCameraStatus");
            }
        });

    }

    @Override
    public void syncWeather(String message) {
        super.syncWeather(message);
        // The cached list is read raw and its first element is cast to CityInfo, so the stored
        // object must be a List whose entries are CityInfo. An absent or empty list sends nothing.
        List list = (List) PreferenceUtils.getObject(HitFitApplication.getInstance(), Constants.weatherData);
        if (list != null && list.size() > 0) {
            CityInfo today = (CityInfo) list.get(0);
            // Only an entry dated today, compared as a "yyyy-MM-dd" string, is sent, so a cache
            // left over from an earlier day leaves the band's weather unchanged. Like
            // setCameraMode, this chain has no observeOn.
            if (today.getDate().equals(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                Log.v("SYNC_TEST", "" + WeatherCodeMapper.getInstance().weatherCodeM1Map().get(Integer.valueOf(today.getWeatherCode())));
                // The band receives the mapped value from the M1 weather map for the entry's code,
                // not the app's own weather code.
                WristbandApplication.getWristbandManager().setWeather(today.getNowTemp(), today.getMinTemp(), today.getMaxTemp(), WeatherCodeMapper.getInstance().weatherCodeM1Map().get(today.getWeatherCode()), today.getCity()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d("BandSyncM1", "run: success setWeather");

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        Log.e("BandSyncM1", "", throwable);
                        Log.d("BandSyncM1", "run: fail setWeather");
                    }
                });

            }
        }

    }


    @Override
    public void syncUserInfo(String message) {
        // Unlike the hooks around it, this does not call the parent first. With no current user in
        // the database, no request is made at all.
        UserInfo userInfo = HealthDbManager.getInstance().loadCurrentUser();
        if (userInfo != null) {
            // Age is derived from the stored birthday by DateUtils at the time of sending, so it
            // is recomputed on every sync rather than stored.
            WristbandApplication.getWristbandManager().setUserInfo(userInfo.getGender(), DateUtils.getAge(userInfo.getBirthday()), userInfo.getHeight(), userInfo.getWeight()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    Log.d("BandSyncM1", "run: success setPersonalInfo");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                public void onError(Throwable throwable) throws Exception {
                    Log.e("sample", "", throwable);
                    Log.d("BandSyncM1", "run: fail setPersonalInfo");

                }
            });
        }
    }

    @Override
    public void findWatch() {
        // Sends a find request with no arguments; the result is only logged on the main thread.
        WristbandApplication.getWristbandManager().findWristband().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success findwristband");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail findwristband");
            }
        });

    }

    @Override
    public void syncLanguage() {
        super.syncLanguage();
        // Stays 0 when no check below matches, so a language absent from this list is sent as 0,
        // for example "nl" yields 0.
        int i = 0;
        String language = Locale.getDefault().getLanguage();
        Log.v("SYNC_TEST", "language =" + language);
        // The checks are separate ifs, not an else-if chain, so if the language code contained two
        // of these substrings, the later check would win. The code is upper-cased first, so "de"
        // matches "DE" and yields 4, and "ja" yields 9.
        if (language.toUpperCase().contains("EN")) {
            i = 3;
        }
        if (language.toUpperCase().contains("ZH")) {
            i = 1;
        }
        if (language.toUpperCase().contains("DE")) {
            i = 4;
        }
        if (language.toUpperCase().contains("ES")) {
            i = 6;
        }
        if (language.toUpperCase().contains("IT")) {
            i = 12;
        }
        if (language.toUpperCase().contains("PT")) {
            i = 7;
        }
        if (language.toUpperCase().contains("RU")) {
            i = 5;
        }
        if (language.toUpperCase().contains("FR")) {
            i = 8;
        }
        if (language.toUpperCase().contains("CS")) {
            i = 15;
        }
        if (language.toUpperCase().contains("HU")) {
            i = 20;
        }
        if (language.toUpperCase().contains("PL")) {
            i = 25;
        }
        if (language.toUpperCase().contains("RO")) {
            i = 26;
        }
        if (language.toUpperCase().contains("JA")) {
            i = 9;
        }
        Log.v("SYNC_TEST", "language =" + i);
        // Every value assigned above fits in a byte, so the cast does not change it.
        WristbandApplication.getWristbandManager().setLanguage((byte) i).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setLanguage");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setLanguage");
            }
        });
    }

    @Override
    public void syncExerciseTarget() {
        boolean male;
        int weight = 0;

        DailyGoal goal = HealthDbManager.getInstance().loadGoal();
        // A missing goal falls back to 8000 steps, even when a user exists.
        int dayStep = goal != null ? goal.getDayStep() : 8000;
        int height = 170;
        UserInfo user = HealthDbManager.getInstance().loadCurrentUser();
        // Without a stored user, the estimate assumes a male of height 170 and weight 70. The
        // gender default is only reached here.
        if (user == null) {
            male = true;
            weight = 70;
        } else {
            height = (int) user.getHeight();
            weight = (int) user.getWeight();
            male = user.getGender();
        }
        // The distance estimate is truncated to int before it is used. An estimate of 5.8 becomes
        // 5, and the calorie estimate is then computed from 5, not 5.8.
        int estimateDistanceGoal = (int) BluetoothTaskManager.estimateDistanceGoal(dayStep, BluetoothTaskManager.estimateStride(height, male));
        int estimateCalorieGoal = (int) BluetoothTaskManager.estimateCalorieGoal((float) estimateDistanceGoal, (float) weight);
        Log.i("BandSyncM1", "setExerciseTarget: " + estimateDistanceGoal + "  " + estimateCalorieGoal);

        // The truncated distance is multiplied by 1000 and again by 100, and the calorie goal by
        // 1000, before sending. A distance of 5 goes out as 500000 and a calorie goal of 300 as
        // 300000, while the step goal is sent unscaled.
        WristbandApplication.getWristbandManager().setExerciseTarget(dayStep, (estimateDistanceGoal * 1000) * 100, estimateCalorieGoal * 1000).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setExerciseTarget");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setExerciseTarget");
            }
        });
    }

    @Override
    public void pushMessage(int code, Object... args) {
        super.pushMessage(code, args);
        // At least three arguments are required, or nothing happens. args[0] must be a boxed Byte,
        // or the cast throws ClassCastException. args[1] and args[2] go through String.valueOf, so
        // a null argument becomes the text "null".
        if (args.length > 2) {
            WristbandNotification wristbandNotification = new WristbandNotification();

            wristbandNotification.setType((Byte) args[0]);

            wristbandNotification.setContent(String.valueOf(args[1]));

            wristbandNotification.setName(String.valueOf(args[2]));
            Log.i("BandSyncM1","message push " + args[0]+" "+args[1]);
            // The notification is dropped when the band is not connected at this moment; it is not
            // queued or retried.
            if (WristbandApplication.getWristbandManager().isConnected()) {
                WristbandApplication.getWristbandManager().sendWristbandNotification(wristbandNotification).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("BandSyncM1", "run: success message push");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    // This helper is empty, so unlike the other hooks a failed push leaves no log
                    // entry.
                    public void onError(Throwable th) {
                    }
                });
            }
        }
    }

    @Override
    public void syncTime(String message) {
    }

    @Override
    public void syncAlarms(Object value) {
        // The argument only reaches the parent. The alarm list is always rebuilt from the
        // database, so alarms must be saved there before this is called.
        super.syncAlarms(value);
        WristbandApplication.getWristbandManager().setAlarmList(buildAlarmList()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setAlarmList");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {

                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setAlarmList");
            }


        });
    }


    @Override
    public void syncAlarms(Action action, Consumer<? super Throwable> consumer) {
        Log.d("BandSyncM1", "run: " + " setAlarmList");

        // The variant for callers who need the outcome: their action and consumer run on the main
        // thread, and nothing is logged here apart from the line above.
        WristbandApplication.getWristbandManager().setAlarmList(buildAlarmList()).observeOn(AndroidSchedulers.mainThread()).subscribe(action, consumer);
    }


    /**
     * Converts every stored alarm into the band's form. Each alarm's list position becomes its id,
     * so ids run 0, 1, 2 in database order and shift when an earlier alarm is removed.
     */
    private List<WristbandAlarm> buildAlarmList() {
        String repeatBits = "";
        List<Alarm> alarms = HealthDbManager.getInstance().loadAlarms();
        List<WristbandAlarm> wristbandAlarms = new ArrayList();
        // An empty database list skips the loop and returns an empty list, which the callers still
        // send.
        if (alarms.size() > 0) {
            for (int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                // Keep the first repeat flag, then append the remaining flags in reverse order
                char[] repeatFlags = alarm.getRepeat().toCharArray();
                StringBuilder stringBuilder = new StringBuilder();
                // For the repeat text "0110001" this builds "0100011", because j=1 takes the last
                // character and j=6 takes the second.
                for (int j = 0; j < repeatFlags.length; j++) {
                    if (j != 0) {
                        stringBuilder.append(String.valueOf(repeatFlags[repeatFlags.length - j]));
                    } else {
                        stringBuilder.append(repeatFlags[0]);
                    }
                }
                repeatBits = stringBuilder.toString();
                // The reordered text must be binary digits with a value no higher than 127, as
                // parseByte in radix 2 requires. An empty or non-binary repeat string throws
                // NumberFormatException and aborts the whole list. "0100011" parses to 35.
                byte repeat = Byte.parseByte(repeatBits, 2);
                Log.d("BandSync1", "syncAlarmSetting: " + repeatBits + "  " + repeat);
                // The reminder time is split as a count of seconds: 27000 gives hour 27000/3600 =
                // 7 and minute (27000 % 3600)/60 = 30.
                wristbandAlarms.add(createAlarm(i, alarm, repeat, (int) (alarm.getReminderTime().longValue() / 3600), (int) ((alarm.getReminderTime().longValue() % 3600) / 60)));
            }
        }
        return wristbandAlarms;
    }

    /**
     * Fills one band alarm. Its date fields come from the alarm's last update time, while hour,
     * minute and repeat come from the caller.
     */
    private WristbandAlarm createAlarm(int alarmId, Alarm alarm, byte repeat, int hour, int minute) {
        // An empty ring title falls back to the localized default alarm name, so the band never
        // receives an empty label from here.
        String label = StringUtils.isEmpty(alarm.getRingTitle()) ? HitFitApplication.getInstance().getResources().getString(R.string.alarmCenter_alarmClock) : alarm.getRingTitle();
        WristbandAlarm wristbandAlarm = new WristbandAlarm();
        wristbandAlarm.setAlarmId(alarmId);
        wristbandAlarm.setLabel(label);
        wristbandAlarm.setHour(hour);
        wristbandAlarm.setMinute(minute);
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the date sent depends on
        // that zone.
        calendar.setTimeInMillis(alarm.getUpdateTime());
        // MONTH is zero-based, hence the +1.
        wristbandAlarm.setYear(calendar.get(Calendar.YEAR));
        wristbandAlarm.setMonth(calendar.get(Calendar.MONTH) + 1);
        wristbandAlarm.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        wristbandAlarm.setEnable(alarm.isStatus());
        wristbandAlarm.setRepeat(repeat);
        return wristbandAlarm;
    }

    @Override
    public void syncDrinkWater() {
        // Stored start and end preferences are indexes offset by 16 before scaling. A start index
        // of 2 becomes (2 + 16) * 30 = 540, and an end index of 2 becomes (2 + 17) * 30 = 570,
        // because the end gets one extra step.
        boolean enabled = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.waterSwitch, false);
        int start = PreferenceUtils.getInt(HitFitApplication.getInstance(), Constants.waterStartTime, 0) + 16;
        int end = PreferenceUtils.getInt(HitFitApplication.getInstance(), Constants.waterEndTime, 0) + 16 + 1;
        int interval = PreferenceUtils.getInt(HitFitApplication.getInstance(), Constants.waterIntervalTime, 0);
        // Edits the drink-water object taken from the manager's current config and then sends that
        // same object.
        DrinkWaterConfig drinkWaterConfig = WristbandApplication.getWristbandManager().getWristbandConfig().getDrinkWaterConfig();
        drinkWaterConfig.setEnable(enabled);
        drinkWaterConfig.setStart(start * 30);
        // An end of 48 would scale to 1440, so it is replaced by 1439, the same upper value the
        // whole-day windows in this class use. A stored end index of 31 gives 31 + 17 = 48 and
        // takes this branch.
        drinkWaterConfig.setEnd(end == 48 ? 1439 : end * 30);
        drinkWaterConfig.setInterval(interval);
        Log.v("SYNC_TEST", "oldInterval =" + interval + " ; open=" + enabled + " ;" + drinkWaterConfig.getStart() + " " + drinkWaterConfig.getEnd());
        Log.d("BandSyncM1", "setDrinkWaterTimeZone: " + end + " " + start);
        WristbandApplication.getWristbandManager().setDrinkWaterConfig(drinkWaterConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setDrinkWaterTimeZone");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setDrinkWaterTimeZone");
            }
        });
    }

    @Override
    public void setImperialUnit(boolean flag) {
        // The unit comes from preferences, not from the argument, so the new setting has to be
        // stored before this is called. This also resends the heart-rate, clock, hand and
        // notification settings.
        applyWristbandConfig(WristbandApplication.getWristbandManager().getWristbandConfig());
    }

    @Override
    public void setFahrenheitUnit(boolean flag) {
        // As with the imperial setter, the temperature unit is read back from preferences, so it
        // must be saved first.
        applyWristbandConfig(WristbandApplication.getWristbandManager().getWristbandConfig());

    }


    @Override
    public void setSedentaryAlert(Object info) {
        // Uses the same index conversion as the drink-water hook: the stored start index plus 16,
        // the stored end index plus 17, each times 30. An end that reaches 48 is clamped to 1439.
        super.setSedentaryAlert(info);
        int start = PreferenceUtils.getInt(HitFitApplication.getInstance(), Constants.sedentaryStartTime, 0) + 16;
        int end = PreferenceUtils.getInt(HitFitApplication.getInstance(), Constants.sedentaryEndTime, 0) + 16 + 1;
        boolean enabled = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.sedentarySwitch, false);
        boolean notDisturbEnabled = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.sedentaryNotDisturbEnable, false);
        SedentaryConfig sedentaryConfig = WristbandApplication.getWristbandManager().getWristbandConfig().getSedentaryConfig();
        sedentaryConfig.setEnable(enabled);
        sedentaryConfig.setStart(start * 30);
        if (end == 48) {
            end = 1439;
        } else {
            end *= 30;
        }
        sedentaryConfig.setEnd(end);
        sedentaryConfig.setNotDisturbEnable(notDisturbEnabled);
        Log.v("SYNC_TEST", "isDisturbEnable =" + notDisturbEnabled + " ; open=" + enabled + " ;" + sedentaryConfig.getStart() + " " + sedentaryConfig.getEnd());
        WristbandApplication.getWristbandManager().setSedentaryConfig(sedentaryConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "run: success setSedentaryAlert");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {
                Log.e("sample", "", throwable);
                Log.d("BandSyncM1", "run: fail setSedentaryAlert");
            }
        });
    }

    @Override
    public void applyWristbandConfig(WristbandConfig wristbandConfig) {
        // A null config skips everything, including the parent's handling, so no request is sent.
        if (wristbandConfig != null) {
            super.applyWristbandConfig(wristbandConfig);
            HealthyConfig healthyConfig = wristbandConfig.getHealthyConfig();
            healthyConfig.setEnable(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.heartRateMonitor, true));
            // Heart-rate monitoring always covers the full 0 to 1439 window; only its on/off state
            // comes from preferences, and it defaults to on.
            healthyConfig.setStart(0);
            healthyConfig.setEnd(1439);
            WristbandApplication.getWristbandManager().setHealthyConfig(healthyConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    Log.d("BandSyncM1", "run: success healthyConfig");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                public void onError(Throwable throwable) throws Exception {

                    Log.e("sample", "", throwable);
                    Log.d("BandSyncM1", "run: fail healthyConfig");
                }


            });
            boolean twelveHour;
            FunctionConfig functionConfig = wristbandConfig.getFunctionConfig();
            // Unit defaults come from AppConfig when the user has never chosen, while hand
            // defaults to false.
            boolean fahrenheit = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnitTemp, AppConfig.defaultFahrenheit);
            boolean imperial = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, AppConfig.defaultImperial);
            boolean leftHand = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingHand, false);
            // The twelve-hour flag is the inverse of the device's system clock setting at the time
            // of the call, not an app preference.
            if (DateFormat.is24HourFormat(HitFitApplication.getInstance())) {
                twelveHour = false;
            } else {
                twelveHour = true;
            }
            // Flag 1 is always cleared, while the other four follow the values read above.
            functionConfig.setFlagEnable(0, leftHand);
            functionConfig.setFlagEnable(1, false);
            functionConfig.setFlagEnable(2, twelveHour);
            functionConfig.setFlagEnable(3, imperial);
            functionConfig.setFlagEnable(4, fahrenheit);
            // The notification settings go out as their own request, issued before the
            // function-config request below; the two subscriptions are independent and neither
            // waits for the other.
            applyNotificationConfig(wristbandConfig);
            WristbandApplication.getWristbandManager().setFunctionConfig(functionConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    Log.d("BandSyncM1", "run: success functionConfig");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                public void onError(Throwable throwable) throws Exception {

                    Log.e("sample", "", throwable);
                    Log.d("BandSyncM1", "run: fail functionConfig");
                }


            });
        }
    }

    /**
     * Maps each app's stored alert switch, defaulting to on, onto a numbered flag of the band's
     * notification config and sends it.
     */
    private void applyNotificationConfig(WristbandConfig wristbandConfig) {
        if (wristbandConfig != null) {
            boolean sms = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.smsAlert, true);
            boolean call = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.callAlert, true);
            boolean gmail = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.gmail, true);
            boolean qq = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.qq, true);
            boolean skype = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.skype, true);
            boolean twitter = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.twitter, true);
            boolean whatsApp = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.whatsApp, true);
            boolean wechat = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.wechat, true);
            boolean facebook = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.facebook, true);
            boolean outlook = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.outlook, true);

            boolean instagram = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.instagram, true);
            boolean linkedIn = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.linkedIn, true);
            boolean snapchat = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.snapchat, true);
            boolean pinterest = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.pinterest, true);
            boolean line = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.line, true);
            boolean kakao = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.kakao, true);
            boolean telegram = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.telegram, true);
            boolean viber = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.messageViber, true);
            NotificationConfig notificationConfig = wristbandConfig.getNotificationConfig();
            // The facebook switch drives both flag 4 and flag 11. Indices not set here, such as 17
            // and 19 to 30, keep whatever value the config object already held.
            notificationConfig.setFlagEnable(0, call);
            notificationConfig.setFlagEnable(1, sms);
            notificationConfig.setFlagEnable(2, qq);
            notificationConfig.setFlagEnable(3, wechat);
            notificationConfig.setFlagEnable(4, facebook);
            notificationConfig.setFlagEnable(5, twitter);
            notificationConfig.setFlagEnable(6, linkedIn);
            notificationConfig.setFlagEnable(7, instagram);
            notificationConfig.setFlagEnable(8, pinterest);
            notificationConfig.setFlagEnable(9, whatsApp);
            notificationConfig.setFlagEnable(10, line);
            notificationConfig.setFlagEnable(11, facebook);
            notificationConfig.setFlagEnable(12, kakao);
            notificationConfig.setFlagEnable(13, skype);
            notificationConfig.setFlagEnable(15, telegram);
            notificationConfig.setFlagEnable(16, viber);
            notificationConfig.setFlagEnable(18, snapchat);

            // The e-mail flag is only supported by bands with extended ANCS e-mail support
            if (wristbandConfig.getWristbandVersion().isExtAncsEmail()) {
                notificationConfig.setFlagEnable(14, gmail || outlook);
            } else {
                notificationConfig.setFlagEnable(14, false);
            }
            // Flag 31 is always cleared, whatever the preferences say.
            notificationConfig.setFlagEnable(31, false);
            WristbandApplication.getWristbandManager().setNotificationConfig(notificationConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    Log.d("BandSyncM1", "success ");

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                public void onError(Throwable throwable) throws Exception {
                    Log.e("sample", "", throwable);
                    Log.e("BandSyncM1", "fail ");
                }


            });
            // Returns after subscribing, so the failure log below only runs when the config is
            // null.
            return;
        }
        Log.e("BandSyncM1", "fail ");
    }

    @Override
    public void syncAlertSchedule(boolean enable) {
        // The enable argument is not read; the on/off state comes from the stored preference,
        // which defaults to on.
        boolean turnWristLighting = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.turnWristLighting, true);
        TurnWristLightingConfig turnWristLightingConfig = WristbandApplication.getWristbandManager().getWristbandConfig().getTurnWristLightingConfig();
        // The lighting window always spans 0 to 1439, so only the on/off state changes.
        turnWristLightingConfig.setStart(0);
        turnWristLightingConfig.setEnd(1439);
        turnWristLightingConfig.setEnable(turnWristLighting);
        Log.v("BandSyncM1", " b = " + turnWristLighting);
        WristbandApplication.getWristbandManager().setTurnWristLightingConfig(turnWristLightingConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("BandSyncM1", "success_"+"setTurnWristLightingConfig ");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            public void onError(Throwable throwable) throws Exception {

                Log.e("sample", "", throwable);
                Log.e("BandSyncM1", "fail_"+"setTurnWristLightingConfig");
            }
        });

    }
}
