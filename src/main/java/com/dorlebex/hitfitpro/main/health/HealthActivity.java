/*
 * Shows a health dashboard for a connected wristband, covering latest, daily and live heart rate,
 * blood pressure and blood oxygen, and lets the user start measurements on the device. refreshData
 * reads stored values from HealthDbManager and HealthRecorder on a background thread and hands
 * each result to uiHandler with a code from 1001 to 1008; uiHandler's switch then updates the
 * matching views on the main thread. Buttons start measurements through HealthRecorder, and the
 * results come back as EventBus events (SyncProgressEvent, BloodSyncEvent, DynamicBpmEvent)
 * handled on the main thread. The fields measureMode, measuring and dynamicMonitoring together
 * allow one kind of measurement at a time and keep the user from leaving mid-measurement. Timeout
 * and delayed-save runnables are posted on uiHandler and are all removed in onDestroy.
 */
package com.dorlebex.hitfitpro.main.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.DynamicBpmEvent;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewHal;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.FirmwareVersionFormatter;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.blood.event.BloodSyncEvent;
import com.dorlebex.hitfitpro.main.heartrate.HeartRateKnowledgeActivity;
import com.htsmart.wristband2.WristbandManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity stays registered on EventBus from onCreate to onDestroy, so its subscriber methods
 * can run whenever it is alive, even while another screen is on top.
 */
public class HealthActivity extends BaseActivity {
    @BindView(R.id.about_heart)
    ImageView aboutHeart;
    // heart rate
    @BindView(R.id.dynamic_heart_rate_level_view)
    HealthLevelView dynamicHeartRateLevelView;
    @BindView(R.id.dynamic_heart_rate_level_text)
    NormalTextView dynamicHeartRateLevelText;
    @BindView(R.id.dynamic_heart_rate_view)
    HealthHeartRateChart dynamicHeartRateView;
    @BindView(R.id.dynamic_heart_rate_no_data)
    RelativeLayout dynamicHeartRateNoData;
    // blood pressure
    @BindView(R.id.blood_pressure_level_view)
    HealthLevelView bloodPressureLevelView;
    @BindView(R.id.blood_pressure_level_text)
    NormalTextView bloodPressureLevelText;
    @BindView(R.id.blood_pressure_no_data)
    RelativeLayout bloodPressureNoData;
    @BindView(R.id.blood_oxygen_btn_layout)
    RelativeLayout bloodOxygenBtnLayout;
    // daily
    @BindView(R.id.iv_icon_heart_rate)
    ImageView ivIconHeartRate;
    @BindView(R.id.daily_heart_rate_view)
    HealthHeartRateChart dailyHeartRateView;
    @BindView(R.id.daily_heart_rate_no_data)
    RelativeLayout dailyHeartRateNoData;
    @BindView(R.id.tv_lowest_heart_rate)
    NormalTextViewHal tvLowestHeartRate;
    @BindView(R.id.tv_highest_heart_rate)
    NormalTextViewHal tvHighestHeartRate;
    @BindView(R.id.tv_blood_oxygen_value)
    NormalTextViewHal tvBloodOxygenValue;
    @BindView(R.id.tv_blood_pressure_sbp)
    NormalTextViewHal tvBloodPressureSbp;
    @BindView(R.id.tv_blood_pressure_dbp)
    NormalTextViewHal tvBloodPressureDbp;

    @BindView(R.id.daily_blood_oxygen_view)
    HealthBloodOxygenChart dailyBloodOxygenView;
    @BindView(R.id.daily_blood_oxygen_no_data)
    RelativeLayout dailyBloodOxygenNoData;
    @BindView(R.id.tv_average_sbp)
    NormalTextViewHal tvAverageSbp;
    @BindView(R.id.tv_average_dbp)
    NormalTextViewHal tvAverageDbp;


    /**
     * Decides which sections updateLayoutVisibility shows; it is created in onCreate before
     * initLevelViews, which reads it.
     */
    FirmwareVersionFormatter deviceFeatures;

    /**
     * Blood pressure reading received from a type-3 BloodSyncEvent that is shown but not yet
     * stored; a non-null value means saveBloodPressure or onDestroy still has to write it to the
     * database.
     */
    Blood pendingBloodPressure;

    @BindView(R.id.daily_blood_pressure_view)
    HealthBloodPressureChart dailyBloodPressureView;
    @BindView(R.id.daily_blood_pressure_no_data)
    RelativeLayout dailyBloodPressureNoData;
    @BindView(R.id.daily_heart_rate_layout)
    LinearLayout dailyHeartRateLayout;
    @BindView(R.id.dynamic_heart_rate_layout)
    LinearLayout dynamicHeartRateLayout;
    @BindView(R.id.blood_pressure_layout)
    LinearLayout bloodPressureLayout;
    @BindView(R.id.daily_blood_pressure_layout)
    LinearLayout dailyBloodPressureLayout;
    @BindView(R.id.blood_oxygen_layout)
    LinearLayout bloodOxygenLayout;
    @BindView(R.id.daily_blood_oxygen_layout)
    LinearLayout dailyBloodOxygenLayout;
    @BindView(R.id.heart_rate_back)
    ImageView heartRateBack;
    @BindView(R.id.heart_rate_title)
    RelativeLayout heartRateTitle;
    @BindView(R.id.heart_rate_layout)
    LinearLayout heartRateLayout;
    @BindView(R.id.tv_heart_rate_text)
    NormalTextView tvHeartRateText;
    @BindView(R.id.tv_heart_rate_history)
    NormalTextView tvHeartRateHistory;
    @BindView(R.id.tv_heart_rate_value)
    NormalTextView tvHeartRateValue;
    @BindView(R.id.last_heart_rate_time)
    NormalTextView lastHeartRateTime;
    @BindView(R.id.btn_heart_rate)
    RelativeLayout btnHeartRate;
    @BindView(R.id.btn_dynamic_heart_monitor)
    NormalButton btnDynamicHeartMonitor;
    @BindView(R.id.tvTesting)
    TextView tvTesing;
    @BindView(R.id.tv_daily_heart_rate_text)
    NormalTextView tvDailyHeartRateText;
    @BindView(R.id.tv_daily_heart_rate_history)
    NormalTextView tvDailyHeartRateHistory;
    @BindView(R.id.tv_dynamic_heart_rate_text)
    NormalTextView tvDynamicHeartRateText;
    @BindView(R.id.tv_dynamic_heart_rate_history)
    NormalTextView tvDynamicHeartRateHistory;

