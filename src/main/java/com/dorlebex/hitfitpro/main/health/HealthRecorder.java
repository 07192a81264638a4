package com.dorlebex.hitfitpro.main.health;

import android.util.Log;

import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.DynamicBpmEvent;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.blood.event.BloodSyncEvent;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.HealthyDataResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Builds the chart data of the health screen from the database and switches the HTSmart band's
 * real-time measurements on and off. Each getter returns a map that holds "HEALTH_LIST" (or the two
 * blood pressure lists) only when there is data, together with "HEALTH_MAX" and "HEALTH_MIN".
 */
public class HealthRecorder {
    private Disposable measurement;

    /**
     * Today's single readings of the given day ("yyyy-MM-dd"), oldest first.
     */
    public HashMap<String, Object> getDailyHeartRateData(String date) {
        HashMap<String, Object> map = new HashMap<>();
        List<HeartRate> list = HealthDbManager.getInstance().loadHeartRatesOfDay(date, false);
        if (list == null || list.isEmpty()) {
            return map;
        }
        List<Integer> values = new ArrayList<>();
        List<String> times = new ArrayList<>();
        for (HeartRate heartRate : list) {
            values.add(heartRate.getHeartRate());
            times.add(timeOf(heartRate.getDate()));
        }
        putRange(map, values);
        map.put("HEALTH_LIST", values);
        map.put((String) Constants.healthStart, times.get(0));
        map.put((String) Constants.healthEnd, times.get(times.size() - 1));
        map.put((String) Constants.healthListDate, times);
        return map;
    }

    /**
     * The samples of the latest saved dynamic (automatic) measurement.
     */
    public HashMap<String, Object> getDynamicHeartRateData() {
        HashMap<String, Object> map = new HashMap<>();
        HeartRate heartRate = HealthDbManager.getInstance().loadLatestAutoHeartRate();
        if (heartRate == null) {
            return map;
        }
        List<Integer> values = parseArray(heartRate.getHrArray());
        if (values.isEmpty()) {
            return map;
        }
        putRange(map, values);
        map.put("HEALTH_LIST", values);
        map.put((String) Constants.healthStart, timeOf(heartRate.getDate()));
        map.put((String) Constants.healthEnd, new SimpleDateFormat("HH:mm", Locale.US).format(heartRate.getUpdateTime()));
        return map;
    }

    /**
     * The blood pressure readings of the day; values are stored as "dbp,sbp".
     */
    public HashMap<String, Object> getDailyBloodPressureData(String date) {
        HashMap<String, Object> map = new HashMap<>();
        long[] range = dayRange(date);
        List<Blood> list = HealthDbManager.getInstance().loadBloodPressuresInRange(range[0], range[1]);
        List<Integer> sbpList = new ArrayList<>();
        List<Integer> dbpList = new ArrayList<>();
        int sbpSum = 0;
        int dbpSum = 0;
        int max = 0;
        int min = Integer.MAX_VALUE;
        for (Blood blood : list) {
            String[] parts = blood.getValue() == null ? new String[0] : blood.getValue().split(",");
            if (parts.length < 2) {
                continue;
            }
            int dbp = Integer.parseInt(parts[0].trim());
            int sbp = Integer.parseInt(parts[1].trim());
            dbpList.add(dbp);
            sbpList.add(sbp);
            sbpSum += sbp;
            dbpSum += dbp;
            max = Math.max(max, sbp);
            min = Math.min(min, dbp);
        }
        if (sbpList.isEmpty()) {
            return map;
        }
        map.put("HEALTH_LIST_SBP", sbpList);
        map.put("HEALTH_LIST_DBP", dbpList);
        map.put("HEALTH_AVG_SBP", sbpSum / sbpList.size());
        map.put("HEALTH_AVG_DBP", dbpSum / dbpList.size());
        map.put("HEALTH_MAX", max);
        map.put("HEALTH_MIN", min);
        return map;
    }

