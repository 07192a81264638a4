/*
 * Bridges the app and one wristband protocol: request and set methods send numbered commands
 * through PedometerCommands, and the handle methods parse the device's replies into the
 * UserSession and HealthDbManager tables. Multi-packet transfers for step segments, sleep segments
 * and sport data collect in static arrays on the parser classes, which are reset when packet 1
 * arrives and parsed when the packet index equals the total. Replies are acknowledged through the
 * retGet methods with the same command number; a final packet or a summary batch is acknowledged
 * only when Constants.isRelease is true. Step and sleep segments attach to the day's DailySteps or
 * SleepRecord looked up by date, so segments for a day with no stored summary are skipped.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionManager;
import com.dorlebex.hitfitpro.bluetooth.util.StorageUtils;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.DailyStepsSegment;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.SleepSegment;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.mediatek.wearable.DeviceNameListener;
import com.mediatek.wearable.WearableManager;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WristbandMessageHandler implements WristbandCommands {
    /**
     * Epoch milliseconds of the last refresh done by handleHeartbeat; starting at 0 lets the first
     * "0" heartbeat refresh at once.
     */
    long lastReminderTime = 0;

    /* 发送命令数据 */
    @Override
    public void requestDeviceInfo() {
        PedometerCommands.getInstance().sendGet(0, "");
    }

    @Override
    public void requestDailySteps() {
        PedometerCommands.getInstance().sendGet(10, "");
    }

    @Override
    public void requestStepSegments() {
        PedometerCommands.getInstance().sendGet(11, "");
    }

    @Override
    public void requestDailySleeps() {
        PedometerCommands.getInstance().sendGet(12, "");
    }

    @Override
    public void requestSleepSegments() {
        PedometerCommands.getInstance().sendGet(13, "");
    }

    @Override
    public void requestHeartRateRecords() {
        PedometerCommands.getInstance().sendGet(14, "");
    }

    @Override
    public void requestSportInfo(){
        PedometerCommands.getInstance().sendGet(17, "");
    }

    @Override
    public void requestSportData(){
        PedometerCommands.getInstance().sendGet(18,"");
    }

    @Override
    public void requestSwimInfo(){
        PedometerCommands.getInstance().sendGet(50, "");
    }

    @Override
    public void requestSwimData(){
        PedometerCommands.getInstance().sendGet(51,"");
    }

    /* 解析数据回调 */
    @Override
    public void handleDeviceInfo(String[] ins) {
        // Copies the device's profile and goal fields into the UserSession, then makes this device
        // the active binding in the database. A non-numeric width, count or goal throws before
        // later steps run and ends in the catch, so the session and binding can be left partly
        // updated.
        try {
            for (String l : ins)
                Log.d("yht_bt",l);
            DeviceInfo deviceInfo = new DeviceInfo(ins);
            String birth = deviceInfo.getPedometerBirthday();
            // The birthday must be year-month-day separated by hyphens; any other shape throws
            // here, before anything is stored.
            String[] dateArray = birth.split("-");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
            Calendar.getInstance().getTime();

            // 存到session
            UserSession userSession = HitFitApplication.getInstance().getSession();
            // The session object is changed in place and then set back on the application.
            userSession.setProtocalVersion(deviceInfo.getProtocolVersion());
            userSession.setDisplayType(deviceInfo.getDisplayType());
            userSession.setDisplayWidth(Integer.parseInt(deviceInfo.getDisplayWidth()));
            userSession.setDisplayHeight(Integer.parseInt(deviceInfo.getDisplayHeight()));
            userSession.setPedometerNum(Integer.parseInt(deviceInfo.getPedometerNum()));
            userSession.setPedometerDeltaNum(Integer.parseInt(deviceInfo.getPedometerDeltaNum()));
            userSession.setPedometerGoal(Integer.parseInt(deviceInfo.getPedometerGoal()));
            userSession.setSex(deviceInfo.getPedometerSex());
            userSession.setHeight(deviceInfo.getPedometerHeight());
            userSession.setWeight(deviceInfo.getPedometerWeight());
            userSession.setDistanceGoal(Integer.parseInt(deviceInfo.getPedometerDistanceGoal()));
            userSession.setCalGoal(Integer.parseInt(deviceInfo.getPedometerCalorieGoal()));
            userSession.setTimeGoal(Integer.parseInt(deviceInfo.getPedometerTimeGoal()));
            userSession.setBirth(deviceInfo.getPedometerBirthday());
            userSession.setSleepNum(deviceInfo.getSleepNum());
            userSession.setSleepDeltaNum(deviceInfo.getSleepDeltaNum());
            userSession.setSleepStartTime(deviceInfo.getSleepStartTime());
            userSession.setSleepEndTime(deviceInfo.getSleepEndTime());
            userSession.setCurrentDeviceId(deviceInfo.getBtAddress());
            HitFitApplication.getInstance().setSession(userSession);

            // 存储db
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
            // The stored name falls back to "" when WearableManager has no remote device.
            String deviceName = "";
            if (device != null) {
                deviceName = device.getName();
            }
            // An active record for a different address is saved as inactive first, so it and the
            // new record are not both left active.
            BindingRecord activeBinding = HealthDbManager.getInstance().loadActiveDevice();
            if (activeBinding != null && !activeBinding.getDeviceId().equals(deviceInfo.getBtAddress())) {
                activeBinding.setActive(false);
                HealthDbManager.getInstance().saveDevice(activeBinding);
            }
            // The new record uses the Bluetooth address as its device id, the current user id and
            // the firmware version, and is marked active.
            BindingRecord bindingRecord = new BindingRecord(deviceInfo.getBtAddress(),
                    HealthDbManager.getInstance().getCurrentUserId(), deviceName, "SolvaneWatch",
                    deviceInfo.getSoftwareVersion(), true, null, null, "", 0L, 0L, 0L);
            HealthDbManager.getInstance().saveDevice(bindingRecord);
            DeviceBindingManager.getInstance().bind(HitFitApplication.getInstance(), deviceName, deviceInfo.getBtAddress());

            // Binding info is reloaded and the sync handler refreshed only after the new record is
            // saved and bound.
            BindingInfo.getInstance().reloadBindingInfo();

            DeviceSyncManager.getInstance().refreshDeviceHandler();

            Log.d("yht_bt", "device data is " + deviceInfo.toString());
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Saves one DailySteps row per parsed record. Distance and calories come in tenths: calories
     * "125" become 12.5, while distance uses integer division, so "125" becomes 12.
     */
    @Override
    public void handleDailySteps(String[] ins) {
        try {
            HitFitApplication.getInstance().getSession();
            // Every row is tagged with the currently bound address and the current user id, not
            // with ids taken from the reply.
            String deviceId = BindingInfo.getInstance().getBoundAddress();
            String userId = HealthDbManager.getInstance().getCurrentUserId();
            for (String l : ins) {
                Log.d("yht_bt",l);
            }
            DailyStepParser dailyStepParser = new DailyStepParser(ins);
            if (dailyStepParser.getRecords() != null && dailyStepParser.getRecords().size() > 0) {
                for (DailyStepParser.StepRecord stepRecord : dailyStepParser.getRecords()) {
                    String dateKey = stepRecord.getDate();
                    // The date key is split on "-" into year, month and day; a key without three
                    // numeric parts throws and ends the loop, leaving rows saved earlier in place.
                    String[] dateArray = dateKey.split("-");
                    int year = Integer.parseInt(dateArray[0]);
                    int month = Integer.parseInt(dateArray[1]);
                    int day = Integer.parseInt(dateArray[2]);
                    DailySteps dailySteps = new DailySteps(userId, deviceId, stepRecord.getDate(), year, month, day, Integer
                            .parseInt(stepRecord.getSteps()), Float.parseFloat(stepRecord.getCalories()) / 10,
                            Integer.parseInt(stepRecord.getDistance()) / 10, Integer.parseInt(
                            stepRecord.getTime()));
                    HealthDbManager.getInstance().saveDailySteps(dailySteps);

                    Log.d("yht_bt", stepRecord.toString());
                }
            }

            // The whole batch is acknowledged once, with an empty value, and only in release
            // builds.
            if (Constants.isRelease)
                retGetDailySteps("");
        } catch (Exception e) {
            Log.e("yht_bt", "handleDailySteps failed", e);
        }
    }

    @Override
    public void handleStepSegments(String ins) {
        // Collects one packet of step-segment data; after the last packet, the joined payload is
        // parsed by SwimDataParser and each entry is saved as a DailyStepsSegment under that day's
        // DailySteps row.
        try {
            Log.d("yht_bt", "原始数据是\t" + ins);
            // Fields 2 and 3 of the comma-split packet hold the counts; the payload itself is cut
            // by character offset, not by field.
            String[] split = ins.split(",");
            String packet_sum = split[2];//上传的资源总包数
            String packet_index = split[3];//当前资源的第几个包

            int cutLength = 9;
            Log.d("yht_bt", "原始切割长度是\t" + (packet_sum.length() + packet_index.length() + cutLength));
            // The payload starts after both count fields plus 9 more characters: total "12" and
            // index "3" put it at 2 + 1 + 9 = 12.
            int subIndex = packet_sum.length() + packet_index.length() + cutLength;//获取有效数据截取的位置

            // A packet with nothing past the offset is dropped without being stored or
            // acknowledged.
            if (ins.length() <= subIndex)
                return;
            String content = ins.substring(subIndex);
            // Packet "1" allocates a fresh array sized to the total; any other packet writes into
            // the array left by an earlier packet 1, so its index must lie between 1 and that
            // array's length or the write throws.
            if (packet_index.equals("1"))
                //要把数据集合初始化 否则就是上次的
                SwimDataParser.sharedStrings = new String[Integer.parseInt(packet_sum)];
            SwimDataParser.sharedStrings[Integer.parseInt(packet_index) - 1] = content;//将当前包的资源顺序记录
            Log.d("yht_bt", "第" + packet_index + "个" + SwimDataParser.sharedStrings[Integer.parseInt(packet_index) - 1]);
            // Each packet other than the last is acknowledged with "total,index"; the last is
            // acknowledged only in release builds.
            if (!packet_index.equals(packet_sum) || Constants.isRelease) {
                retGetStepSegments(packet_sum + "," + packet_index);
                Log.d("yht_bt", "\npacket_sum\t" + packet_sum + "\npacket_index\t" + packet_index);
            }
            //全部资源包上传完成了
            if (packet_index.equals(packet_sum)) {
                StringBuilder stringBuilder = new StringBuilder();
                // A slot that was never filled appends the text "null" to the joined payload.
                for (String packet : SwimDataParser.sharedStrings) {
                    stringBuilder.append(packet);
                }
                Log.d("yht_bt", "数据内容为" + stringBuilder.toString());

                SwimDataParser swimDataParser = new SwimDataParser(stringBuilder.toString());
                List<SwimDataParser.SwimEntry> swimEntries = swimDataParser.getSwimEntries();
                for (SwimDataParser.SwimEntry swimEntry : swimEntries) {
                    Long dailyStepsId = -1L;
                    // Entries for a day with no stored DailySteps row are skipped.
                    DailySteps dailySteps = HealthDbManager.getInstance().loadDailySteps(DateUtils.toDateKey(swimEntry.getDate()));
                    if (dailySteps == null) {
                        continue;
                    }
                    dailyStepsId = dailySteps.getId();
                    float deltaCalorie = Float.parseFloat(swimEntry.getDeltaCalorie());
                    int deltaDistance = Integer.parseInt(swimEntry.getDeltaDistance());
                    int deltaStep = Integer.parseInt(swimEntry.getDeltaStep());
                    // Start "HH:mm" becomes minutes since midnight and the delta time is divided
                    // by 60 in integer division: time "07:30" with delta "930" gives start 450,
                    // duration 15 and end 465.
                    int startTime = Integer.parseInt(swimEntry.getTime().split(":")[0]) * 60 + Integer.parseInt(swimEntry.getTime().split(":")[1]);
                    int deltaTime = Integer.parseInt(swimEntry.getDeltaTime()) / 60;
                    int endTime = startTime + deltaTime;
                    // Calories and distance are divided by ten as in the daily summary, distance
                    // again in integer division; the row id is parsed back into an int, which
                    // throws if it exceeds the int range.
                    DailyStepsSegment dailyStepsSegment = new DailyStepsSegment(Integer.parseInt(dailyStepsId + ""), deltaStep, deltaCalorie / 10, deltaDistance / 10, startTime, endTime, deltaTime);
                    HealthDbManager.getInstance().saveDailyStepsSegment(dailyStepsSegment);
                }
            }
        } catch (Exception e) {
            Log.e("yht_bt", "handleStepSegments failed", e);
        }
    }

    @Override
    public void handleSleepSummary(String[] ins) {
        // Saves one SleepRecord per summary row, with its window taken from the session's sleep
        // start and end times, so handleDeviceInfo must have filled them first; each time must be
        // "H:mm".
        try {
            for (String l : ins) {
                Log.d("yht_bt", l);
            }

            UserSession userSession = HitFitApplication.getInstance().getSession();
            String deviceId = BindingInfo.getInstance().getBoundAddress();
            String userId = HealthDbManager.getInstance().getCurrentUserId();
            String sleepStartTime = userSession.getSleepStartTime();
            String sleepEndTime = userSession.getSleepEndTime();
            int startTimeHour = Integer.parseInt(sleepStartTime.split(":")[0]);
            int startTimeMinute = Integer.parseInt(sleepStartTime.split(":")[1]);
            int endTimeHour = Integer.parseInt(sleepEndTime.split(":")[0]);
            int endTimeMinute = Integer.parseInt(sleepEndTime.split(":")[1]);
            SleepPacketParser sleepPacketParser = new SleepPacketParser(ins);

            int startTimeInt = startTimeHour * 60 + startTimeMinute;
            int endTimeInt = endTimeHour * 60 + endTimeMinute;
            int totalTimeInt = 0;
            // A window that ends at or before its start crosses midnight: 22:00 to 07:00 gives
            // 1440 + 420 - 1320 = 540 minutes.
            totalTimeInt = endTimeInt - startTimeInt;
            if (totalTimeInt <= 0)
                totalTimeInt += 24 * 60;

            List<SleepPacketParser.SleepEntry> records = sleepPacketParser.getRecords();
            for (SleepPacketParser.SleepEntry sleepRecord : records) {
                Log.d("yht_bt", sleepRecord.toString());

                // Deep and light sleep arrive as "H:mm", so "2:15" becomes 135 minutes.
                int deepSleep = Integer.parseInt(sleepRecord.getDeepSleep().split(":")[0]) * 60 +
                        Integer.parseInt(sleepRecord.getDeepSleep().split(":")[1]);
                int lightSleep = Integer.parseInt(sleepRecord.getLightSleep().split(":")[0]) * 60 +
                        Integer.parseInt(sleepRecord.getLightSleep().split(":")[1]);
                String dateKey = sleepRecord.getDate();
                String[] dateArray = dateKey.split("-");
                int year = Integer.parseInt(dateArray[0]);
                int month = Integer.parseInt(dateArray[1]);
                int day = Integer.parseInt(dateArray[2]);


                // Awake time is the window length minus both sleep times: a 540-minute window with
                // 135 deep and 300 light gives 105, and it turns negative if the reported sleep
                // exceeds the window.
                SleepRecord sleep = new SleepRecord(userId, deviceId, startTimeInt, endTimeInt, deepSleep + lightSleep, deepSleep, lightSleep, totalTimeInt - deepSleep - lightSleep,
                        sleepRecord.getDate(),year,month,day);
                HealthDbManager.getInstance().saveSleep(sleep);
            }

            // The batch is acknowledged once, only in release builds.
            if (Constants.isRelease)
                retGetDailySleeps("");
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void handleSleepSegments(String ins) {
        // Joins sleep-segment packets like handleStepSegments but in
        // DailyModeRecords.sharedStrings, then groups the entries by date and stores each day's
        // mode changes as SleepSegment rows under the SleepRecord for that date.
        try {
            Log.d("yht_bt", "原始数据是\t" + ins);
            String[] split = ins.split(",");

            String packet_sum = split[2];//上传的资源总包数
            String packet_index = split[3];//当前资源的第几个包

            int cutLength = 9;
            Log.d("yht_bt", "原始切割长度是\t" + (packet_sum.length() + packet_index.length() + cutLength));
            // Same offset as for step segments: total "4" and index "2" start the payload at 1 + 1
            // + 9 = 11.
            int subIndex = packet_sum.length() + packet_index.length() + cutLength;//获取有效数据截取的位置

            if (ins.length() <= subIndex)
                return;
            String content = ins.substring(subIndex);
            if (packet_index.equals("1"))
                //要把数据集合初始化 否则就是上次的
                DailyModeRecords.sharedStrings = new String[Integer.parseInt(packet_sum)];

            DailyModeRecords.sharedStrings[Integer.parseInt(packet_index) - 1] = content;//将当前包的资源顺序记录
            Log.d("yht_bt", " 第" + packet_index + "个" + DailyModeRecords.sharedStrings[Integer.parseInt(packet_index) - 1]);
            if (!packet_index.equals(packet_sum) || Constants.isRelease) {
                retGetSleepSegments(packet_sum + "," + packet_index);
                Log.d("yht_bt", "\npacket_sum\t" + packet_sum + "\npacket_index\t" + packet_index);
            }
            //全部资源包上传完成了
            if (packet_index.equals(packet_sum)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String packet : DailyModeRecords.sharedStrings) {
                    stringBuilder.append(packet);
                }
                Log.d("yht_bt", "数据内容为" + stringBuilder.toString());

                DailyModeRecords dailyModeRecords = new DailyModeRecords(stringBuilder.toString());
                Map<String, List<DailyModeRecords.ModeEntry>> recordsByDate = dailyModeRecords.getRecordsByDate();
                // Days without a stored SleepRecord are skipped.
                for (String key : recordsByDate.keySet()) {
                    int firstStart = -1;
                    int lastEnd = -1;
                    SleepRecord sleepRecord = HealthDbManager.getInstance().loadSleepByDate(key);
                    if (sleepRecord == null) {
                        continue;
                    }

                    List<DailyModeRecords.ModeEntry> modeEntries = recordsByDate.get(key);
                    Long sleepRecordId = sleepRecord.getSleepId();
                    // Each entry's segment runs from its own time to the next entry's time, and
                    // the last gets a zero-length segment at its start: entries 23:00 mode 1,
                    // 01:30 mode 2 and 06:00 mode 0 save 1380 to 90, 90 to 360 and 360 to 360,
                    // with firstStart 1380 and lastEnd 360.
                    for (int i = 0; i < modeEntries.size(); i++) {
                        int startTimeNumber = Integer.parseInt(modeEntries.get(i).getTime().split(":")[0]) * 60 +
                                Integer.parseInt(modeEntries.get(i).getTime().split(":")[1]);
                        SleepSegment sleepSegment;
                        if (i == modeEntries.size() - 1) {
                            sleepSegment = new SleepSegment(sleepRecordId, startTimeNumber, startTimeNumber,
                                    Integer.parseInt(modeEntries.get(i).getMode()));
                            lastEnd = startTimeNumber;
                        } else {
                            int endTimeTemp = Integer.parseInt(modeEntries.get(i + 1).getTime().split(":")[0]) * 60 +
                                    Integer.parseInt(modeEntries.get(i + 1).getTime().split(":")[1]);
                            sleepSegment = new SleepSegment(sleepRecordId, startTimeNumber, endTimeTemp,
                                    Integer.parseInt(modeEntries.get(i).getMode()));
                        }
                        if (i == 0) {
                            firstStart = startTimeNumber;
                        }
                        HealthDbManager.getInstance().saveSleepSegment(sleepSegment);
                    }
                    // Both markers are set whenever the list has an entry, since a single entry is
                    // both first and last, so only an empty list skips the update.
                    if (firstStart == -1 || lastEnd == -1)
                        continue;
                    sleepRecord.setStartTime(firstStart);
                    sleepRecord.setEndTime(lastEnd);
                    // Start and end now come from the segments, while total time is reset to light
                    // plus deep sleep.
                    sleepRecord.setTotalTime(sleepRecord.getLightSleepTime() + sleepRecord.getDeepSleepTime());
                    HealthDbManager.getInstance().saveSleep(sleepRecord);
                }
            }
        } catch (Exception e) {
            Log.e("yht_bt", "handleSleepSegments failed", e);
        }
    }

    @Override
    public void handleHeartRateRecords(String[] ins) {
        // Saves one HeartRate per parsed record for its date; if a row for that date exists, its
        // id is carried over and the create time left unset, otherwise the create time is now, and
        // the update time is now in both cases.
        try {
            HitFitApplication.getInstance().getSession();
            String userId = HealthDbManager.getInstance().getCurrentUserId();
            String deviceId = BindingInfo.getInstance().getBoundAddress();
            for (String l : ins) {
                Log.d("yht_bt", l);
            }
            HeartRateRecordParser heartRateRecordParser = new HeartRateRecordParser(ins);
            List<HeartRateRecordParser.StepCallback> records = heartRateRecordParser.getRecords();
            for (HeartRateRecordParser.StepCallback stepRecord : records) {
                Log.d("yht_bt", stepRecord.toString());
                HeartRate stored = HealthDbManager.getInstance().loadHeartRateByDate(stepRecord.getDate());
                HeartRate heartRate = new HeartRate(userId, deviceId, false, stepRecord.getDate(),
                        0, Integer.parseInt(stepRecord.getValue()), null);
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                heartRate.setUpdateTime(timeInMillis);
                if (stored != null) {
                    heartRate.setHeartRateId(stored.getHeartRateId());
                } else {
                    heartRate.setCreateTime(timeInMillis);
                }
                HealthDbManager.getInstance().saveHeartRate(heartRate);

            }

            // The batch is acknowledged once, only in release builds.
            if (Constants.isRelease)
                retGetHeartRateRecords("");
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 处理手环发来的运动模式信息
     */
    @Override
    public void handleSportInfo(String[] seg) {
        // Parses the index list from the reply and requests sport data (command 18) for its first
        // entry; a null or empty list sends nothing.
        try {
            SwimIndexParser.parse(seg);

            List<String> indexList = SwimIndexParser.getIndexes();
            if (indexList != null && indexList.size() > 0)
                PedometerCommands.getInstance().sendGet(18, SwimIndexParser.getIndexes().get(0));

        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void handleSportPacket(String ins) {
        try {
            Log.d("yht_bt", "原始数据是\t" + ins);
            String[] split = ins.split(",");
            // Sport packets add a leading record index, so the counts sit at fields 3 and 4 and
            // the offset adds the index length to 10: index "5", total "2" and packet "1" give 1 +
            // 1 + 1 + 10 = 13.
            String index = split[2];//固件发来的消息的index
            String packet_sum = split[3];//上传的资源总包数
            String packet_index = split[4];//当前资源的第几个包

            int cutLength = 10;
            Log.d("yht_bt", "运动——————原始切割长度是\t" + (index.length() + packet_sum.length() + packet_index.length() + cutLength));
            int subIndex = index.length() + packet_sum.length() + packet_index.length() + cutLength;//获取有效数据截取的位置

            // No length check precedes this cut; a packet shorter than the offset throws here and
            // ends in the catch.
            String content = ins.substring(subIndex);
            if (packet_index.equals("1"))
                //要把数据集合初始化 否则就是上次的
                SportDataParser.sharedStrings = new String[Integer.parseInt(packet_sum)];

            SportDataParser.sharedStrings[Integer.parseInt(packet_index) - 1] = content;
            //将当前包的资源顺序记录
            Log.d("yht_bt", "index\t" + index + " 下的数据内容为" +
                    " 第" + packet_index + "个" + SportDataParser.sharedStrings[Integer.parseInt(packet_index) - 1]);
            if (!packet_index.equals(packet_sum) || Constants.isRelease) {
                // Acknowledgements carry the record index as well: "index,total,packet".
                retGetSportData(index + "," + packet_sum + "," + packet_index);
                Log.d("yht_bt", "index\t" + index + "\npacket_sum\t" + packet_sum + "\npacket_index\t" + packet_index);
            }

            //全部资源包上传完成了
            if (packet_index.equals(packet_sum)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String packet : SportDataParser.sharedStrings) {
                    stringBuilder.append(packet);
                }
                Log.d("yht_bt", "index\t" + index + " 下的数据内容为" + stringBuilder.toString());
                SportDataParser sportDataParser = new SportDataParser(stringBuilder.toString());

                // After a record completes, the index list is parsed again from that record's
                // index, and the first index it then holds is requested with command 18, so
                // records are fetched one after another while the list is non-empty.
                SwimIndexParser.parse(index);

                //用索引列表中的第一项请求运动数据
                List<String> indexList = SwimIndexParser.getIndexes();
                if (indexList != null && indexList.size() > 0)
                    PedometerCommands.getInstance().sendGet(18, SwimIndexParser.getIndexes().get(0));
            }
        } catch (Exception e) {
            Log.e("yht_bt", "handleSportPacket failed", e);
        }
    }

    /**
     * 收到手环发来的游泳模式的索引
     */
    @Override
    public void handleSwimIndex(String[] seg) {
        Log.d("yht_bt_swim_", "handle swim index\t" + seg);
        try {
            // Replies of two or fewer fields are ignored; otherwise a SwimDataBuffer is built from
            // them and every entry of the static swimBuffer is requested with command 51, all sent
            // in one loop without waiting for replies.
            if (seg.length > 2) {
                SwimDataBuffer buffer = new SwimDataBuffer(seg);
                if (SwimDataBuffer.swimBuffer != null && SwimDataBuffer.swimBuffer.size() > 0)
                    for (int i = 0; i < SwimDataBuffer.swimBuffer.size(); i++) {
                        PedometerCommands.getInstance().sendGet(51, SwimDataBuffer.swimBuffer.get(i));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到了手环发来的游泳模式的具体数据
     */
    @Override
    public void handleSwimData(String seg) {
        try {
            Log.d("yht_bt_swim", "handle swim data\t" + seg);
            //这个类是用来处理handleSwimData传过来的游泳数据格式不便，做的转换
            SwimSegment swimSegment = new SwimSegment(seg);
            Log.d("yht_bt_swim", "new obj\t" + swimSegment.toString());
            // Only release builds acknowledge, using the indexId of the parsed segment.
            if (Constants.isRelease) {
                retGetSwimData(String.valueOf(swimSegment.indexId));
                Log.d("yht_bt_swim", "swim data ret get");
            }
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * The retGet methods acknowledge a received batch or packet with the same command number used
     * to request it.
     */
    public void retGetDailySteps(String values) {
        Log.d("yht_bt", "retGetDailySteps()\t" + values);
        PedometerCommands.getInstance().sendRet(10, values);
    }

    public void retGetStepSegments(String values) {
        Log.d("yht_bt", "retGetStepSegments()\t" + values);
        PedometerCommands.getInstance().sendRet(11, values);
    }

    public void retGetDailySleeps(String values) {
        Log.d("yht_bt", "retGetDailySleeps()\t" + values);
        PedometerCommands.getInstance().sendRet(12, values);
    }

    public void retGetSleepSegments(String values) {
        Log.d("yht_bt", "retGetSleepSegments()\t" + values);
        PedometerCommands.getInstance().sendRet(13, values);
    }

    public void retGetHeartRateRecords(String values) {
        Log.d("yht_bt", "retGetHeartRateRecords()\t" + values);
        PedometerCommands.getInstance().sendRet(14, values);
    }

    public void retGetSportData(String values){
        Log.d("yht_bt", "retGetSportData()\t" + values);
        PedometerCommands.getInstance().sendRet(18, values);
    }

    public void retGetSwimData(String values) {
        Log.d("yht_bt_swim", "ret get swim data");
        PedometerCommands.getInstance().sendRet(51, values);
    }

    /* 设置手环回调方法 */
    //设置手环表盘
    @Override
    public void setWatchFace(String values, int selectPos) {
        // Logs only; nothing is sent to the device.
        Log.d("yht_bt", "Not Support This API: setWatchFace()\t" + values);
    }
    //设手环表盘的回调
    @Override
    public void handleWatchFaceResult(String[] seg) {
        // Logs only.
        Log.d("yht_bt", "Not Support This API: setWatchFace()\t" + seg);
    }

    @Override
    public void editDeviceName(String name, DeviceNameListener deviceNameListener) {
        Log.d("solvane5", "editDeviceName: " + name);
        // Renaming goes straight to WearableManager, which gets the caller's listener.
        WearableManager.getInstance().modifyDeviceName(name, deviceNameListener);
    }

    @Override
    public void findWatch() {
        // Only asks ConnectionManager to reconnect; no separate find command is sent.
        ConnectionManager.getInstance().reconnect();
    }
    //久坐提醒
    @Override
    public void setSedentaryAlert(Object tmp) {
        // Logs only; the argument is not used.
        Log.d("solvane5", "setSedentaryAlert: ");
    }

    //状态为 "0" 时，最多每三分钟刷新一次
    @Override
    public void handleHeartbeat(String seg) {
        if (seg.equals("0")) {
            Log.d("solvane1", "run: 19 handler " );
            // Three minutes is 180000 ms: a "0" heartbeat 179 seconds after the last refresh is
            // ignored, and other statuses do nothing.
            if ((System.currentTimeMillis() - lastReminderTime) > 3 * 60 * 1000) {
                StorageUtils.getInstance().refreshStatus();
                lastReminderTime = System.currentTimeMillis();
            }
        }
    }
    /*
     * 告知固件 APP 状态
     *
     * isActive true  发送 "1"
     * isActive false 发送 "0"*/
    @Override
    public void setApkStatus(boolean isActive) {
        Log.d("yht_bt", "setAPKStatus()\t" + isActive);
        // Sent as a set command (15), not a get.
        PedometerCommands.getInstance().sendSet(15, isActive ? "1" : "0");
    }

    /**
     * enable 为 true 时发送全天的时间段，否则发送偏好中设置的时间段
     *
     * @param enable
     */
    @Override
    public void syncAlertSchedule(boolean enable) {
        //偏好中的值以半小时为单位
        int minute_start = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                Constants.brightStartTime, 0);
        // The end slot is read one step past its stored value, so the sent end is half an hour
        // later: a stored 44 becomes 45, sent as 22:30.
        int minute_end = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                Constants.brightEndTime, 0) + 1;

        // Slot 15 becomes hour 7, minute 30.
        int start_hour = minute_start / 2;
        int start_minute = minute_start % 2 * 30;
        int shutdown_hour = minute_end / 2;
        int shutdown_minute = minute_end % 2 * 30;

        // Enabled sends the fixed full-day range and ignores the preferences.
        if (enable == true) {
            PedometerCommands.getInstance().sendSet(50, "0,0,24,0");
        } else {
            // The end time is sent before the start time: start 15 and stored end 44 send
            // "22,30,7,30".
            PedometerCommands.getInstance().sendSet(50, shutdown_hour + "," + shutdown_minute + "," + start_hour + "," + start_minute);
        }
        Log.d("yht_0313", minute_start + "," + minute_end + "," + shutdown_hour + "," + shutdown_minute + "," + start_hour + "," + start_minute);
    }

    /**
     * The following methods are no-ops for this device.
     */
    @Override
    public void pushMessage(int code, Object... args) {}

    @Override
    public void applyWristbandConfig(WristbandConfig cfg) {}

    @Override
    public void syncAlarms(Action onComplete, Consumer<? super Throwable> onError) {}

    @Override
    public void setFahrenheitUnit(boolean flag) {}

    @Override
    public void syncAlarms(Object value) {}

    @Override
    public void setImperialUnit(boolean flag) {}

    @Override
    public void setCameraMode(boolean flag) {}

    @Override
    public void requestHeartbeat() {}

    @Override
    public void sendWeather(String message) {}

    @Override
    public void syncLanguage() {}

    @Override
    public void syncWeather(String message) {}

    @Override
    public void syncExerciseTarget() {}

    @Override
    public void syncDrinkWater() {}

    @Override
    public void syncUserInfo(String message) {}

    @Override
    public void syncTime(String message) {}
}