    @BindView(R.id.tv_blood_pressure_text)
    NormalTextView tvBloodPressureText;
    @BindView(R.id.tv_blood_pressure_history)
    NormalTextView tvBloodPressureHistory;
    @BindView(R.id.btn_blood_pressure)
    NormalButton btnBloodPressure;
    @BindView(R.id.tv_daily_blood_pressure_text)
    NormalTextView tvDailyBloodPressureText;
    @BindView(R.id.tv_daily_blood_pressure_history)
    NormalTextView tvDailyBloodPressureHistory;

    @BindView(R.id.tv_blood_oxygen_text)
    NormalTextView tvBloodOxygenText;
    @BindView(R.id.tv_blood_oxygen_history)
    NormalTextView tvBloodOxygenHistory;
    @BindView(R.id.tv_spo2_end)
    NormalTextView tvSpo2End;
    @BindView(R.id.iv_icon_spo2)
    ImageView ivIconSpo2;
    @BindView(R.id.layout_blood_pressure_value)
    LinearLayout layoutBloodPressureValue;
    @BindView(R.id.tv_daily_blood_oxygen_text)
    NormalTextView tvDailyBloodOxygenText;
    @BindView(R.id.tv_daily_blood_oxygen_history)
    NormalTextView tvDailyBloodOxygenHistory;
    @BindView(R.id.tv_heart_rate_end)
    NormalTextView tvHeartRateEnd;


    @BindView(R.id.iv_heart_rate)
    ImageView ivHeartRate;
    @BindView(R.id.iv_daily_heart_rate)
    ImageView ivDailyHeartRate;
    @BindView(R.id.iv_dynamic_heart_rate)
    ImageView ivDynamicHeartRate;
    @BindView(R.id.iv_blood_pressure)
    ImageView ivBloodPressure;
    @BindView(R.id.iv_daily_blood_pressure)
    ImageView ivDailyBloodPressure;
    @BindView(R.id.iv_blood_oxygen)
    ImageView ivBloodOxygen;
    @BindView(R.id.iv_daily_blood_oxygen)
    ImageView ivDailyBloodOxygen;


    /**
     * Read only in resetOnCancel: when true, cancelling the confirm dialog finishes the activity
     * instead of reloading data.
     */
    boolean finishAfterSave;


    /**
     * Nonzero bpm readings of the current dynamic session, in arrival order; cleared on start,
     * stop and cancel, and written to the database only when stopDynamicMonitor finds at least 10
     * entries.
     */
    private List<Integer> bpmList = new ArrayList<>();
    /**
     * Zero is the "no reading yet" marker for both limits; updateDynamicBpmRange replaces it on
     * the first reading.
     */
    int maxBpm; // 最大心率
    int minBpm; // 最小心率
    /**
     * True while any measurement (blood pressure, blood oxygen or dynamic heart rate) is running;
     * handleExit refuses to leave while it is set.
     */
    boolean measuring = false;
    /**
     * Set when the first nonzero bpm arrives, not when the button is pressed, and reset to 0 when
     * a session is saved or cancelled; it is both the chart's start label and the timestamp of the
     * saved batch.
     */
    private long measureStartTime = 0; // 测量开始的时间
    // 0: none, 1: blood pressure, 2: blood oxygen, 3: dynamic heart rate
    int measureMode = 0;

    /**
     * Does two jobs here: starts and stops measurements on the device, and builds the chart data
     * maps read by refreshData. Both uses need it created in onCreate before refreshData first
     * runs.
     */
    HealthRecorder healthRecorder;
    /**
     * Built once on the first showConfirmDialog call and reused after that, so the prompt and
     * confirm listener from that first call stay in place on every later show.
     */
    private CommonDialog normalDialog;
    /**
     * Created lazily and reused; each showTipDialog call only replaces its message before showing
     * it.
     */
    LoadingDialog tipDialog;

    /**
     * True from a dynamic-monitor start until stopDynamicMonitor, dynamicTimeout or resetOnCancel
     * ends it; the blood pressure and blood oxygen buttons do nothing while it is set.
     */
    boolean dynamicMonitoring;

    /**
     * Flips on every tap of the heart-rate button, and a sync starts only on taps that set it
     * true, so every second tap has no effect.
     */
    boolean heartRateToggled;