    /**
     * The blood oxygen readings (percent) of the day.
     */
    public HashMap<String, Object> getDailyBloodOxygenData(String date) {
        HashMap<String, Object> map = new HashMap<>();
        long[] range = dayRange(date);
        List<Blood> list = HealthDbManager.getInstance().loadBloodOxygensInRange(range[0], range[1]);
        List<Integer> values = new ArrayList<>();
        for (Blood blood : list) {
            if (blood.getValue() != null && !blood.getValue().isEmpty()) {
                values.add((int) Float.parseFloat(blood.getValue().trim()));
            }
        }
        if (values.isEmpty()) {
            return map;
        }
        putRange(map, values);
        map.put("HEALTH_LIST", values);
        return map;
    }

    /**
     * Asks the band to send live heart rate; the samples come back as DynamicBpmEvent.
     */
    public void startMeasure() {
        startMeasure(WristbandManager.HEALTHY_TYPE_HEART_RATE);
    }

    /**
     * Opens the band's real-time measurement of the kind (WristbandManager.HEALTHY_TYPE_*) and
     * hands its readings on as the health screen takes them: heart rate as DynamicBpmEvent; a
     * blood pressure reading as BloodSyncEvent 3 (the screen stores the latest one 5 s later and
     * then ends the measurement); a blood oxygen reading stored, then BloodSyncEvent 2.
     */
    public void startMeasure(final int healthyType) {
        stopMeasure();
        measurement = WristbandApplication.getWristbandManager().openHealthyRealTimeData(healthyType)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HealthyDataResult>() {
                    @Override
                    public void accept(HealthyDataResult result) {
                        handOn(healthyType, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d("HealthRecorder", "measure " + healthyType + " failed: " + throwable);
                    }
                });
    }

    public void stopMeasure() {
        if (measurement != null) {
            measurement.dispose();
            measurement = null;
        }
    }

    private void handOn(int healthyType, HealthyDataResult result) {
        if (healthyType == WristbandManager.HEALTHY_TYPE_HEART_RATE) {
            EventBus.getDefault().post(new DynamicBpmEvent(result.getHeartRate()));
        } else if (healthyType == WristbandManager.HEALTHY_TYPE_BLOOD_PRESSURE && result.getSystolicPressure() > 0) {
            // stored as "dbp,sbp"
            EventBus.getDefault().post(new BloodSyncEvent(3, newBlood(1, result.getDiastolicPressure() + "," + result.getSystolicPressure())));
        } else if (healthyType == WristbandManager.HEALTHY_TYPE_OXYGEN && result.getOxygen() > 0) {
            HealthDbManager.getInstance().saveBlood(newBlood(2, String.valueOf(result.getOxygen())));
            EventBus.getDefault().post(new BloodSyncEvent(2));
        }
    }

    private static Blood newBlood(int type, String value) {
        long now = System.currentTimeMillis();
        return new Blood(HealthDbManager.getInstance().getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(),
                type, value, DateUtils.getToday(), now, now, now);
    }

    private static void putRange(HashMap<String, Object> map, List<Integer> values) {
        int max = 0;
        int min = Integer.MAX_VALUE;
        for (int value : values) {
            max = Math.max(max, value);
            min = Math.min(min, value);
        }
        map.put("HEALTH_MAX", max);
        map.put("HEALTH_MIN", min);
    }

    static List<Integer> parseArray(String json) {
        List<Integer> values = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return values;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * "HH:mm" of a stored "yyyy-MM-dd HH:mm:ss" date; a date without a time gives "".
     */
    static String timeOf(String date) {
        return date != null && date.length() >= 16 ? date.substring(11, 16) : "";
    }

    /**
     * Local midnight of "yyyy-MM-dd" in milliseconds.
     */
    static long dayStart(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Start and end of the day "yyyy-MM-dd" in milliseconds: local midnight and 24 hours less
     * one millisecond after it.
     */
    static long[] dayRange(String date) {
        long start = dayStart(date);
        return new long[]{start, start + 24 * 3600 * 1000L - 1};
    }
}
