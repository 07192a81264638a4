/*
 * Stores and queries the app's health data through one greenDAO session opened on its own writable
 * database: users, bound devices, daily steps and their minute segments, heart rate, sleep, sport
 * records, goals, alarms and blood readings. Many reads scope rows to the user id kept in
 * preferences (getCurrentUserId) and to the address returned by BindingInfo.getBoundAddress. The
 * save methods usually look up a matching row first through those scoped loaders, then skip,
 * update or insert. Aggregates and statistics run raw SQL on the session's database, several of
 * them through the shared cursor field. Callers reach the single instance through getInstance, and
 * building it reads HitFitApplication, so the application object must exist first.
 */
package com.dorlebex.hitfitpro.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.model.Alarm;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.DailyStepsSegment;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.SleepSegment;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.TrackRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportMetric;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;

public class HealthDbManager {

    /**
     * Shared by hasCustomGoal, sumSportTime, sumSportCalorie, countActiveDays, getMaxStreakDays,
     * hasHeartRateData and loadDailySegmentTotals; each of them assigns it, reads the result and
     * closes it within the same call, while the other raw queries use a local cursor.
     */
    Cursor cursor;
    /**
     * Created by the first getInstance call and then reused, so every caller shares the same
     * daoSession.
     */
    private static HealthDbManager instance = null;
    /**
     * Set by initDatabase; every DAO call and every raw query in this class goes through it.
     */
    DaoSession daoSession;
    DbHelper helper;
    SQLiteDatabase database;
    ContentValues contentValues;
    private UserSession appSession;

    /**
     * Builds the manager on the first call and returns that same object afterwards.
     */
    public static HealthDbManager getInstance() {
        if (instance == null) {
            instance = new HealthDbManager();
        }
        return instance;
    }

    /**
     * Reads from HitFitApplication.getInstance() before anything else, so it cannot run before the
     * application has been created; initDatabase then opens the session the methods depend on.
     */
    HealthDbManager() {
        helper = HitFitApplication.getInstance().getHelper();
        database = HitFitApplication.getInstance().getDb();
        contentValues = new ContentValues();
        appSession = HitFitApplication.getInstance().getSession();
        initDatabase(HitFitApplication.getInstance());
    }

    /**
     * All DAO access goes through this separate writable connection to "dorlebex.db".
     */
    private void initDatabase(Context context) {
        DbHelper mHelper = new DbHelper(context, "dorlebex.db", null);
        Database db = mHelper.getWritableDb();
        // The session made here owns the DAOs (user, device, goal, daily steps, heart rate, sleep,
        // sport, track, alarm, blood) used throughout the class.
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Looks the user up by primary key; greenDAO returns null when no row has that key.
     */
    public UserInfo loadUser(String userId) {
        return daoSession.getUserDao().load(userId);
    }

    /**
     * Uses getCurrentUserId, so with no stored id it loads the row for the fallback id.
     */
    public UserInfo loadCurrentUser() {
        String userId = getCurrentUserId();
        return daoSession.getUserDao().load(userId);
    }

    /**
     * insertOrReplace overwrites an existing row with the same primary key instead of adding a
     * second one.
     */
    public void saveUser(UserInfo user) {
        daoSession.getUserDao().insertOrReplace(user);
    }

    /**
     * 保存设备，如果之前已经有记录，则替换
     * @param device
     */
    public void saveDevice(BindingRecord device) {
        // The existence check uses loadDevice, which matches on device id and the current user id;
        // a match sends the record through replaceDevice so the user keeps a single row for that
        // device id.
        BindingRecord local = loadDevice(device.getDeviceId());
        if (local == null) {
            daoSession.getDeviceDao().insert(device);
        } else {
            replaceDevice(device);
        }
    }

    public void replaceDevice(BindingRecord device) {
        // Removing every row for this device id and the current user, not only the row with the
        // record's key, means that after the insert the record is that user's one row for the
        // device, as long as the record carries the current user id.
        daoSession.getDatabase().execSQL("delete from ht_device where device_id=? and user_id=?",
                new Object[]{device.getDeviceId(), getCurrentUserId()});

        daoSession.getDeviceDao().insertOrReplace(device);
    }

    /**
     * 查询设备
     * @param device
     * @return
     */
    public BindingRecord loadDevice(String device) {
        String userId = getCurrentUserId();
        // limit(1) keeps unique() from seeing more than one row when duplicates exist; with no
        // match the result is null.
        return daoSession.getDeviceDao().queryBuilder().where(DeviceDao.Properties.UserId.eq(userId))
                .where(DeviceDao.Properties.DeviceId.eq(device)).limit(1).build().unique();
    }

    public BindingRecord loadActiveDevice() {
        String userId = getCurrentUserId();
        // No ordering is applied, so if several of the user's devices are marked active, which one
        // comes back is left to the database.
        return daoSession.getDeviceDao().queryBuilder().where(DeviceDao.Properties.UserId.eq(userId))
                .where(DeviceDao.Properties.Active.eq(true)).limit(1).build().unique();
    }

    public void resetActiveDevice() {
        // This query has no user filter, so active rows of every user are collected and each is
        // switched off through replaceDevice, which deletes by device id and the current user id
        // before re-inserting it.
        List<BindingRecord> list = daoSession.getDeviceDao().queryBuilder()
                .where(DeviceDao.Properties.Active.eq(true)).build().list();

        if (list.size() > 0) {
            for (BindingRecord device : list) {
                if (device != null) {
                    device.setActive(false);
                    replaceDevice(device);
                }
            }
        }
    }

    /**
     * 清空记录用
     */
    public void deleteAllDevices() {
        // Empties the device table for every user, not only the current one.
        daoSession.getDeviceDao().deleteAll();
    }

    /**
     * 保存目标
     * @param goal
     */
    public void saveGoal(DailyGoal goal) {
        // Copying the stored type-1 goal's id onto the new goal makes insertOrReplace overwrite
        // that row instead of adding one; keeping a single row matters because loadGoal calls
        // unique() without a limit.
        DailyGoal local = loadGoal();
        if (local != null) {
            goal.setGoalId(local.getGoalId());
        }
        daoSession.getGoalDao().insertOrReplace(goal);
    }

    /**
     * Returns the row id of the day's record, which segment rows reference as their dailyId. An
     * existing row for the date (current user, bound device) gets only the four totals and a new
     * update time, keeping its creation time and id; otherwise the record is stamped with both
     * times and inserted, and greenDAO returns the new row id.
     */
    public long saveDailySteps(DailySteps dailySteps) {
        DailySteps localRecord = loadDailySteps(dailySteps.getDate());
        long now = Calendar.getInstance().getTimeInMillis();
        if (localRecord != null) {
            localRecord.setTotalSteps(dailySteps.getTotalSteps());
            localRecord.setTotalCalorie(dailySteps.getTotalCalorie());
            localRecord.setTotalDistance(dailySteps.getTotalDistance());
            localRecord.setTotalActiveTime(dailySteps.getTotalActiveTime());

            localRecord.setUpdateTime(now);
            daoSession.getDailyStepsDao().update(localRecord);
            return localRecord.getId();
        } else {
            dailySteps.setUpdateTime(now);
            dailySteps.setCreateTime(now);
            return daoSession.getDailyStepsDao().insert(dailySteps);
        }
    }

    public DailySteps loadDailySteps(String date) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // If several rows share the date, ordering by UpdateTime descending with limit(1) returns
        // the most recently updated one.
        return daoSession.getDailyStepsDao().queryBuilder()
                .where(DailyStepsDao.Properties.UserId.eq(userId))
                .where(DailyStepsDao.Properties.DeviceId.eq(deviceId))
                .where(DailyStepsDao.Properties.Date.eq(date))
                .orderDesc(DailyStepsDao.Properties.UpdateTime).limit(1).build().unique();
    }

