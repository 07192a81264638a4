/*
 * Coordinates data sync with a bound wristband by choosing a per-model WristbandCommands handler,
 * sending requests through it and parsing the text replies that arrive as intent byte extras.
 * Replies are queued on one worker thread and routed by their comma-separated fields (GET, RET,
 * SET, SEND) to the handler, to other managers or to EventBus. Each sync resets SyncProgress:
 * PedometerCommands raises its total as requests go out, and each parsed GET reply raises its
 * finished count, so a 100% event is posted once the two meet. A full sync also arms an 8-second
 * disconnect timeout, which any parsed reply cancels.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.action.CommandDispatcher;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionManager;
import com.dorlebex.hitfitpro.bluetooth.manager.PhoneFinder;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.ConnectDataEvent;
import com.dorlebex.hitfitpro.common.event.DeviceDataEvent;
import com.dorlebex.hitfitpro.common.event.NoDisturbResultEvent;
import com.dorlebex.hitfitpro.common.event.RestartEvent;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.AppInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.heartrate.HeartSyncEvent;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.dorlebex.hitfitpro.media.remotecamera.RemoteCameraManager;
import com.dorlebex.hitfitpro.test.ResponseEvent;
import com.dorlebex.hitfitpro.weather.WeatherManager;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.mediatek.wearable.DeviceNameListener;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;

import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DeviceSyncManager {
    private static DeviceSyncManager instance;
    /**
     * Time of the last sync accepted by the 6-second debounce in syncData. It starts at zero, so
     * the first call goes through.
     */
    long lastSyncTime;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance, and the disconnect timeout runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Set true only by the exact reply ending "1 1 1 FF" and false only by the one ending "1 2 1
     * FF". Any other reply leaves it unchanged.
     */
    boolean msControlActive;
    /**
     * One worker thread parses the replies in the order they arrived, so the device info (GET 0)
     * is stored before the data replies that need the bound address and the sleep window.
     */
    private Executor responseExecutor = Executors.newSingleThreadExecutor();  // 响应队列
    /**
     * Static, so one handler is shared by every use of this class. refreshDeviceHandler replaces
     * it when the bound model needs another class.
     */
    private static WristbandCommands deviceHandler;                     // 设备回调
    private SyncProgress syncProgress = new SyncProgress();             // 追踪当前数据发送进度

    /**
     * Disconnects the device if no reply with data has been parsed within 8 seconds of syncAllData
     * arming it.
     */
    Runnable syncTimeoutTask = new Runnable() {
        @Override
        public void run() {
            WearableBleManager.getInstance().disconnectDevice();
        }
    };

    /**
     * Chooses the handler for the model bound at first use. Call refreshDeviceHandler again after
     * a different model is bound.
     */
    private DeviceSyncManager() {
        refreshDeviceHandler();
    }

    public static DeviceSyncManager getInstance() {
        if (instance == null) {
            instance = new DeviceSyncManager();
        }
        return instance;
    }

    public SyncProgress getSyncProgress() {
        return syncProgress;
    }

    /**
     * Refresh the deviceHandler according to the currently binded device
     */
    public void refreshDeviceHandler() {
        DeviceType type = BindingInfo.getInstance().getDeviceType();
        Log.d("yht_bt", "current device type enum is " + type + ".");
        // Each branch keeps the current handler if it already has the needed class, so repeated
        // refreshes keep its state. For example, moving from a 019 to a 028 replaces a
        // SilentSyncListener with a BluetoothEventForwarder.
        if (type == DeviceType.DEVICE_018S) {
            if (deviceHandler == null || !(deviceHandler instanceof SilentDeviceListener)) {
                deviceHandler = new SilentDeviceListener();
            }
        } else if (type == DeviceType.DEVICE_019 || type == DeviceType.DEVICE_019_PRO) {
            if (deviceHandler == null || !(deviceHandler instanceof SilentSyncListener)) {
                deviceHandler = new SilentSyncListener();
            }
        } else if (type == DeviceType.DEVICE_028 || type == DeviceType.DEVICE_028P || type == DeviceType.DEVICE_G703) {
            if (deviceHandler == null || !(deviceHandler instanceof BluetoothEventForwarder)) {
                deviceHandler = new BluetoothEventForwarder();
            }
        } else if (type == DeviceType.DEVICE_027) {
            if (deviceHandler == null || !(deviceHandler instanceof SilentSettingsListener)) {
                deviceHandler = new SilentSettingsListener();
            }
        } else if (type == DeviceType.DEVICE_026P) {
            if (deviceHandler == null || !(deviceHandler instanceof WristbandSettingsSync)) {
                deviceHandler = new WristbandSettingsSync();
            }
        } else {
            // Unlisted models get a BluetoothEventForwarder only when no handler exists yet; an
            // existing handler of any class is kept.
            if (deviceHandler == null) {
                deviceHandler = new BluetoothEventForwarder();
            }
        }
    }

    public WristbandCommands getDeviceHandler() {
        return deviceHandler;
    }

    /**
     * Maps a GET number to the matching request on the current handler. Any number not listed,
     * such as 13, does nothing.
     */
    public void dispatchCommand(int type) {
        switch (type) {
            case 0:             // GET 0
                getDeviceHandler().requestDeviceInfo();
                break;
            case 17:            // GET 17
                getDeviceHandler().requestSportInfo();
                break;
            case 50:            // GET 50
                getDeviceHandler().requestSwimInfo();
                break;
            case 51:            // GET 51
                getDeviceHandler().requestSwimData();
                break;
            case 10:            // GET 10
                getDeviceHandler().requestDailySteps();
                break;
            case 11:            // GET 11
                getDeviceHandler().requestStepSegments();
                break;
            case 12:            // GET 12
                getDeviceHandler().requestDailySleeps();
                break;
            case 13:            // GET 13
                getDeviceHandler().requestSleepSegments();
                break;
            case 14:            // GET 14
                getDeviceHandler().requestHeartRateRecords();
                break;
            case 18:            // GET 18
                getDeviceHandler().requestSportData();
                break;
            case 19:            // GET 19
                getDeviceHandler().requestHeartbeat();
                break;
        }
    }

    /**
     * Handle incoming data (response)
     */
    public void handleResponse(final Intent intent) {
        Log.d("yht_bt_0311", "handle response");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                parseResponse(intent);
            }
        };
        // Returns at once; the intent is parsed later on the worker thread.
        responseExecutor.execute(runnable);
    }

    /**
     * Parse incoming data (response)
     */
    public void parseResponse(Intent intent) {
        Log.d("yht_bt_0311", "parse data");
        // An intent without EXTRA_DATA is dropped before the timeout is cancelled, so it does not
        // count as a reply.
        byte[] data = intent.getByteArrayExtra("EXTRA_DATA");
        if (data == null) {
            return;
        }
        // Decoded with the platform default charset.
        String dataStr = new String(data);
        Log.d("yht_bt", "Data response from device\t" + dataStr);

        // Every reply with data is echoed to EventBus as a ResponseEvent before it is routed,
        // whatever its command.
        ResponseEvent event = new ResponseEvent();
        event.setData(dataStr);
        EventBus.getDefault().post(event);

        dataStr.contains("onekeysos mtk_onekeysos 0 14");

        if (dataStr.equals("mtk_msctrl msctrl_apk 0 1 1 1 FF")) {
            msControlActive = true;
        }
        if (dataStr.equals("mtk_msctrl msctrl_apk 0 1 2 1 FF")) {
            msControlActive = false;
        }

        // 取第5段起的内容,按逗号拆分
        String[] data_sub_all = null;
        String data_sub = "";
        if (!dataStr.isEmpty()) {
            String[] data_vso = dataStr.split(" ");
            // Only a reply with at least five space-separated tokens yields fields. Tokens from
            // the fifth on are rejoined with single spaces and split on commas, so "h1 h2 h3 h4
            // GET,19,72" gives data_sub "GET,19,72" and the fields GET, 19 and 72. A shorter reply
            // leaves data_sub empty, which gives the single field "" and matches no case below.
            if (data_vso.length >= 5) {
                for (int i = 4; i < data_vso.length; i++) {
                    data_sub += data_vso[i] + " ";
                }
                data_sub = data_sub.substring(0, data_sub.length() - 1);
            }
            data_sub_all = data_sub.split(",");
        }


        // Cancelled for every reply with data, even one that matches no command below.
        cancelTimeout();

        // Only an empty reply leaves this null, and the timeout has already been cancelled by
        // then.
        if (data_sub_all == null) {
            return;
        }

        // RET and SET have no break, so a RET reply is also checked by the SET and SEND switches,
        // and a SET reply by SEND. For example, "SET,12,80" matches nothing under SET and then
        // posts a rate of 80 under SEND.
        switch (data_sub_all[0]) {
            case "GET":
                // Field 1 picks the data type. Types 11, 13, 18 and 51 get the whole comma string
                // data_sub, while the others get the split fields.
                switch (fieldAt(data_sub_all, 1)) {
                    case "0":
                        getDeviceHandler().handleDeviceInfo(data_sub_all);
                        break;
                    case "10":
                        getDeviceHandler().handleDailySteps(data_sub_all);
                        break;
                    case "11":
                        getDeviceHandler().handleStepSegments(data_sub);
                        break;
                    case "12":
                        getDeviceHandler().handleSleepSummary(data_sub_all);
                        break;
                    case "13":
                        getDeviceHandler().handleSleepSegments(data_sub);
                        break;
                    case "14":
                        getDeviceHandler().handleHeartRateRecords(data_sub_all);
                        // Heart rate records also go to EventBus subscribers after the handler has
                        // processed them.
                        EventBus.getDefault().post(new HeartSyncEvent(data_sub_all));
                        break;
                    case "17":
                        getDeviceHandler().handleSportInfo(data_sub_all);
                        break;
                    case "18":
                        getDeviceHandler().handleSportPacket(data_sub);
                        break;
                    case "19":
                        // Field 2 holds the value. A reply "GET,19" with no value is skipped, but
                        // it still counts as consumed below.
                        if (data_sub_all.length > 2) {
                            getDeviceHandler().handleHeartbeat(data_sub_all[2]);
                        }
                        break;
                    case "50":
                        getDeviceHandler().handleSwimIndex(data_sub_all);
                        break;
                    case "51":
                        getDeviceHandler().handleSwimData(data_sub);
                        break;
                }
                // Runs after every GET reply, including numbers not listed above, so each one adds
                // exactly one to the finished count.
                getInstance().getSyncProgress().onItemConsumed();
                break;
            case "RET":
                for (int i = 0; i < data_sub_all.length; i++) {
                    Log.i("RemoteCamera", "" + data_sub_all[i]);
                }

                // RET replies are routed on field 2. For example, a reply whose field 2 is "36"
                // posts all of its fields as a DeviceDataEvent.
                switch (fieldAt(data_sub_all, 2)) {
                    case "31":
                    case "34":
                        getDeviceHandler().handleWatchFaceResult(data_sub_all);
                        break;
                    case "40":
                        ConnectionManager.getInstance().handleFindResponse();
                        break;
                    case "36":
                        EventBus.getDefault().post(new DeviceDataEvent(data_sub_all));
                        break;
                    case "50":
                        // Field 3 is the do-not-disturb flag. A missing or non-numeric value posts
                        // nothing.
                        if (data_sub_all.length > 3) {
                            try {
                                int dnd_flag = Integer.parseInt(data_sub_all[3]);
                                Log.d("yht_bt", "data[3]=" + data_sub_all[3] + "\t" + dnd_flag);
                                EventBus.getDefault().post(new NoDisturbResultEvent(dnd_flag));
                            } catch (NumberFormatException e) {
                                Log.w("yht_bt", "invalid data[3]=" + data_sub_all[3]);
                            }
                        }
                        break;
                }
                // RET 继续按 SET 处理
            case "SET":
                // Reached by SET replies and by RET replies falling through; field 1 picks the
                // setting.
                switch (fieldAt(data_sub_all, 1)) {
                    case "40":
                        // Only a three-field reply such as "SET,40,1" is passed to PhoneFinder.
                        // Replies with more or fewer fields are ignored.
                        if (data_sub_all.length == 3) {
                            PhoneFinder.getInstance().handleCommand(data_sub_all[2]);
                        }
                        break;
                    case "35":
                        // Field 2 is the "unit|temp" pair that DeviceSettingsParser stores. A
                        // missing field gives "", which it ignores.
                        DeviceSettingsParser.getInstance().saveSettingsFromResponse(fieldAt(data_sub_all, 2));
                        break;
                    case "14":
                        // 远程拍照
                        Log.e("远程拍照", "parseResponseData: ");
                        // The value is stored and echoed back as "RET,SET,14,<value>". A
                        // non-numeric value fails at parseInt, before either call, so it is only
                        // logged.
                        if (data_sub_all.length > 2) {
                            try {
                                RemoteCameraManager.getInstance().setValue(Integer.parseInt(data_sub_all[2]));
                                RemoteCameraManager.getInstance().sendCommand("RET,SET,14," + data_sub_all[2]);
                            } catch (NumberFormatException e) {
                                Log.w("yht_bt", "invalid remote camera value " + data_sub_all[2]);
                            }
                        }
                        break;
                }
                // SET 继续按 SEND 处理
            case "SEND":
                // Reached by SEND replies and by fall-through from SET and RET. For a "12" reply,
                // field 2 is the rate posted as a DynamicBpmEvent.
                switch (fieldAt(data_sub_all, 1)) {
                    case "12":
                        DeviceSettingsParser.getInstance().postRateEvent(fieldAt(data_sub_all, 2));
                        break;
                }
                break;
        }
    }

    /**
     * Returns "" for a missing index, so a short reply falls into no case instead of throwing.
     */
    private static String fieldAt(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    /**
     * Request data from the wristband
     */
    public void syncAllData() {
        // Progress is reset before any request goes out, so the totals raised by the requests
        // below start from zero.
        syncProgress.reset();
        restartServiceIfNeeded();
        Log.d("dorlebex1", "syncData: getControllers ");
        syncTimeFormat();
        // 设备信息 0
        dispatchCommand(0);
        // GET 0 goes first, followed by 10, 11, 12, 14, 17 and 19. Types 13, 18 and 51 are not
        // requested here.
        dispatchCommand(10);
        dispatchCommand(11);
        dispatchCommand(12);
        dispatchCommand(14);
        dispatchCommand(17);
        dispatchCommand(19);
        // Swim info (GET 50) is requested straight on the handler, which is the same call
        // dispatchCommand(50) makes.
        getInstance().getDeviceHandler().requestSwimInfo();     // 50
        // The profile, unit and weather pushes below go out after the data requests, all before
        // the timeout is armed.
        ConnectionManager.getInstance().refresh();
        // 用户信息
        syncUserProfile();
        // 单位转换
        syncBooleanSetting();
        // 天气
        WeatherManager.getInstance().uploadWeather();

        //更新主界面设备数据
        EventBus.getDefault().post(new ConnectDataEvent("ray"));

        // Armed only after every request has been sent, so the 8 seconds count from here.
        scheduleTimeout();
    }

    /**
     * A call within 6 seconds either side of the last accepted sync returns at once, with no DFU
     * start and no progress reset. Otherwise, mode 4 or 16 takes the WristbandConfig path and any
     * other mode runs the full command sync. When sync is true, a dial DFU is started first.
     */
    public void syncData(boolean sync) {
        //增加加时间判断,防止执行多次
        if (Math.abs(lastSyncTime - System.currentTimeMillis()) < 6000) return;

        if (sync) {
            DialDfuManager.getInstance().startDfu(null);
        }

        // Stamped after the DFU start, so only accepted calls move the debounce window.
        lastSyncTime = System.currentTimeMillis();
        syncProgress.reset();
        restartServiceIfNeeded();
        Log.d("dorlebex1", "syncData: getControllers " + WearableBleManager.getInstance().getMode());
        int mode = WearableBleManager.getInstance().getMode();
        if (mode == 4 || mode == 16) {
            applyWristbandConfig(sync);
        } else {
            syncAllData();
        }
    }

    /**
     * Posts a RestartEvent only when the wearable manager has no controllers while the service
     * named MainService is running.
     */
    private void restartServiceIfNeeded() {
        if (WearableManager.getInstance().getControllers().isEmpty()
                && AppInfo.isServiceRunning(HitFitApplication.getInstance(), "MainService")) {
            EventBus.getDefault().post(new RestartEvent("reStart"));
        }
    }

    /**
     * Request heart rate only
     */
    public void fetchDeviceState() {
        // Sends only GET 14 for heart rate records, without resetting progress or arming the
        // timeout.
        dispatchCommand(14);
    }

    /**
     * Has no effect when no timeout is pending.
     */
    public void cancelTimeout() {
        Log.d("dorlebex1", "removeRunnable: ");
        handler.removeCallbacks(syncTimeoutTask);
    }

    /**
     * removeCallbacks in cancelTimeout removes every pending post of this runnable, including
     * repeats from earlier syncs.
     */
    private void scheduleTimeout() {
        handler.postDelayed(syncTimeoutTask, 8000);
    }

    /**
     * 同步单位转换
     */
    public void syncBooleanSetting() {
        // Sends the stored unit flag, or false when it was never saved.
        boolean boolFt = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
        getDeviceHandler().setImperialUnit(boolFt);
    }

    /**
     * 同步用户资料
     */
    public void syncUserProfile() {
        // Any exception while loading or formatting is printed, and then no profile is sent.
        // Nothing is sent either when no goal is stored.
        try {
            UserInfo userInfo = HealthDbManager.getInstance().loadCurrentUser();
            DailyGoal goal = HealthDbManager.getInstance().loadGoal();
            if (goal != null) {
                // Only the date part of the birthday is sent.
                String birthDay = DateUtils.format(userInfo.getBirthday().getTime(), "yyyy-MM-dd");
                int gender = userInfo.getGender() ? 1 : 0;
                int dayStep = goal.getDayStep();
                // Rounds the step goal up to a whole thousand: 7500 gives (7 + 1) * 1000 = 8000,
                // while 8000 stays 8000.
                dayStep = dayStep % 1000 == 0 ? goal.getDayStep() : (goal.getDayStep() / 1000 + 1) * 1000;
                // Height and weight are truncated by the int cast, so 172.9 becomes 172.
                int height = (int) userInfo.getHeight();
                int weight = (int) userInfo.getWeight();
                // The fields are joined with "|" in this order: goal, gender (1 when getGender is
                // true), height, weight, 2000, 100, 3600, birthday. An example is
                // "8000|1|172|65|2000|100|3600|1990-05-01".
                getDeviceHandler().syncUserInfo(
                        dayStep
                                + "|" +
                                gender
                                + "|"
                                + height
                                + "|"
                                + weight
                                + "|"
                                + "2000"
                                + "|"
                                + "100"
                                + "|"
                                + "3600"
                                + "|"
                                + birthDay
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCommandWithValue(String type, int value) {
        getDeviceHandler().setWatchFace(type, value);
    }

    public void sendRawCommand(String command) {
        getDeviceHandler().sendWeather(command);
    }

    public void setDeviceFlag(boolean enable) {
        getDeviceHandler().setApkStatus(enable);
    }

    public void setDeviceName(String deviceName, DeviceNameListener listener) {
        getDeviceHandler().editDeviceName(deviceName, listener);
    }

    /**
     * 同步时间格式
     */
    public void syncTimeFormat() {
        // The system 12/24 setting wins when it is set. A value containing "24" gives "1" and any
        // other value gives "0". Only when the setting is unset or empty does
        // DateFormat.is24HourFormat decide.
        String timeFormat = Settings.System.getString(HitFitApplication.getInstance().getContentResolver(), Settings.System.TIME_12_24);
        String hourFormat = "";
        // 判断 时间格式状态
        if (!StringUtils.isEmpty(timeFormat)) {
            if (timeFormat.contains("24")) {
                hourFormat = "1";
            } else {
                hourFormat = "0";
            }
            Log.e("dorlebex1", "syncTime: timeFormat " + timeFormat);
        } else {
            boolean is24Hour = DateFormat.is24HourFormat(HitFitApplication.getInstance());
            Log.e("dorlebex1", "is24HourFormat: " + is24Hour);
            hourFormat = is24Hour ? "1" : "0";
        }
        // The zone offset in whole hours, including any daylight saving in force now. Integer
        // division truncates, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        int time_diff = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 60 * 60));
        long time = System.currentTimeMillis() / 1000;
        // The payload is "format|hours|epochSeconds", for example "1|5|" followed by the current
        // Unix time in seconds.
        String timeData = hourFormat + "|" + time_diff + "|" + time;
        Log.e("dorlebex1", "syncTime: " + timeData);
        getDeviceHandler().syncTime(timeData);
    }

    /**
     * Used for modes 4 and 16. CommandDispatcher.dispatch(0, 5), the exercise target and the
     * weather always go out. When sync is true, the wristband config, profile, sedentary alert,
     * water, alarms, language and alert schedule are pushed as well. No timeout is armed on this
     * path.
     */
    private void applyWristbandConfig(boolean sync) {
        CommandDispatcher.getInstance().dispatch(0, 5);
        getDeviceHandler().syncExerciseTarget();
        if (sync) {
            // The wristband manager's current config is applied both to BluetoothTaskManager and
            // to the handler.
            WristbandConfig config = WristbandApplication.getWristbandManager().getWristbandConfig();
            BluetoothTaskManager.getInstance().applyWristbandConfig(config);
            getDeviceHandler().syncUserInfo("");
            getDeviceHandler().setSedentaryAlert("");
            getDeviceHandler().syncDrinkWater();
            getDeviceHandler().syncAlarms("");
            getDeviceHandler().syncLanguage();
            getDeviceHandler().applyWristbandConfig(config);
            getDeviceHandler().syncAlertSchedule(false);
        }
        getDeviceHandler().syncWeather("");
        // BluetoothTaskManager is reset only after all of the handler calls above have been
        // issued.
        BluetoothTaskManager.getInstance().reset();
        EventBus.getDefault().post(new ConnectDataEvent("ray"));
    }

    /* ===============
       Sync Progress
       ============= */
    class SyncProgress {
        /**
         * totalCount counts requests that expect a GET reply and finishedCount counts parsed GET
         * replies. completed stops the 100% event from being posted twice before the next reset.
         */
        private int totalCount = 0;
        private int finishedCount = 0;
        private boolean completed = false;

        public SyncProgress() {
            reset();
        }

        /**
         * The methods are synchronized because onItemConsumed runs on the reply worker thread,
         * while incrementTotal runs on whichever thread sends.
         */
        public synchronized void reset() {
            totalCount = 0;
            finishedCount = 0;
            completed = false;
        }

        public synchronized void incrementTotal() {
            totalCount++;
            Log.d("Sync Data Progress: ", "product: max=" + totalCount + " finish=" + finishedCount);
        }

        public synchronized void onItemConsumed() {
            finishedCount++;
            Log.d("Sync Data Progress: ", "consume:  max=" + totalCount + " finish=" + finishedCount);
            // With a total of 3, the third reply posts 100 and a fourth posts nothing. With a
            // total of 0, the first reply posts at once, since 1 >= 0.
            if (finishedCount >= totalCount && !completed) {
                completed = true;
                EventBus.getDefault().post(new SyncProgressEvent(100));
            }
        }
    }
}