    /**
     * Bound to the main looper so that results posted from refreshData's background thread, and
     * the timeout runnables, all touch views on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1001 latest heart rate, 1002 daily heart rate, 1003 dynamic heart rate, 1004
            // and 1008 latest blood pressure, 1005 latest blood oxygen, 1006 daily blood oxygen,
            // 1007 daily blood pressure.
            switch (msg.what) {
                case 1001:
                    // Any 1001 result, null included, ends the "measuring" state of the heart-rate
                    // card started by btn_heart_rate.
                    tvHeartRateEnd.setVisibility(View.GONE);
                    HeartRate heartRate = (HeartRate) msg.obj;
                    // refreshData always sends 1001, even when the database has no heart rate, so
                    // a null here means nothing is stored and the placeholder icon replaces the
                    // number.
                    if (heartRate == null) {
                        ivIconHeartRate.setVisibility(View.VISIBLE);
                        tvHeartRateValue.setVisibility(View.GONE);
                        lastHeartRateTime.setText(getString(R.string.health_latestHeartRate));
                    } else {
                        ivIconHeartRate.setVisibility(View.GONE);
                        tvHeartRateValue.setVisibility(View.VISIBLE);
                        tvHeartRateValue.setText(String.valueOf(heartRate.getHeartRate()));
                        String time = getString(R.string.health_latestHeartRate) + ":" + DateUtils.formatDate(heartRate.getDate());
                        lastHeartRateTime.setText(time);
                    }
                    break;
                case 1002:
                    // Values are read by key and cast to the types refreshData's maps are expected
                    // to hold; a missing HEALTH_MAX or HEALTH_MIN would fail on unboxing, and
                    // since this runs on the main thread that exception is not caught.
                    HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                    List<Integer> dataList = (List<Integer>) data.get("HEALTH_LIST");
                    String min = "";
                    String max = "";
                    // With no list the card is left as it was, so the no-data layout keeps
                    // whatever visibility it already had.
                    if (dataList == null) {
                        return;
                    }
                    dailyHeartRateNoData.setVisibility(View.GONE);
                    int maxHeartRate = (int) data.get("HEALTH_MAX");
                    int minHeartRate = (int) data.get("HEALTH_MIN");
                    min = (String) data.get(Constants.healthStart);
                    max = (String) data.get(Constants.healthEnd);
                    List<String> refreshTime = (List<String>) data.get(Constants.healthListDate);
                    // One chart point per list entry; start and end labels plus the per-point time
                    // list come from the same map.
                    dailyHeartRateView.setData(dataList, maxHeartRate, minHeartRate, true, dataList.size(), min, max, refreshTime);
                    tvLowestHeartRate.setText(String.valueOf(minHeartRate));
                    tvHighestHeartRate.setText(String.valueOf(maxHeartRate));
                    break;
                case 1003:
                    HashMap<String, Object> data2 = (HashMap<String, Object>) msg.obj;
                    List<Integer> dataList2 = (List<Integer>) data2.get("HEALTH_LIST");
                    // An empty or missing list shows the no-data layout and also hides the
                    // "testing" label that syncDynamicBpm may have shown.
                    if (dataList2 == null || dataList2.size() == 0) {
                        dynamicHeartRateNoData.setVisibility(View.VISIBLE);
                        tvTesing.setVisibility(View.GONE);
                    } else {
                        dynamicHeartRateNoData.setVisibility(View.GONE);
                        int maxHeartRate2 = (int) data2.get("HEALTH_MAX");
                        int minHeartRate2 = (int) data2.get("HEALTH_MIN");
                        String startT = (String) data2.get(Constants.healthStart);
                        String endT = (String) data2.get(Constants.healthEnd);
                        Log.v("ABC_TEST", "startT =" + startT + " endT =" + endT);
                        dynamicHeartRateView.setData(dataList2, maxHeartRate2, minHeartRate2, true, dataList2.size(), startT, endT, null);
                    }
                    break;
                case 1004:
                case 1008:

                    // 1004 carries the stored latest reading from refreshData, and 1008 carries a
                    // fresh reading from a type-3 BloodSyncEvent that is not saved yet; both are
                    // drawn the same way.
                    Blood bloodPressure = (Blood) msg.obj;
                    if (bloodPressure == null) {
                        return;
                    }
                    // The value is split on the comma, with index 1 read as systolic and index 0
                    // as diastolic; for example "78,118" shows 118 over 78 and gives the normal
                    // level. A value without a comma leaves the card unchanged, and a non-numeric
                    // part makes parseInt throw.
                    if (bloodPressure.getValue().contains(",")) {
                        String[] datas1 = bloodPressure.getValue().split(",");
                        tvBloodPressureSbp.setText(datas1[1]);
                        tvBloodPressureDbp.setText(datas1[0]);
                        int sbp = Integer.parseInt(datas1[1]);
                        int dbd = Integer.parseInt(datas1[0]);
                        updateBloodPressureLevel(sbp, dbd);
                        bloodPressureNoData.setVisibility(View.GONE);
                    }
                    break;
                case 1005:
                    Blood bloodOxygen = (Blood) msg.obj;
                    // A reading is shown as its value with a percent sign; without one the icon
                    // comes back. In both cases the "measuring" label is hidden.
                    if (bloodOxygen != null) {
                        tvBloodOxygenValue.setVisibility(View.VISIBLE);
                        ivIconSpo2.setVisibility(View.GONE);
                        tvBloodOxygenValue.setText(bloodOxygen.getValue() + "%");
                        tvSpo2End.setVisibility(View.GONE);
                    } else {
                        tvBloodOxygenValue.setVisibility(View.GONE);
                        ivIconSpo2.setVisibility(View.VISIBLE);
                        tvSpo2End.setVisibility(View.GONE);
                    }
                    break;
                case 1006:
                    HashMap<String, Object> data3 = (HashMap<String, Object>) msg.obj;
                    List<Integer> dataList3 = (List<Integer>) data3.get("HEALTH_LIST");
                    // A null list shows the no-data layout; otherwise the chart gets one point per
                    // list entry.
                    if (dataList3 != null) {
                        dailyBloodOxygenNoData.setVisibility(View.GONE);
                        int max3 = (int) data3.get("HEALTH_MAX");
                        int min3 = (int) data3.get("HEALTH_MAX");
                        dailyBloodOxygenView.setData(dataList3, 100, 96, true, dataList3.size());
                    } else {
                        dailyBloodOxygenNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1007:
                    HashMap<String, Object> data1 = (HashMap<String, Object>) msg.obj;
                    List<Integer> sbpList = (List<Integer>) data1.get("HEALTH_LIST_SBP");
                    List<Integer> dbpList = (List<Integer>) data1.get("HEALTH_LIST_DBP");
                    // Both systolic and diastolic lists must be present; otherwise the card keeps
                    // its current state, including its no-data layout.
                    if (sbpList != null && dbpList != null) {
                        dailyBloodPressureNoData.setVisibility(View.GONE);
                        int avgSbp = (int) data1.get("HEALTH_AVG_SBP");
                        int avgDbp = (int) data1.get("HEALTH_AVG_DBP");
                        int max2 = (int) data1.get("HEALTH_MAX");
                        int min2 = (int) data1.get("HEALTH_MIN");
                        dailyBloodPressureView.setData(sbpList, dbpList, max2, min2, false, sbpList.size());
                        tvAverageSbp.setText(String.valueOf(avgSbp));
                        tvAverageDbp.setText(String.valueOf(avgDbp));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before anything touches them, and the registration guard prevents a
        // second EventBus registration. healthRecorder and deviceFeatures must exist before
        // initLevelViews reads deviceFeatures and refreshData uses healthRecorder.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        ButterKnife.bind(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        healthRecorder = new HealthRecorder();
        deviceFeatures = new FirmwareVersionFormatter();
        initLevelViews();
        refreshData();
    }

    /**
     * Posted 20 seconds after a dynamic session starts. The first DynamicBpmEvent that arrives
     * during the session removes it and nothing posts it again, so it fires only when the device
     * sends no event at all in that window.
     */
    Runnable dynamicTimeout = new Runnable() {
        @Override
        public void run() {
            if (dynamicMonitoring) {
                // DEVICE_028 gets a message that also mentions missing dynamic support; all other
                // device types get the plain no-watch message.
                if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_028) {
                    showTipDialog(getString(R.string.heartRate_dialogContentNoWatchOrNoDynamic));
                } else {
                    showTipDialog(getString(R.string.heartRate_dialogContentNoWatch));
                }
                // Ends the session flags and the device measurement; the readings gathered so far
                // are not saved on this path.
                healthRecorder.stopMeasure();
                dynamicMonitoring = false;
                measureMode = 0;
                measuring = false;
                btnDynamicHeartMonitor.setText(getString(R.string.health_monitor));
                refreshData();
            }
        }
    };

    /**
     * Posted 12 seconds after a heart-rate sync request; SyncProgressEvent normally removes it
     * first. If it does fire, it brings back the number view and reloads the stored values.
     */
    Runnable heartRateTimeout = new Runnable() {
        @Override
        public void run() {
            tvHeartRateValue.setVisibility(View.VISIBLE);
            ivIconHeartRate.setVisibility(View.GONE);
            refreshData();
        }
    };

    /**
     * Posted 60 seconds after a blood pressure or blood oxygen measurement starts and removed when
     * that measurement stops. It stops whichever mode is active, reloads the data and shows a tip
     * toast.
     */
    Runnable measureTimeout = new Runnable() {
        @Override
        public void run() {
            if (measureMode == 2) {
                measureBloodOxygen(false);
            } else if (measureMode == 1) {
                refreshData();
                measureBloodPressure(false);
            } else {
                Log.d("fitapp1", "run: ");
            }
            refreshData();
            Toast.makeText(HealthActivity.this, getString(R.string.blood_tip), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs 5 seconds after the latest type-3 BloodSyncEvent. Because each event removes and
     * reposts it, only the last reading of a burst is stored; for example, events at 0 s and 3 s
     * lead to a single save of the second reading at 8 s.
     */
    Runnable saveBloodPressure = new Runnable() {
        @Override
        public void run() {
            if (pendingBloodPressure != null) {
                HealthDbManager.getInstance().saveBlood(pendingBloodPressure);
                pendingBloodPressure = null;
                refreshData();
            }
            measureBloodPressure(false);
        }
    };

    @Override
    protected void onDestroy() {
        // All four runnables are removed so none runs against the destroyed activity. A reading
        // still waiting for its 5-second delayed save is stored here so it is not lost.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        uiHandler.removeCallbacks(dynamicTimeout);
        uiHandler.removeCallbacks(heartRateTimeout);
        uiHandler.removeCallbacks(measureTimeout);
        uiHandler.removeCallbacks(saveBloodPressure);
        healthRecorder.stopMeasure();
        if (pendingBloodPressure != null) {
            HealthDbManager.getInstance().saveBlood(pendingBloodPressure);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleExit, so it is blocked while a measurement is running.
        handleExit();
    }

    @OnClick({R.id.heart_rate_back, R.id.btn_heart_rate, R.id.btn_dynamic_heart_monitor, R.id.tv_heart_rate_history, R.id.btn_blood_pressure, R.id.blood_oxygen_btn_layout, R.id.iv_heart_rate, R.id.iv_daily_heart_rate, R.id.iv_dynamic_heart_rate, R.id.iv_blood_pressure, R.id.iv_daily_blood_pressure, R.id.iv_blood_oxygen, R.id.iv_daily_blood_oxygen, R.id.tv_daily_heart_rate_history, R.id.tv_daily_blood_pressure_history, R.id.tv_blood_pressure_history, R.id.tv_blood_oxygen_history, R.id.tv_daily_blood_oxygen_history, R.id.tv_dynamic_heart_rate_history})
    public void onViewClicked(View view) {
        // Navigation cases only start an activity when DateUtils.isFastClick, given 1000 ms for
        // history screens and 500 ms for knowledge screens, returns true; this guards against
        // repeated taps opening duplicate screens.
        switch (view.getId()) {
            case R.id.tv_heart_rate_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, HeartRateHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.heart_rate_back:
                handleExit();
                break;
            case R.id.btn_heart_rate:
                heartRateToggled = !heartRateToggled;

                if (heartRateToggled) {
                    // The result comes back as SyncProgressEvent, which cancels heartRateTimeout.
                    // Until then the card hides both the value and the icon and shows the
                    // "measuring" label.
                    DeviceSyncManager.getInstance().syncData(false);
                    uiHandler.postDelayed(heartRateTimeout, 12000);
                    tvHeartRateValue.setVisibility(View.GONE);
                    ivIconHeartRate.setVisibility(View.GONE);
                    tvHeartRateEnd.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.btn_dynamic_heart_monitor:
                // When the device is not connected, a running session is stopped through
                // stopDynamicMonitor (saved if it has at least 10 readings) and no new session
                // starts.
                if (!isDeviceConnected()) {
                    if (dynamicMonitoring == true) {
                        stopDynamicMonitor();
                    }
                    Toast.makeText(HealthActivity.this, getString(R.string.mainPage_noConncet), Toast.LENGTH_LONG).show();
                    return;
                }
                // checkCanMeasure(3) fails, with its own toast, while a blood pressure or blood
                // oxygen measurement holds measureMode.
                if (checkCanMeasure(3)) {
                    if (dynamicMonitoring == false) {
                        tvTesing.setVisibility(View.VISIBLE);
                        dynamicMonitoring = true;
                        measuring = true;
                        measureMode = 3;
                        // Starts a session from a clean state: earlier readings, the min/max
                        // markers and the chart are all cleared before the device measurement
                        // begins and the 20-second dynamicTimeout is posted.
                        bpmList.clear();
                        maxBpm = 0;
                        minBpm = 0;
                        dynamicHeartRateView.setData(bpmList, 0, 0, false);
                        btnDynamicHeartMonitor.setText(getString(R.string.health_end));
                        dynamicHeartRateNoData.setVisibility(View.GONE);
                        healthRecorder.startMeasure();
                        // 超时
                        uiHandler.postDelayed(dynamicTimeout, 2000 * 10);
                    } else { // 停止监测
                        // A second tap asks for confirmation. Confirm stops and saves through
                        // stopDynamicMonitor, while the dialog's cancel button runs resetOnCancel,
                        // which discards the readings.
                        Log.d("fitapp_heartrate", "open is true");
                        showConfirmDialog(getString(R.string.heartRate_dialogContentOffAndSave), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (normalDialog != null) {
                                    normalDialog.dismiss();
                                }
                                tvTesing.setVisibility(View.GONE);
                                stopDynamicMonitor();
                            }
                        });
                    }
                }
                break;

            case R.id.btn_blood_pressure:
                if (!isDeviceConnected()) {
                    Toast.makeText(HealthActivity.this, getString(R.string.mainPage_noConncet), Toast.LENGTH_LONG).show();
                    return;
                }
                if (checkCanMeasure(1)) {
                    // Tapping again while a blood pressure measurement runs passes
                    // checkCanMeasure(1) and starts it again, posting another 60-second timeout.
                    if (dynamicMonitoring == false) {
                        measureBloodPressure(true);
                    }
                }
                break;
            case R.id.blood_oxygen_btn_layout:
                if (!isDeviceConnected()) {
                    Toast.makeText(HealthActivity.this, getString(R.string.mainPage_noConncet), Toast.LENGTH_LONG).show();
                    return;
                }
                if (checkCanMeasure(2)) {
                    if (dynamicMonitoring == false) {
                        measureBloodOxygen(true);
                    }
                } else {
                    Toast.makeText(HealthActivity.this, getString(R.string.health_canNotSameTime), Toast.LENGTH_LONG).show();
                }
                break;
            // 跳转到科普界面
            case R.id.iv_heart_rate:
            case R.id.iv_daily_heart_rate:
            case R.id.iv_dynamic_heart_rate:
                // All three heart-rate info icons open the same knowledge screen.
                if (DateUtils.isFastClick(500L)) {
                    Intent intHeartRate = new Intent(HealthActivity.this, HeartRateKnowledgeActivity.class);
                    startActivity(intHeartRate);
                }
                break;
            case R.id.tv_blood_pressure_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, BloodPressureHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_daily_heart_rate_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, DailyHeartRateHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_daily_blood_pressure_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, DailyBloodPressureHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_blood_oxygen_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, BloodOxygenHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_daily_blood_oxygen_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, DailyBloodOxygenHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_dynamic_heart_rate_history:
                if (DateUtils.isFastClick(1000L)) {
                    Intent intent = new Intent(HealthActivity.this, DynamicHeartRateHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_blood_pressure:
            case R.id.iv_daily_blood_pressure:
                if (DateUtils.isFastClick(500L)) {
                    Intent intBloodPressure = new Intent(HealthActivity.this, BloodPressureKnowledgeActivity.class);
                    startActivity(intBloodPressure);
                }
                break;
            case R.id.iv_blood_oxygen:
            case R.id.iv_daily_blood_oxygen:
                if (DateUtils.isFastClick(500L)) {
                    Intent intBloodOxygen = new Intent(HealthActivity.this, BloodOxygenKnowledgeActivity.class);
                    startActivity(intBloodOxygen);
                }
                break;
        }
    }

    //查询心率结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDataProgress(SyncProgressEvent event) {
        // Any sync progress event counts as the answer to the heart-rate request, so the 12-second
        // timeout is cancelled. The post defers the view update and reload until after the current
        // main-thread message.
        uiHandler.removeCallbacks(heartRateTimeout);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                tvHeartRateValue.setVisibility(View.VISIBLE);
                refreshData();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SyncBlood(BloodSyncEvent bloodSyncEvent) {
        // Type 2 ends a blood oxygen measurement, type 1 reloads and ends a blood pressure
        // measurement, and type 3 carries a new blood pressure reading; any other type is ignored.
        if (bloodSyncEvent.getType() == 2) { // 血氧
            try {
                measureBloodOxygen(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (bloodSyncEvent.getType() == 1) { // 血压
            try {
                refreshData();
                measureBloodPressure(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (bloodSyncEvent.getType() == 3) { // 血压
            Blood bp = bloodSyncEvent.getBlood();
            if (bp == null) {
                return;
            }
            // The reading is shown at once through 1008 but stored only by saveBloodPressure 5
            // seconds later, or by onDestroy if the activity goes away first.
            pendingBloodPressure = bp;
            sendMessage(1008, bp, uiHandler);
            uiHandler.removeCallbacks(saveBloodPressure);
            uiHandler.postDelayed(saveBloodPressure, 1000 * 5);
            bloodPressureNoData.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDynamicBpm(DynamicBpmEvent dynamicBpmEvent) {
        // Events that arrive outside a session only show the "testing" label.
        if (dynamicMonitoring) {
            // The first event of a session, even one with bpm 0, cancels the no-device timeout.
            uiHandler.removeCallbacks(dynamicTimeout);
            int bpm = dynamicBpmEvent.getBpm();
            // A bpm of 0 is skipped entirely, so it never enters bpmList or the min/max range.
            if (bpm != 0) {
                Log.d("fitapp_heartrate", "bpm is not 0 =" + bpmList.size());
                updateDynamicBpmRange(bpm);
                // The first stored reading fixes the session start time; from the second reading
                // on, the "testing" label is hidden.
                if (bpmList.size() == 0) {
                    Log.d("fitapp_heartrate", "bmp list is empty");
                    measureStartTime = System.currentTimeMillis();
                } else {
                    Log.v("ABC_TEST", "measureStart_5");
                    tvTesing.setVisibility(View.GONE);
                }
                dynamicHeartRateNoData.setVisibility(View.GONE);
                bpmList.add(bpm);
                // Both chart labels use HH:mm; a session whose first reading came at 10:05 and
                // whose latest came at 10:07 shows 10:05 to 10:07.
                String startT = DateUtils.formatTime(measureStartTime, "HH:mm");
                String endT = DateUtils.formatTime(System.currentTimeMillis(), "HH:mm");
                // detailed
                Log.d("fitapp_heartrate", "type == detailed");
                dynamicHeartRateView.setData(bpmList, maxBpm, minBpm, true, bpmList.size(), startT, endT, null);
            }
        } else {
            Log.v("ABC_TEST", "measureStart_4");
            tvTesing.setVisibility(View.VISIBLE);
        }
    }

    private void initLevelViews() {
        // Both level indicators start at index 0 with the matching color until real data arrives.
        dynamicHeartRateLevelView.setIndex(0);
        setLevelColor(dynamicHeartRateLevelText, 0);

        setLevelColor(bloodPressureLevelText, 0);
        bloodPressureLevelView.setIndex(0);

        // The dynamic chart reports a heart-rate value back through this callback, and the level
        // text and indicator follow that value instead of the raw event stream.
        dynamicHeartRateView.setOnDataChange(new HealthHeartRateChart.OnDataChangeListener() {
            @Override
            public void onDataChange(int heartRate) {
                updateHeartRateLevel(heartRate);
            }
        });

        // Update layout based on features
        updateLayoutVisibility();
        tvTesing.setVisibility(View.GONE);
    }

    /**
     * Starting sets mode 2, shows the "measuring" label, posts the 60-second measureTimeout and
     * asks the device for an oxygen measurement. Stopping undoes all of that and reloads the
     * stored values. Exceptions are only printed, so a failure partway leaves the state it had
     * reached.
     */
    private void measureBloodOxygen(boolean start) {
        try {
            if (start) {
                measuring = true;
                measureMode = 2;
                ivIconSpo2.setVisibility(View.GONE);
                tvBloodOxygenValue.setVisibility(View.GONE);
                tvSpo2End.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(measureTimeout, 60 * 1000);
                healthRecorder.startMeasure(WristbandManager.HEALTHY_TYPE_OXYGEN);
            } else {
                measuring = false;
                measureMode = 0;
                uiHandler.removeCallbacks(measureTimeout);
                healthRecorder.stopMeasure();
                tvSpo2End.setVisibility(View.GONE);
                refreshData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Five bands by upper bound: below 97 is level 0, 97 to 134 is level 1, 135 to 154 is level 2,
     * 155 to 173 is level 3, and 174 or more is level 4; for example 140 gives level 2.
     */
    private void updateHeartRateLevel(int heartRate) {
        int level;
        if (heartRate < 97) {
            level = 0;
            dynamicHeartRateLevelText.setText(getString(R.string.knowledge_resting));
        } else if (heartRate < 135) {
            level = 1;
            dynamicHeartRateLevelText.setText(getString(R.string.knowledge_fatBurning));
        } else if (heartRate < 155) {
            level = 2;
            dynamicHeartRateLevelText.setText(getString(R.string.knowledge_cardiopulmonaryAugmentation));
        } else if (heartRate < 174) {
            level = 3;
            dynamicHeartRateLevelText.setText(getString(R.string.knowledge_enduranceStrengthens));
        } else {
            level = 4;
            dynamicHeartRateLevelText.setText(getString(R.string.knowledge_anaerobicLimit));
        }
        dynamicHeartRateLevelView.setIndex(level);
        setLevelColor(dynamicHeartRateLevelText, level);
    }

    /**
     * The order of the checks matters: low pressure is tested first, normal needs both values
     * below their limits, and each higher stage needs only one value below its limit. For example,
     * 150 over 85 is neither low nor normal, fails sbp < 140, but passes dbp < 90, so it gives
     * level 2. Low pressure uses level 1 and normal uses level 0, so the colors are not in
     * severity order.
     */
    private void updateBloodPressureLevel(int sbp, int dbp) {
        int level;
        if (sbp < 90 || dbp < 60) {
            level = 1;
            bloodPressureLevelText.setText(getString(R.string.knowledge_hypotension));
        } else if (sbp < 120 && dbp < 80) {
            level = 0;
            bloodPressureLevelText.setText(getString(R.string.knowledge_normalBloodPressure));
        } else if (sbp < 140 || dbp < 90) {
            level = 2;
            bloodPressureLevelText.setText(getString(R.string.knowledge_hypertensionStage));
        } else if (sbp < 160 || dbp < 100) {
            level = 3;
            bloodPressureLevelText.setText(getString(R.string.knowledge_primaryHypertension));
        } else {
            level = 4;
            bloodPressureLevelText.setText(getString(R.string.knowledge_secondaryHypertension));
        }
        setLevelColor(bloodPressureLevelText, level);
        bloodPressureLevelView.setIndex(level);
    }

    /**
     * Levels 0 to 3 map to the first four colors, and any other value, negatives included, falls
     * through to the fifth.
     */
    private void setLevelColor(TextView statusText, int level) {
        int color;
        switch (level) {
            case 0:
                color = R.color.health_heart_level1;
                break;
            case 1:
                color = R.color.health_heart_level2;
                break;
            case 2:
                color = R.color.health_heart_level3;
                break;
            case 3:
                color = R.color.health_heart_level4;
                break;
            default:
                color = R.color.health_heart_level5;
                break;
        }
        statusText.setTextColor(getResources().getColor(color));
    }

    /**
     * Each call starts a new thread, so calls made close together can run at the same time; their
     * messages are still applied one by one on the main thread. Only 1001 is sent when its result
     * is null. For the other sections a null result sends nothing, and those cards keep what they
     * already show.
     */
    private void refreshData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Latest HeartRate
                HeartRate heartRate = HealthDbManager.getInstance().loadLatestHeartRate();
                sendMessage(1001, heartRate, uiHandler);
                // Daily HeartRate
                HashMap<String, Object> data = healthRecorder.getDailyHeartRateData(DateUtils.getToday());
                if (data != null) {
                    sendMessage(1002, data, uiHandler);
                }
                // Dynamic HR
                HashMap<String, Object> dataDymanic = healthRecorder.getDynamicHeartRateData();
                if (dataDymanic != null) {
                    sendMessage(1003, dataDymanic, uiHandler);
                }
                // Latest BloodPressure
                Blood bp = HealthDbManager.getInstance().loadLatestBloodPressure();
                if (bp != null) {
                    sendMessage(1004, bp, uiHandler);
                }
                // Latest BloodOxygen
                Blood bo = HealthDbManager.getInstance().loadLatestBloodOxygen();
                if (bo != null) {
                    sendMessage(1005, bo, uiHandler);
                }
                // Daily BP
                HashMap<String, Object> dataBP = healthRecorder.getDailyBloodPressureData(DateUtils.getToday());
                if (dataBP != null) {
                    sendMessage(1007, dataBP, uiHandler);
                }
                HashMap<String, Object> dataBO = healthRecorder.getDailyBloodOxygenData(DateUtils.getToday());
                // Daily BO
                if (dataBO != null) {
                    sendMessage(1006, dataBO, uiHandler);
                }
            }
        });
        thread.start();

    }

    /**
     * Each section is shown only when its feature is supported; the daily blood pressure and daily
     * blood oxygen sections are also shown when the matching extra support check passes.
     */
    private void updateLayoutVisibility() {
        heartRateLayout.setVisibility(deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_HEART_RATE) ? View.VISIBLE : View.GONE);
        dailyHeartRateLayout.setVisibility(deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_DAILY_HEART_RATE) ? View.VISIBLE : View.GONE);
        dynamicHeartRateLayout.setVisibility(deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_DYNAMIC_HEART_RATE) ? View.VISIBLE : View.GONE);
        bloodPressureLayout.setVisibility(deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_BLOOD_PRESSURE) ? View.VISIBLE : View.GONE);
        dailyBloodPressureLayout.setVisibility(
                (deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_DAILY_BLOOD_PRESSURE) || deviceFeatures.supportsExtraBloodPressure()) ? View.VISIBLE : View.GONE);
        bloodOxygenLayout.setVisibility(deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_BLOOD_OXYGEN) ? View.VISIBLE : View.GONE);
        dailyBloodOxygenLayout.setVisibility(
                (deviceFeatures.isSupported(FirmwareVersionFormatter.FEATURE_DAILY_BLOOD_OXYGEN) || deviceFeatures.supportsExtraBloodOxygen()) ? View.VISIBLE : View.GONE);
    }

    private void showTipDialog(String msg) {
        if (tipDialog == null) {
            tipDialog = new LoadingDialog(HealthActivity.this);
        }
        tipDialog.setMessage(msg);
        tipDialog.show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its cancel button hides the "testing"
     * label, discards the session through resetOnCancel and then dismisses. Errors while building
     * or showing it are only logged.
     */
    private void showConfirmDialog(String prompt, View.OnClickListener listener) {
        try {
            CommonDialog.CommonDialogBuilder commonDialog = new CommonDialog.CommonDialogBuilder(HealthActivity.this);
            if (normalDialog == null) {
                normalDialog = commonDialog.setStyle(R.style.Dialog)
                        .setHeight(R.dimen.common_dialog_height)
                        .setWidth(R.dimen.common_dialog_width)
                        .setCancelable(false)
                        .setLayout(R.layout.commondialog)
                        .setText(R.id.tv_tipMessageMain, prompt)
                        .setText(R.id.tv_confirm, getString(R.string.commonUI_yes))
                        .setText(R.id.tv_cancel, getString(R.string.commonUI_no))
                        .setOnClickListener(R.id.rlay_confirm, listener)
                        .setOnClickListener(R.id.rlay_cancel,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("fitapp0527", "normal dialog click no");
                                        tvTesing.setVisibility(View.GONE);
                                        resetOnCancel();
                                        Log.d("fitapp0527", "normal dialog is null or not:\t" + (normalDialog == null));
                                        normalDialog.dismiss();
                                        Log.d("fitapp0527", "normal dialog dismiss ok ? :\t" + (normalDialog == null));
                                    }
                                })
                        .build();
                Log.d("fitapp0527", "normal dialog show");
            }
            normalDialog.show();
        } catch (Exception ex) {
            Log.d("fitapp0527", "normal dialog exception :\t" + ex.toString());
        }
    }

    /**
     * Ends the session without saving any readings, unlike stopDynamicMonitor, and also stops the
     * device measurement.
     */
    private void resetOnCancel() {
        bpmList.clear();
        measureStartTime = 0;
        dynamicMonitoring = false;
        measureMode = 0;
        measuring = false;
        btnDynamicHeartMonitor.setText(getString(R.string.health_monitor));
        healthRecorder.stopMeasure();
        if (finishAfterSave) {
            finish();
        } else {
            refreshData();
        }
    }

    /**
     * Ending the session saves the readings as one batch stamped with measureStartTime only when
     * there are at least 10 of them; with 9 readings, for example, nothing is stored and a tip
     * explains the minimum. The data is reloaded in both cases.
     */
    private void stopDynamicMonitor() {
        dynamicMonitoring = false;
        measureMode = 0;
        measuring = false;
        btnDynamicHeartMonitor.setText(getString(R.string.health_monitor));
        healthRecorder.stopMeasure();
        if (bpmList.size() >= 10) {
            HealthDbManager.getInstance().saveHeartRateBatch(bpmList, measureStartTime);
            dynamicHeartRateView.setData(bpmList, 0, 0, false);
            bpmList.clear();
            measureStartTime = 0;
        } else {
            bpmList.clear();
            showTipDialog(getString(R.string.heartRate_NumberLimit));
        }
        refreshData();
    }

    /**
     * Zero marks an unset limit, and callers never pass 0, so the first reading sets both limits;
     * the readings 72, 80 and 68 give a max of 80 and a min of 68.
     */
    private void updateDynamicBpmRange(int bpm) {

        if (maxBpm == 0 || bpm > maxBpm) {
            maxBpm = bpm;
        }
        if (minBpm == 0 || bpm < minBpm) {
            minBpm = bpm;
        }
    }

    /**
     * Mirrors measureBloodOxygen but uses the button text instead of a label. Stopping does not
     * reload the data, so callers that need fresh values call refreshData themselves.
     */
    private void measureBloodPressure(boolean start) {
        try {
            if (start) {
                measuring = true;
                measureMode = 1;
                btnBloodPressure.setText(getString(R.string.health_monitoring));
                uiHandler.postDelayed(measureTimeout, 60 * 1000);
                healthRecorder.startMeasure(WristbandManager.HEALTHY_TYPE_BLOOD_PRESSURE);
            } else {
                measuring = false;
                measureMode = 0;
                uiHandler.removeCallbacks(measureTimeout);
                healthRecorder.stopMeasure();
                btnBloodPressure.setText(getString(R.string.health_monitor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks the BLE manager singleton for its current connection state on each call; nothing is
     * cached here.
     */
    boolean isDeviceConnected() {
        return WearableBleManager.getInstance().isConnected();
    }

    /**
     * A request is allowed when nothing is running or when the same kind is already running; for
     * example, with measureMode 1, a request for 2 is refused and a toast is shown.
     */
    private boolean checkCanMeasure(int measure) {
        if (measureMode != 0 && measureMode != measure) {
            Toast.makeText(HealthActivity.this, getString(R.string.health_canNotSameTime), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * While a measurement runs, the user gets a tip instead of leaving; the activity finishes only
     * when measuring is false.
     */
    void handleExit() {
        if (measuring) {
            showTipDialog(getString(R.string.health_exitTips));
            return;
        }
        finish();
    }
}