    /**
     * Deduplicates on dailyId plus start and end minute: an identical segment is dropped silently
     * and an existing one is never changed, so re-syncing the same data adds nothing.
     */
    public void saveDailyStepsSegment(DailyStepsSegment segment) {
        DailyStepsSegment local = loadDailyStepsSegment(segment.getDailyId(),
                segment.getStartTime(), segment.getEndTime());
        if (local == null) {
            long now = Calendar.getInstance().getTimeInMillis();
            segment.setUpdateTime(now);
            segment.setCreateTime(now);
            // Clearing the id lets the database assign a fresh key, so a reused object cannot
            // overwrite another segment row.
            segment.setId(null);
            daoSession.getDailyStepsSegmentDao().insert(segment);
        }
    }

    public DailyStepsSegment loadDailyStepsSegment(long dailyId, int startTime, int endTime) {
        return daoSession.getDailyStepsSegmentDao().queryBuilder()
                .where(DailyStepsSegmentDao.Properties.DailyId.eq(dailyId))
                .where(DailyStepsSegmentDao.Properties.StartTime.eq(startTime))
                .where(DailyStepsSegmentDao.Properties.EndTime.eq(endTime)).limit(1)
                .build().unique();
    }

    /**
     * Removes only the sport row with this key; segment rows that carry its id are left as they
     * are, unlike clearTodayRecords, which deletes them as well.
     */
    public void deleteSport(long id) {
        daoSession.getSportDao().deleteByKey(id);
    }

    /**
     * No ordering is set, so segments come back in whatever order the database returns them.
     */
    public List<DailyStepsSegment> loadDailyStepsSegments(long dailyId) {
        List<DailyStepsSegment> list = daoSession.getDailyStepsSegmentDao().queryBuilder()
                .where(DailyStepsSegmentDao.Properties.DailyId.eq(dailyId))
                .list();

        return list;
    }

    /**
     * Spreads each segment's steps evenly over its minutes (start and end both inclusive) and adds
     * them to 24 hourly buckets. Example: a segment over minutes 50..69 with 100 steps gives 5
     * steps per minute, so hour 0 gets (60-50)*5 = 50 and hour 1 gets (69-60+1)*5 = 50. A segment
     * over 30..149 with 120 steps gives 1 per minute: hour 0 gets 30, hour 1 (a full middle hour)
     * gets 60, hour 2 gets 30.
     */
    public List<Float> getHourlySteps(long dailyId) {
        List<DailyStepsSegment> segments = loadDailyStepsSegments(dailyId);
        List<Float> result = new ArrayList<>();
        // Pre-filling 24 zeros lets the loop use set(i, …) on any hour, and it is also the result
        // when the day has no segments.
        for (int j = 0; j < 24; j++) {
            result.add(0.f);
        }
        if (segments == null || segments.size() == 0) return result;
        for (DailyStepsSegment segment : segments) {
            int start = segment.getStartTime();
            int end = segment.getEndTime();
            float stepsPerMin = segment.getStepsCount() * 1.f / (segment.getEndTime() - segment.getStartTime() + 1);
            int indexStart = start / 60;
            int indexEnd = end / 60;
            // Segments whose start or end reaches minute 1440 are skipped entirely, which keeps
            // indexEnd at 23 or below.
            if (start < 1440 && end < 1440) {
                for (int i = indexStart; i <= indexEnd; i++) {
                    if (i == indexStart) {
                        if (i != indexEnd) {
                            result.set(i, result.get(i) + ((i + 1) * 60 - start) * stepsPerMin);
                        } else {
                            // A segment that starts and ends in the same hour adds its whole
                            // count, so no rounding from the per-minute rate enters.
                            result.set(i, result.get(i) + segment.getStepsCount());
                        }
                    } else {
                        if (i == indexEnd) {
                            result.set(i, result.get(i) + (end - (indexEnd * 60) + 1) * stepsPerMin);
                        } else {
                            result.set(i, result.get(i) + 60 * stepsPerMin);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Inserts when no non-automatic heart-rate row exists for this date and the bound device;
     * otherwise that row takes the new value and update time.
     */
    public void saveHeartRate(HeartRate heartRate) {
        HeartRate local = loadHeartRateByDate(heartRate.getDate());
        if (local == null) {
            long now = Calendar.getInstance().getTimeInMillis();
            heartRate.setUpdateTime(now);
            heartRate.setCreateTime(now);
            // Clearing the id makes the insert create a new row rather than reuse a key the object
            // may carry.
            heartRate.setHeartRateId(null);
            daoSession.getHeartRateDao().insert(heartRate);
        } else {
            // Only the value and the update time of the stored row change; its date, time index
            // and flags stay as first saved. The lookup ignores the incoming record's own
            // automatic flag and looks only for a non-automatic row with that date string.
            local.setHeartRate(heartRate.getHeartRate());
            local.setUpdateTime(Calendar.getInstance().getTimeInMillis());
            daoSession.getHeartRateDao().update(local);
        }
    }

    /**
     * Checks for a row with Constants.tempUserId, not with the id returned by getCurrentUserId.
     */
    public boolean hasUser() {
        Query<UserInfo> query = daoSession.getUserDao().queryBuilder().where(UserDao.Properties.UserId.eq(Constants.tempUserId)).build();
        if (query == null) return false;
        List<UserInfo> list = query.list();
        return list.size() != 0;
    }
    /**
     * Newest 20 automatic readings for the current user and bound device, ordered by creation
     * time.
     */
    public List<HeartRate> loadRecentHeartRates() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.UserId.eq(userId))
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(true))
                .orderDesc(HeartRateDao.Properties.CreateTime).limit(20)
                .build().list();
    }

    /**
     * Offset skips rows after the CreateTime-descending ordering is applied; for example limit 20
     * with offset 40 returns the third page of twenty.
     */
    public List<HeartRate> loadHeartRatesPage(int limit, int offset) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.UserId.eq(userId))
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(true))
                .limit(limit).offset(offset)
                .orderDesc(HeartRateDao.Properties.CreateTime).build().list();
    }

    /**
     * Stores a whole list of readings as one row whose value is the JSON array text, e.g.
     * [72,75,80]. The date string comes from startTime, but the time index comes from the current
     * clock in seconds since midnight at minute precision: called at 14:05 it is 14*3600 + 5*60 =
     * 50700. saveHeartRate then decides between insert and update.
     */
    public void saveHeartRateBatch(List<Integer> datas, long startTime) {
        long time = startTime;
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Formatted with seconds, so loadHeartRateByDate can only match a row stored with exactly
        // the same timestamp string.
        String date = DateUtils.format(Long.valueOf(time), "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        int index = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
        String jsonArray = new JSONArray(datas).toString();
        HeartRate heartRate = new HeartRate(userId, deviceId, true, date, index, 0, jsonArray);
        heartRate.setCreateTime(now);
        heartRate.setUpdateTime(now);
        heartRate.setUploadTime(now);
        saveHeartRate(heartRate);
    }

    /**
     * Filters on the bound device, the exact date string and Automatic false; limit(1) keeps
     * unique() from failing when several rows match.
     */
    public HeartRate loadHeartRateByDate(String date) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Date.eq(date))
                .where(HeartRateDao.Properties.Automatic.eq(false)).limit(1)
                .build().unique();
    }

    /**
     * Latest non-automatic reading by update time for the current user and bound device, or null
     * when none exists.
     */
    public HeartRate loadLatestHeartRate() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.UserId.eq(userId))
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(false))
                .orderDesc(HeartRateDao.Properties.UpdateTime).limit(1)
                .build().unique();
    }

    /**
     * Same filter as loadLatestHeartRate, returning up to size rows, newest update first.
     */
    public List<HeartRate> loadLatestHeartRates(int size) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.UserId.eq(userId))
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(false))
                .orderDesc(HeartRateDao.Properties.UpdateTime).limit(size)
                .build().list();
    }

    /**
     * 分页查询
     * @param limit
     * @param offset
     * @return
     */
    public List<HeartRate> loadHeartRatesPageByTime(int limit, int offset) {
        // Sorts by the date column as text; for zero-padded strings such as the "yyyy-MM-dd
        // HH:mm:ss" form saveHeartRateBatch writes, text order matches time order.
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.UserId.eq(userId))
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(false))
                .orderDesc(HeartRateDao.Properties.Date)
                .limit(limit).offset(offset)
                .build().list();
    }

    /**
     * Keeps one sleep row per date for the current user and bound device, replacing it only with a
     * longer one. Example: stored total 420 and incoming 450 replaces the row under the old id;
     * incoming 400 is ignored. Both cases return the stored id so segments attach to the same
     * sleep; a new date inserts and returns the new row id, and 0 comes back when the found row
     * has no id.
     */
    public long saveSleep(SleepRecord sleep) {
        SleepRecord local = loadSleepByDate(sleep.getDate());
        if (local == null) {
            long now = Calendar.getInstance().getTimeInMillis();
            sleep.setUpdateTime(now);
            sleep.setCreateTime(now);
            sleep.setSleepId(null);
            return daoSession.getSleepDao().insert(sleep);
        } else {
            if (local.getSleepId() != null) {
                if (local.getTotalTime() < sleep.getTotalTime()) {
                    sleep.setSleepId(local.getSleepId());
                    // update writes every column of the incoming record under the stored id, so
                    // its creation and update times replace the stored ones.
                    daoSession.getSleepDao().update(sleep);
                }
                return local.getSleepId();
            } else {
                return 0;
            }
        }
    }

    /**
     * Segments without a sleep id are dropped. Others are deduplicated on sleep id, stage and
     * start time, so a repeated sync inserts nothing new and never edits an existing segment.
     */
    public void saveSleepSegment(SleepSegment segment) {
        if (segment.getSleepId() == null) return;
        SleepSegment local = loadSleepSegment(segment.getSleepId(), segment.getSleepStage(), segment.getStartTime());
        if (local == null) {
            long now = Calendar.getInstance().getTimeInMillis();
            segment.setUpdateTime(now);
            segment.setCreateTime(now);
            segment.setId((Long)null);
            daoSession.getSleepSegmentDao().insert(segment);
        }
    }

    /**
     * limit(1) keeps unique() from failing if several rows share the date.
     */
    public SleepRecord loadSleepByDate(String date) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getSleepDao().queryBuilder()
                .where(SleepDao.Properties.UserId.eq(userId))
                .where(SleepDao.Properties.DeviceId.eq(deviceId))
                .where(SleepDao.Properties.Date.eq(date))
                .limit(1).build().unique();
    }

    /**
     * Used by saveSleepSegment as the duplicate check; null means the segment is new.
     */
    public SleepSegment loadSleepSegment(Long sleepId, int sleepStage, int startTime) {
        return daoSession.getSleepSegmentDao().queryBuilder()
                .where(SleepSegmentDao.Properties.SleepId.eq(sleepId))
                .where(SleepSegmentDao.Properties.SleepStage.eq(sleepStage))
                .where(SleepSegmentDao.Properties.StartTime.eq(startTime))
                .limit(1).build().unique();
    }

    /**
     * The segments of one sleep, in the order they were stored.
     */
    public List<SleepSegment> loadSleepSegments(Long sleepId) {
        return daoSession.getSleepSegmentDao().queryBuilder()
                .where(SleepSegmentDao.Properties.SleepId.eq(sleepId))
                .orderAsc(SleepSegmentDao.Properties.Id).build().list();
    }

    /**
     * Returns the new row id, or null when a sport with the same start and end time already exists
     * for the current user and bound device, or when either id is null or empty. The record's user
     * and device ids are overwritten with the current ones before inserting.
     */
    public Long saveSport(SportRecord record) {
        SportRecord local = loadSportByTime(record.getStartTime(), record.getEndTime());
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        Log.d("app_bt_swim","insert userId\t"+userId);
        Log.d("app_bt_swim","insert deviceId\t"+deviceId);

        if (local == null && deviceId != null && userId!= null&&!StringUtils.isEmpty(deviceId)&&!StringUtils.isEmpty(userId)) {
            long now = Calendar.getInstance().getTimeInMillis();
            record.setUserId(userId);
            record.setDeviceId(deviceId);
            record.setUpdateTime(now);
            record.setCreateTime(now);
            record.setId(null);
            return daoSession.getSportDao().insert(record);
        } else {
            return null;
        }
    }

    /**
     * Unlike saveSport, keeps the record's own device id and requires only a user id. The
     * duplicate check in loadSportByTime still compares against rows of the bound device, not the
     * record's device.
     */
    public Long saveSportForUser(SportRecord record) {
        SportRecord local = loadSportByTime(record.getStartTime(), record.getEndTime());

        String userId = getCurrentUserId();
        if (local == null && userId!= null) {
            long now = Calendar.getInstance().getTimeInMillis();
            record.setUpdateTime(now);
            record.setCreateTime(now);
            record.setId(null);
            record.setUserId(userId);
            return daoSession.getSportDao().insert(record);
        } else {
            return null;
        }
    }

    /**
     * Filters on the primary key, so at most one row matches; null when the id is unknown.
     */
    public SportRecord loadSport(Long sportId) {
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.Id.eq(sportId)).build().unique();
    }

    /**
     * Deduplicates on sport id plus start time; a segment already present is neither inserted
     * again nor updated.
     */
    public void saveSportSegment(SportSegment segment) {
        SportSegment local = loadSportSegmentByTime(segment.getSportId(), segment.getStartTime());
        if (local == null) {
            long now = Calendar.getInstance().getTimeInMillis();
            segment.setUpdateTime(now);
            segment.setCreateTime(now);
            segment.setId((Long) null);
            daoSession.getSportSegmentDao().insert(segment);
        }
    }

    /**
     * Exact match on both start and end time; limit(1) keeps unique() from failing on duplicates.
     */
    public SportRecord loadSportByTime(long startTime, long endTime) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.DeviceId.eq(deviceId))
                .where(SportDao.Properties.StartTime.eq(startTime))
                .where(SportDao.Properties.EndTime.eq(endTime))
                .limit(1).build().unique();
    }

    /**
     * Exact match on the date string and sport type for the current user and bound device, in no
     * set order.
     */
    public List<SportRecord> loadSportsByDateAndType(String date, int type) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.DeviceId.eq(deviceId))
                .where(SportDao.Properties.Date.eq(date))
                .where(SportDao.Properties.SportType.eq(type))
                .build().list();
    }

    public List<SportRecord> loadSportsByDate(String date) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.DeviceId.eq(deviceId))
                .where(SportDao.Properties.Date.eq(date))
                .build().list();
    }

    public SportSegment loadSportSegmentByTime(long sportId, long startTime) {
        return daoSession.getSportSegmentDao().queryBuilder()
                .where(SportSegmentDao.Properties.SportId.eq(sportId))
                .where(SportSegmentDao.Properties.StartTime.eq(startTime))
                .limit(1).build().unique();
    }

    /**
     * Collects the latest sport of types 0 to 5 and then type 18, in that order, leaving out types
     * with no record, so the list holds between zero and seven entries.
     */
    public List<SportRecord> loadLastSportOfEachType() {
        List<SportRecord> datas = new ArrayList<>();

        for (int type = 0; type < 6; type++) {
            SportRecord record = loadLastSportByType(type);
            if (record != null) {
                datas.add(record);
                System.err.print("getLastSportWithAllType " + type + " : " + record);
            }
        }
        SportRecord record = loadLastSportByType(18);
        if (record != null) {
            datas.add(record);
            System.err.print("getLastSportWithAllType 18 : " + record);
        }
        return datas;
    }

    /**
     * Latest by start time among the current user's records on the bound device for this type;
     * null when none exists.
     */
    public SportRecord loadLastSportByType(int sportType) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.DeviceId.eq(deviceId))
                .where(SportDao.Properties.SportType.eq(sportType))
                .orderDesc(SportDao.Properties.StartTime).limit(1)
                .build().unique();
    }

    /**
     * Reads rows whose device id is the literal "PHONE" rather than the bound address, and orders
     * them by creation time instead of start time.
     */
    public SportRecord loadLastPhoneSportByType(int sportType) {
        String userId = getCurrentUserId();
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.DeviceId.eq("PHONE"))
                .where(SportDao.Properties.SportType.eq(sportType))
                .orderDesc(SportDao.Properties.CreateTime).limit(1)
                .build().unique();
    }

    /**
     * Newest 20 by start time on the bound device, with no user filter; SportType.ALL skips the
     * type filter, any other value filters on its value().
     */
    public List<SportRecord> loadRecentSports(SportType sportType) {
        if (sportType == SportType.ALL) {
            return daoSession.getSportDao().queryBuilder().orderDesc(SportDao.Properties.StartTime)
                    .where(SportDao.Properties.DeviceId.eq(BindingInfo.getInstance().getBoundAddress())).limit(20)
                    .list();
        } else {
            return daoSession.getSportDao().queryBuilder()
                    .where(SportDao.Properties.SportType.eq(sportType.value()))
                    .where(SportDao.Properties.DeviceId.eq(BindingInfo.getInstance().getBoundAddress()))
                    .orderDesc(SportDao.Properties.StartTime)
                    .limit(20)
                    .list();
        }
    }

    /**
     * Ordered by start time ascending, unlike loadSportSegmentList, which applies no order.
     */
    public List<SportSegment> loadSportSegments(Long sportId) {
        return daoSession.getSportSegmentDao().queryBuilder()
                .where(SportSegmentDao.Properties.SportId.eq(sportId))
                .orderAsc(SportSegmentDao.Properties.StartTime)
                .build().list();
    }

    /**
     * Earliest record by creation time for the current user on any device.
     */
    public SportRecord loadFirstSport() {
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(getCurrentUserId()))
                .orderAsc(SportDao.Properties.CreateTime)
                .limit(1)
                .build().unique();
    }

    /**
     * Latest record by start time for the current user on any device.
     */
    public SportRecord loadLastSport() {
        return daoSession.getSportDao().queryBuilder()
                .where(SportDao.Properties.UserId.eq(getCurrentUserId()))
                .orderDesc(SportDao.Properties.StartTime)
                .limit(1)
                .build().unique();
    }

    /**
     * Loads every sport row of every user and device and counts the list.
     */
    public int countSports() {
        List<SportRecord> list = daoSession.getSportDao().queryBuilder().build().list();
        return list.size();
    }

    /**
     * Filters only on the given device id, so records of every user on that device are returned,
     * newest start time first.
     */
    public List<SportRecord> loadSportsByDevice(String deviceId) {
        return daoSession.getSportDao().queryBuilder()
                .orderDesc(SportDao.Properties.StartTime)
                .where(SportDao.Properties.DeviceId.eq(deviceId))
                .build().list();
    }

    /**
     * Returns null for a null or empty type array. The types become one parenthesised OR clause,
     * e.g. {1, 3} gives " (sport_type=1 or sport_type=3) " and {2} gives " (sport_type=2) ". The
     * parentheses matter because greenDAO joins the where conditions with AND. Uses the userId
     * argument, not the current user, and an exact match on date.
     */
    public List<SportRecord> loadSportsByTypes(String userId,int[] types,String start) {
        if (types == null || types.length<=0) {
            return null;
        }

        String str = " (";
        for (int i = 0; i < types.length; i++) {
            if (i != types.length - 1) {
                str = str + "sport_type=" + types[i] + " or ";
            } else {
                str = str + "sport_type=" + types[i] + ") ";
            }
        }

        return daoSession.getSportDao().queryBuilder()
                .orderDesc(SportDao.Properties.StartTime)
                .where(SportDao.Properties.UserId.eq(userId))
                .where(SportDao.Properties.Date.eq(start))
                .where(new WhereCondition.StringCondition(str))
                .build()
                .list();
    }

    /**
     * Type 6 collects every record on each date that DateUtils.getDatesOfWeek returns, with no
     * user, device or type filter. Other types use SQLite date modifiers: 'weekday 0' moves a date
     * forward to the next Sunday unless it already is one, and both ? placeholders receive the
     * same date. Example: for a Sunday the window runs from that Sunday up to, but not including,
     * the next Sunday. The sport type is appended to the SQL as a number.
     */
    public List<SportRecord> loadSportsInWeek(int sportType, String date) {
        List<SportRecord> result = null;
        if (sportType == 6) {
            result = new ArrayList<>();
            List<String> dates = DateUtils.getDatesOfWeek(date);
            for (String day : dates) {
                List<SportRecord> list = daoSession.getSportDao().queryBuilder().where(new WhereCondition.StringCondition(" date  = ?", day)).build().list();
                for (SportRecord record : list) {
                    result.add(record);
                }
            }
        } else {
            result = daoSession.getSportDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            " date<date(?,'start of day','+7 day','weekday 0') and date>=date(" +
                                    "?,'start of day','+0 day','weekday 0') and sport_type = " + sportType, date, date)).build().list();
        }
        return result;
    }

    /**
     * Null is ignored; greenDAO's update writes the row with the goal's key.
     */
    public void updateGoal(DailyGoal goal) {
        if (goal != null) {
            daoSession.getGoalDao().update(goal);
        }
    }

    /**
     * True when the current user has at least one goal of type 2; count(*) returns exactly one
     * row, so the loop reads it once.
     */
    public boolean hasCustomGoal() {
        String userId = getCurrentUserId();
        String[] selection = new String[]{userId};
        cursor = daoSession.getDatabase().rawQuery("select count(*) from ht_goal where user_id = ? and goal_type = 2", selection);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the current user's type-1 goal or null; with no limit, unique() requires that at
     * most one such row exists, which saveGoal maintains by reusing the id.
     */
    public DailyGoal loadGoal() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        return daoSession.getGoalDao().queryBuilder()
                .where(GoalDao.Properties.GoalType.eq(1))
                .where(GoalDao.Properties.UserId.eq(userId))
                .build().unique();
    }

    /**
     * Returns an empty list when the newest goal of the chosen day has sport type -1, the
     * placeholder removeGoal stores when the last goal is removed; otherwise the day's goals as
     * loadGoalsOfDay returns them.
     */
    public List<DailyGoal> loadGoalsAt(long date) {
        List<DailyGoal> records = HealthDbManager.getInstance().loadGoalsOfDay(date);
        if (records != null && records.size() > 0
                && records.get(0).getSportType() == -1) {
            return new ArrayList<>();
        }
        return records;
    }

    /**
     * Falls back to 8000 when the current user has no type-1 goal.
     */
    public int loadDailyStepGoal() {
        String userId = getCurrentUserId();
        DailyGoal goal = daoSession.getGoalDao().queryBuilder()
                .where(GoalDao.Properties.GoalType.eq(1))
                .where(GoalDao.Properties.UserId.eq(userId))
                .build().unique();
        if (goal == null) {
            return 8000;
        } else {
            return goal.getDayStep();
        }
    }

    /**
     * Sums sport_time over dates that compare as text greater than the cutoff from
     * DateUtils.getDateBeforeDays, so the cutoff day itself is excluded; the aggregate yields one
     * row, read once.
     */
    public int sumSportTime(int dayBefore) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String date = DateUtils.getDateBeforeDays(dayBefore);
        String[] selection = new String[]{userId, deviceId, date};
        cursor = daoSession.getDatabase().rawQuery("select sum(sport_time) as totalTime from ht_sport where user_id = ? and device_id = ? and date > ?", selection);
        int totalSportTime = 0;
        while (cursor.moveToNext()) {
            totalSportTime = cursor.getInt(0);
        }
        cursor.close();
        return totalSportTime;
    }

    /**
     * Same window as sumSportTime, summing total_calorie and reading the sum with getInt.
     */
    public int sumSportCalorie(int dayBefore) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String date = DateUtils.getDateBeforeDays(dayBefore);
        String[] selection = new String[]{userId, deviceId, date};
        cursor = daoSession.getDatabase().rawQuery("select sum(total_calorie) as totalCal from ht_sport where user_id = ? and device_id = ? and date > ?", selection);
        int totalSportTime = 0;
        while (cursor.moveToNext()) {
            totalSportTime = cursor.getInt(0);
        }
        cursor.close();
        return totalSportTime;
    }

    /**
     * Counts distinct dates with at least one sport record after the cutoff, for the current user
     * and bound device.
     */
    public int countActiveDays(int dayBefore) {
        int activeDays = 0;
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String date = DateUtils.getDateBeforeDays(dayBefore);
        String[] selection = new String[]{userId, deviceId, date};
        cursor = daoSession.getDatabase().rawQuery("select count(*) as accumulative from (select distinct date from ht_sport where user_id = ? and device_id = ? and date > ?)", selection);
        while (cursor.moveToNext()) {
            activeDays = cursor.getInt(0);
        }
        cursor.close();
        return activeDays;
    }

    /**
     * Walks the distinct dates in sorted order and counts runs of consecutive days through
     * DateUtils.isConsecutiveDay. Example: days 3, 4, 5, 7, 8 of a month give runs 1, 2, 3, then a
     * reset to 1, then 2, so the result is 3. No rows give 0 and a single date gives 1.
     */
    public int getMaxStreakDays(int dayBefore) {
        int maxStreakDays = 0;
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String date = DateUtils.getDateBeforeDays(dayBefore);
        String[] selection = new String[]{userId, deviceId, date};
        cursor = daoSession.getDatabase().rawQuery("select distinct date from ht_sport where user_id = ? and device_id = ? and date > ? order by date", selection);
        int streaks = 0;
        String pre = null;
        while (cursor.moveToNext()) {
            if (pre == null) {
                pre = cursor.getString(0);
                streaks++;
                maxStreakDays = streaks;
            } else {
                String curr = cursor.getString(0);
                boolean consecutive = DateUtils.isConsecutiveDay(pre, curr);
                if (consecutive) {
                    streaks++;
                    if (maxStreakDays < streaks) {
                        maxStreakDays = streaks;
                    }
                } else {
                    streaks = 1;
                }
                pre = curr;
            }
        }
        cursor.close();
        return maxStreakDays;
    }

    /**
     * Maps the metric to one aggregate expression, runs it over sports of the current user and
     * bound device whose date lies between dayBefore and today (both inclusive), and returns the
     * value as a String despite the Object return type. Example: COUNT_SPORT with ALL runs "select
     * count(*) from ht_sport where user_id = ? and device_id = ? and date between ? and ?".
     * Unknown metrics, and sums or extremes that come out NULL because no rows match, yield "0".
     */
    public Object queryStatistic(SportMetric metric, SportType sportType, String dayBefore, String today) {
        String sql;
        String result = "0";
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String type;

        switch (metric) {
            case TOTAL_DISTANCE:
                type = "sum(total_distance)";
                break;
            case TOTAL_SPORT_TIME:
                type = "sum(sport_time)";
                break;
            case TOTAL_CALORIE:
                type = "sum(total_calorie)";
                break;
            case TOTAL_STEPS:
                type = "sum(total_steps)";
                break;
            case TOTAL_ALTITUDE:
                type = "sum(total_altitude)";
                break;
            case COUNT_SPORT:
                type = "count(*)";
                break;
            case ACTIVE_DAY:
                type = "count(distinct date)";
                break;
            case AVG_PACE:
                type = "avg(avg_pace)";
                break;
            case MAX_PACE:
                type = "max(avg_pace)";
                break;
            case MIN_PACE:
                type = "min(avg_pace)";
                break;
            case MAX_ALTITUDE:
                type = "max(total_altitude)";
                break;
            case MAX_STEPS:
                type = "max(total_steps)";
                break;
            case MAX_SPORT_TIME:
                type = "max(sport_time)";
                break;
            case MAX_DISTANCE:
                type = "max(total_distance)";
                break;
            default:
                type = null;
                break;
        }
        if (type == null) {
            return "0";
        }
        sql = "select " + type + " from ht_sport where user_id = ? and device_id = ? and date between ? and ?"
                + (sportType == SportType.ALL ? "" : (" and sport_type = " + sportType.value()));
        // Excluding zero paces keeps records without a pace from always winning the minimum.
        if (metric == SportMetric.MIN_PACE) {
            sql += " and avg_pace != 0";
        }
        final String[] selection = new String[]{userId, deviceId, dayBefore, today};
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, selection);
        if (cursor == null) {
            return "0";
        }
        while (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        if (result == null) {
            return "0";
        } else {
            return result;
        }
    }

    /**
     * Returns [total, average, max]. Total adds all daily calories to all sport calories for the
     * current user and bound device; average divides that total by the number of distinct daily
     * dates, or is 0 with no daily rows; max is the largest single daily total_calorie and ignores
     * sports. Example: daily rows summing to 3000 over 3 dates plus 600 from sports give [3600,
     * 1200, max daily value].
     */
    public List<Float> loadCalorieSummary() {
        List<Float> result = new ArrayList<>();
        Cursor cursor; // its own: the home screen runs this on two threads at once
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        float total;
        int days = 0;
        float avg;
        float max = 0;
        Float min = 0f;
        String[] selection = new String[]{userId, deviceId};
        cursor = daoSession.getDatabase().rawQuery("select sum(total_calorie) from ht_daily where user_id = ? and device_id = ?", selection);
        float sum1 = 0;
        while (cursor.moveToNext()) {
            sum1 = cursor.getFloat(0);
        }
        cursor.close();
        cursor = daoSession.getDatabase().rawQuery("select sum(total_calorie) from ht_sport where user_id = ? and device_id = ?", selection);
        float sum2 = 0;
        while (cursor.moveToNext()) {
            sum2 = cursor.getFloat(0);
        }
        cursor.close();
        total = sum1 + sum2;
        result.add(0, total);


        cursor = daoSession.getDatabase().rawQuery("select count(distinct date) from ht_daily where user_id = ? and device_id = ?", selection);
        while (cursor.moveToNext()) {
            days = cursor.getInt(0);
        }
        cursor.close();
        if (days == 0) {
            avg = 0f;
        } else {
            avg = total / days;
        }
        result.add(1, avg);

        cursor = daoSession.getDatabase().rawQuery("select max(total_calorie) from ht_daily where user_id = ? and device_id = ?",selection);
        while (cursor.moveToNext()) {
            max = cursor.getFloat(0);
        }
        cursor.close();
        result.add(2, max);

        return result;
    }

    /**
     * Counts heart-rate rows of both kinds for the current user and bound device.
     */
    public boolean hasHeartRateData() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String[] selection = new String[]{userId, deviceId};
        cursor = daoSession.getDatabase().rawQuery("select count(*) from ht_heart_rate where user_id = ? and device_id = ?", selection);
        int total = 0;
        while (cursor.moveToNext()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        if (total > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setMetricUnit(boolean isMetric) {
        UserInfo user = daoSession.getUserDao().queryBuilder().where(UserDao.Properties.UserId.eq(getCurrentUserId())).limit(1).build().unique();
        // Does nothing when the current user has no stored row.
        if (user != null) {
            user.setMetric(!isMetric);
            daoSession.getUserDao().insertOrReplace(user);
        }
    }

    /**
     * No ordering is set; loadSportSegments returns the same rows sorted by start time.
     */
    public List<SportSegment> loadSportSegmentList(long sportId) {
        return daoSession.getSportSegmentDao().queryBuilder().where(SportSegmentDao.Properties.SportId.eq(sportId)).build().list();
    }

    //get goals of day by date and sport type
    public List<DailyGoal> loadGoalsOfTypeOnDay(int type, long date) {
        // Filters the goals of the day picked by loadGoalsOfDay, so the day actually used is the
        // one of the newest custom goal at or before date.
        List<DailyGoal> list = loadGoalsOfDay(date);
        List<DailyGoal> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DailyGoal goal : list) {
                if (goal.getSportType() == type) {
                    result.add(goal);
                }
            }
        }
        return result;
    }

    //replaces today's goals with the given list
    public void replaceGoals(List<DailyGoal> goals) {
        // Deletes the current user's type-2 goals updated since today's start, then inserts each
        // given goal with a cleared id and fresh times, so they become the newest custom goals
        // that loadGoalsOfDay picks. The objects passed in are changed in place.
        deleteTodayGoals();
        for (int i = 0; i < goals.size(); i++) {
            DailyGoal goal = goals.get(i);
            goal.setGoalId(null);
            goal.setCreateTime(System.currentTimeMillis());
            goal.setUpdateTime(System.currentTimeMillis());
            daoSession.getGoalDao().insert(goal);
        }
    }

    /**
     * Nothing is stored when the current day's goal set is empty or is the -1 placeholder.
     * Otherwise any goal with the same sport type is dropped, the new goal is appended and the
     * whole set is rewritten through replaceGoals.
     */
    public void addGoal(DailyGoal goal) {
        List<DailyGoal> allGoals = loadGoalsOfDay(System.currentTimeMillis());
        if (allGoals != null && allGoals.size() > 0) {
            if (allGoals.get(0).getSportType() == -1) {
                return;
            }
            // Iterating backwards lets remove() run inside the loop without skipping the element
            // that moves into the freed slot.
            for (int i = allGoals.size() - 1; i >= 0; i--) {
                DailyGoal record = allGoals.get(i);
                if (goal.getSportType() == record.getSportType()) {
                    allGoals.remove(record);
                }
            }
            allGoals.add(goal);
            replaceGoals(allGoals);
        }
    }

    /**
     * Finds the latest custom (type 2) goal created at or before the given time. It then returns
     * every custom goal created on that goal's day, newest first. The list is empty when there are none.
     */
    public List<DailyGoal> loadGoalsOfDay(long date) {
        String userId = getCurrentUserId();
        Query<DailyGoal> query = daoSession.getGoalDao().queryBuilder()
                .where(GoalDao.Properties.UserId.eq(userId))
                .where(GoalDao.Properties.GoalType.eq(2))
                .where(GoalDao.Properties.CreateTime.le(date))
                .orderDesc(GoalDao.Properties.CreateTime).limit(1).build();
        if (query.list().size() > 0) {
            DailyGoal todayGoal = query.list().get(0);
            // Integer division by 86,400,000 ms rounds the creation time down to a UTC midnight.
            // Example: createTime 90,000,000 gives start 86,400,000 and end 172,800,000, and the
            // query below takes both bounds inclusively.
            long startTime = (todayGoal.getCreateTime() / (24*60*60*1000l))*(24*60*60*1000l);
            long endTime = (todayGoal.getCreateTime() / (24*60*60*1000l) + 1l)*(24*60*60*1000l);
            return daoSession.getGoalDao().queryBuilder()
                    .where(GoalDao.Properties.UserId.eq(getCurrentUserId()))
                    .where(GoalDao.Properties.GoalType.eq(2))
                    .where(GoalDao.Properties.CreateTime.ge(startTime))
                    .where(GoalDao.Properties.CreateTime.le(endTime))
                    .orderDesc(GoalDao.Properties.CreateTime).build().list();
        }
        // Reached only when no custom goal exists at or before date, so the list returned is
        // empty.
        return query.list();
    }

    public List<DailyGoal> loadAllGoalsOfType(int type) {
        List<DailyGoal> goalList = new ArrayList<>();
        // Returns the current user's goals of the given type, most recently updated first.
        return daoSession.getGoalDao().queryBuilder()
                .where(GoalDao.Properties.GoalType.eq(type))
                .where(GoalDao.Properties.UserId.eq(getCurrentUserId())).orderDesc(GoalDao.Properties.UpdateTime).build().list();
    }

    /**
     * Drops the goal with this id from the current day's set. If none are left, today's goals are
     * deleted and a placeholder goal with sport type -1 is stored, so loadGoalsOfDay still finds a
     * goal for the day and loadGoalsAt and addGoal treat the day as having none. Otherwise the
     * remaining goals are rewritten through replaceGoals.
     */
    public void removeGoal(long goalId) {
        List<DailyGoal> allGoals = loadGoalsOfDay(System.currentTimeMillis());
        for (int i = allGoals.size() - 1; i >= 0; i--) {
            DailyGoal goal = allGoals.get(i);
            if (goal.getGoalId() == goalId) {
                allGoals.remove(i);
            }
        }
        if (allGoals.size() == 0) {
            deleteTodayGoals();
            DailyGoal goal = createDefaultGoal();
            daoSession.getGoalDao().insertOrReplace(goal);
        } else {
            replaceGoals(allGoals);
        }
    }

    /**
     * Builds the placeholder goal: type 2 so the custom-goal queries find it, sport type -1 as the
     * marker they check, stamped with the current time.
     */
    private DailyGoal createDefaultGoal() {
        DailyGoal newGoal = new DailyGoal();
        newGoal.setSportType(-1);
        newGoal.setUserId(getCurrentUserId());
        newGoal.setUpdateTime(System.currentTimeMillis());
        newGoal.setCreateTime(System.currentTimeMillis());
        newGoal.setGoalType(2);
        return newGoal;
    }

    /**
     * Today's start comes from formatting now as "yyyy-MM-dd" and parsing it back. Goals are
     * selected by update time at or after that point, not by creation time. Any exception ends the
     * loop quietly: rows already deleted stay deleted and the rest remain.
     */
    public void deleteTodayGoals() {
        try {
            long todayStartTime = DateUtils.toMillis(DateUtils.parse(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")));
            List<DailyGoal> list = daoSession.getGoalDao().queryBuilder()
                    .where(GoalDao.Properties.GoalType.eq(2))
                    .where(GoalDao.Properties.UserId.eq(getCurrentUserId()))
                    .where(GoalDao.Properties.UpdateTime.ge(todayStartTime))
                    .build().list();
            for (DailyGoal record : list) {
                daoSession.getGoalDao().delete(record);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every type-2 goal of the current user whatever its date; errors are swallowed in the
     * same way as in deleteTodayGoals.
     */
    public void deleteAllCustomGoals() {
        try {
            List<DailyGoal> list = daoSession.getGoalDao().queryBuilder()
                    .where(GoalDao.Properties.GoalType.eq(2))
                    .where(GoalDao.Properties.UserId.eq(getCurrentUserId()))
                    .build().list();
            for (DailyGoal record : list) {
                daoSession.getGoalDao().delete(record);
            }
        } catch (Exception e) {
        }
    }

    /**
     * get sports of the current week
     *
     * @return
     */
    public List<SportRecord> loadSportsOfCurrentWeek() {
        // Queries each date from DateUtils.getDatesOfWeek(today) in turn, so the result is grouped
        // by date in that list's order, covering the current user and bound device.
        List<String> dates = DateUtils.getDatesOfWeek(DateUtils.getToday());
        List<SportRecord> result = new ArrayList<>();
        String userId = getCurrentUserId();
        for (String date : dates) {
            List<SportRecord> sports = new ArrayList<>();
            String deviceId = BindingInfo.getInstance().getBoundAddress();
            List<SportRecord> records = daoSession.getSportDao().queryBuilder()
                    .where(SportDao.Properties.UserId.eq(userId))
                    .where(SportDao.Properties.DeviceId.eq(deviceId))
                    .where(SportDao.Properties.Date.eq(date))
                    .build().list();
            for (SportRecord record : records) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Every user-scoped query depends on this value; when the stored preference is empty it falls
     * back to the literal "temp_user_id".
     */
    public String getCurrentUserId() {
        String result = PreferenceUtils.getString(HitFitApplication.getInstance(), Constants.currentUserId, Constants.tempUserId);
        if (StringUtils.isEmpty(result)) {
            result = "temp_user_id";
        }
        return result;
    }

    public List<String> loadSportDates(SportType sportType) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        List<String> result = new ArrayList<>();
        // With no ORDER BY, the dates come back in the order SQLite produces; SportType.ALL omits
        // the type filter.
        String sql = new StringBuilder("select distinct date")
                .append(" from ht_sport")
                .append(" where user_id = ? and device_id = ?")
                .append(sportType == SportType.ALL ? "" : " and sport_type = " + sportType.value())
                .toString();
        String[] args = new String[]{userId, deviceId};
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            result.add(date);
        }
        cursor.close();
        return result;
    }

    public TrackRecord loadTrack(long id) {
        // Looks the track up by its sport id rather than its own key; limit(1) keeps unique() from
        // failing if several tracks reference one sport.
        return daoSession.getTrackDao().queryBuilder().where(TrackDao.Properties.SportId.eq(id)).limit(1).build().unique();
    }

    public void saveTrack(TrackRecord track) {
        daoSession.getTrackDao().insertOrReplace(track);
    }

    /**
     * Returns the tracks of every user and device.
     */
    public List<TrackRecord> loadAllTracks() {
        return daoSession.getTrackDao().queryBuilder().build().list();
    }

    /**
     * Returns the current user's type-0 alarms on the bound device by reminder time. As a side
     * effect, each enabled alarm whose repeat field is "0000000" and which isAlarmDue reports as
     * passed is switched off and saved, with its update time reset to its creation time; the
     * returned list holds these changed objects.
     */
    public List<Alarm> loadAlarms() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        List<Alarm> list = daoSession.getAlarmDao().queryBuilder()
                .where(AlarmDao.Properties.UserId.eq(userId))
                .where(AlarmDao.Properties.DeviceId.eq(deviceId))
                .where(AlarmDao.Properties.Type.eq(0))
                .orderAsc(AlarmDao.Properties.ReminderTime).build().list();

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRepeat().equals("0000000") && list.get(i).getStatus()) {
                    if (isAlarmDue(list.get(i))) {
                        Alarm alarm = list.get(i);
                        alarm.setStatus(false);
                        alarm.setUpdateTime(alarm.getCreateTime());
                        saveAlarm(alarm);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 判断单次闹钟是否已经响过（过期）
     *
     * @param alarm
     * @return
     */
    private boolean isAlarmDue(Alarm alarm) {
        long remindTime = alarm.getReminderTime();
        Calendar calendar = Calendar.getInstance();

        // Seconds since local midnight at minute precision, the same scale as reminderTime; 07:30
        // gives 27000.
        long currTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;

        calendar.setTimeInMillis(alarm.getUpdateTime());

        // The moment the alarm was last updated, reduced to seconds since midnight on that day.
        long updateTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;

        if (updateTime > remindTime) {
            //闹钟在开启闹钟之后并且过了24小时
            if (System.currentTimeMillis() >= alarm.getUpdateTime() - ((updateTime - remindTime) * 1000) + 24 * 3600 * 1000) {
                return true;
            }
        } else {
            // When the update came at or before the reminder time of its day, only the current
            // clock time is compared with reminderTime, not the date: reminder 07:00, updated
            // 06:00, now 08:00 returns true.
            if (currTime > remindTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * insertOrReplace overwrites the alarm with the same key, which is how loadAlarms persists a
     * switched-off alarm.
     */
    public void saveAlarm(Alarm alarm) {
        daoSession.getAlarmDao().insertOrReplace(alarm);
    }

    public void saveBlood(Blood blood) {
        daoSession.getBloodDao().insertOrReplace(blood);
    }

    /**
     * A record with no id has never been inserted, so nothing is written for it.
     */
    public void updateSport(SportRecord sport) {
        if (sport.getId() != null) {
            daoSession.getSportDao().update(sport);
        }
    }

    /**
     * Type-3 rows for the bound device with this exact date, oldest first, from any user;
     * clearTodayRecords uses this list to delete today's rows of that type.
     */
    public List<Blood> loadBloodRecordsByTag(String date) {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        List<Blood> list = daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(3))
                .where(BloodDao.Properties.Date.eq(date))
                .orderAsc(BloodDao.Properties.CreateTime).build().list();
        return list;
    }

    public List<HashMap<String, String>> loadBloodDailySummary() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String[] args = new String[]{userId, deviceId};
        // Groups type-3 rows of the current user and bound device by date; each map holds keys
        // "date", "min" and "max", with the values read as strings.
        String sql = "select date,MIN(value),MAX(value) from ht_blood where type = 3 and user_id=? and device_id=? group by date"
                + " ORDER BY create_time desc";
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, args);

        List<HashMap<String, String>> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            String min = cursor.getString(1);
            String max = cursor.getString(2);
            HashMap<String, String> item = new HashMap<>();
            item.put("date", date);
            item.put("min", min);
            item.put("max", max);
            result.add(item);
        }
        cursor.close();
        return result;
    }

    public List<HeartRate> loadHeartRatesOfDay(String date, boolean isAutomatic) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // The bounds work as text: any "yyyy-MM-dd HH:mm:ss" string with this date prefix sorts
        // between " 00:00:00" and " 59:59:59", since hours only reach 23; for example "<date>
        // 14:05:00" falls inside.
        String start = date + " 00:00:00";
        String end = date + " 59:59:59";
        // Filters by bound device, flag and day, with no user filter, sorted by time index.
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(isAutomatic))
                .where(HeartRateDao.Properties.Date.ge(start))
                .where(HeartRateDao.Properties.Date.le(end))
                .orderAsc(HeartRateDao.Properties.TimeIndex).build().list();
    }

    public List<HeartRate> loadHeartRatesOfDayAll(String date) {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        String start = date + " 00:00:00";
        String end = date + " 59:59:59";
        // Same day range as loadHeartRatesOfDay but with both flags; clearTodayRecords deletes
        // through this list.
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Date.ge(start))
                .where(HeartRateDao.Properties.Date.le(end))
                .orderAsc(HeartRateDao.Properties.TimeIndex).build().list();
    }

    public HeartRate loadLatestAutoHeartRate() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Newest automatic reading by creation time on the bound device, from any user.
        return daoSession.getHeartRateDao().queryBuilder()
                .where(HeartRateDao.Properties.DeviceId.eq(deviceId))
                .where(HeartRateDao.Properties.Automatic.eq(true))
                .orderDesc(HeartRateDao.Properties.CreateTime).limit(1).build().unique();
    }

    public List<Blood> loadBloodPressuresInRange(long startTime, long endTime) {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        //low to high
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.CreateTime.le(endTime))
                .where(BloodDao.Properties.CreateTime.ge(startTime))
                .where(BloodDao.Properties.Type.eq(1))
                .orderAsc(BloodDao.Properties.CreateTime).build().list();
    }

    public List<Blood> loadBloodOxygensInRange(long startTime, long endTime) {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        //low to high
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.CreateTime.le(endTime))
                .where(BloodDao.Properties.CreateTime.ge(startTime))
                .where(BloodDao.Properties.Type.eq(2))
                .orderAsc(BloodDao.Properties.CreateTime).build().list();
    }

    public HashMap loadDailySegmentTotals(String dailyId) {
        HashMap map = new HashMap();
        String[] selection = new String[]{dailyId};
        // The dailyId is bound as a string parameter. Active time, steps and distance are read
        // with getInt and calories with getFloat, stored under the Constants keys.
        cursor = daoSession.getDatabase().rawQuery("select sum(active_time),sum(steps_count),sum(calorie_count),sum(distance_count) from ht_daily_segment where daily_id = ? ", selection);
        while (cursor.moveToNext()) {
            map.put(Constants.totalSportTime, cursor.getInt(0));
            map.put(Constants.totalSportSteps, cursor.getInt(1));
            map.put(Constants.totalCal, cursor.getFloat(2));
            map.put(Constants.totalDistance, cursor.getInt(3));
        }

        cursor.close();
        // An aggregate without GROUP BY returns one row, so the map is normally filled by the loop
        // above; the zeros apply only when no row comes back.
        if (map.size() == 0) {
            map.put(Constants.totalSportTime, 0);
            map.put(Constants.totalSportSteps, 0);
            map.put(Constants.totalCal, 0);
            map.put(Constants.totalDistance, 0);
        }

        return map;
    }

    public Blood loadLatestBloodPressure() {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Newest type-1 row on the bound device from any user, or null.
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(1))
                .orderDesc(BloodDao.Properties.CreateTime).limit(1)
                .build().unique();
    }

    public List<Blood> loadRecentBloodPressures() {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Up to 300 newest type-1 rows on the bound device, newest first.
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(1))
                .orderDesc(BloodDao.Properties.CreateTime).limit(300)
                .build().list();
    }

    public Blood loadLatestBloodOxygen() {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Newest type-2 row on the bound device from any user, or null.
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(2))
                .orderDesc(BloodDao.Properties.CreateTime).limit(1)
                .build().unique();
    }

    public void deleteAlarm(long id) {
        // Deletes by primary key; an unknown id changes nothing.
        daoSession.getAlarmDao().deleteByKey(id);
    }

    public void closeSession() {
        if (daoSession != null) {
            // clear() empties the session's cached entities, so later loads read from the
            // database; the session itself remains usable.
            daoSession.clear();
        }
    }

    public Blood loadLatestTemperature() {
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Newest type-3 row on the bound device, the same type clearTodayRecords removes day by
        // day.
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(3))
                .orderDesc(BloodDao.Properties.CreateTime).limit(1)
                .build().unique();
    }

    public List<Blood> loadRecentBloodOxygens() {
        String userId = getCurrentUserId();
        String deviceId = BindingInfo.getInstance().getBoundAddress();
        // Unlike loadRecentBloodPressures, also filters on the current user; up to 300 rows,
        // newest first.
        return daoSession.getBloodDao().queryBuilder()
                .where(BloodDao.Properties.UserId.eq(userId))
                .where(BloodDao.Properties.DeviceId.eq(deviceId))
                .where(BloodDao.Properties.Type.eq(2))
                .orderDesc(BloodDao.Properties.CreateTime).limit(300)
                .build().list();
    }

    /**
     * Deletes today's daily steps and their segments, today's sports and their segments, today's
     * heart rates, today's sleep and its segments, and today's type-3 blood rows, in that order.
     * Parent rows are deleted before their children are looked up, which works because each child
     * query uses the id already held in the loaded object. An exception logs its message and
     * stops, leaving later categories untouched.
     */
    public void clearTodayRecords() {
        try {
            String userId = getCurrentUserId();
            String deviceId = BindingInfo.getInstance().getBoundAddress();
            DailySteps dailySteps = loadDailySteps(DateUtils.getToday());
            if (dailySteps != null) {
                daoSession.getDailyStepsDao().delete(dailySteps);
                List<DailyStepsSegment> segments = loadDailyStepsSegments(dailySteps.getId());
                for (DailyStepsSegment segment : segments) {
                    daoSession.getDailyStepsSegmentDao().delete(segment);
                }
            }
            List<SportRecord> records = loadSportsByDate(DateUtils.getToday());
            for (SportRecord record : records) {
                daoSession.getSportDao().delete(record);
                List<SportSegment> sportSegments = loadSportSegments(record.getId());
                for (SportSegment sportSegment : sportSegments) {
                    daoSession.getSportSegmentDao().delete(sportSegment);
                }
            }
            List<HeartRate> heartRates = loadHeartRatesOfDayAll(DateUtils.getToday());
            for (HeartRate heartRate : heartRates) {
                Log.v("APP_TEST", "HeartRate:" + heartRate);
                // The SQL deletes every heart-rate row for this device, the current user and the
                // exact timestamp string, so one statement can remove several rows that share a
                // date.
                daoSession.getDatabase()
                        .execSQL("delete from ht_heart_rate where device_id=? and user_id=? and  date=?",
                                new Object[]{heartRate.getDeviceId(), userId, heartRate.getDate()});
            }
            SleepRecord sleepRecord = loadSleepByDate(DateUtils.getToday());
            if (sleepRecord != null) {
                daoSession.getSleepDao().delete(sleepRecord);
                // Segments go by raw SQL on the sleep id, removing them all in one statement.
                daoSession.getDatabase()
                        .execSQL("delete from ht_sleep_segment where sleep_id=?",
                                new Object[]{sleepRecord.getSleepId()});
            }
            List<Blood> bloods = loadBloodRecordsByTag(DateUtils.getToday());
            for (Blood blood : bloods) {
                daoSession.getBloodDao().delete(blood);
            }
        } catch (Exception e) {
            Log.v("app_815", e.getMessage());
        }
    }
}
