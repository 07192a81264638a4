/*
 * Stores and looks up daily goals in the ht_goal table through the db, cursor and contentValues
 * fields inherited from BaseDao. insert writes a full goal row. findGoalId locates a row by user,
 * goal type, day of week and sport type, and updateDayStep changes that row's day_step using the
 * id it found. getGoal scans for the current account's goal of type 1 and returns it, or null.
 */
package com.dorlebex.hitfitpro.common.dao;

import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.login.LoginManager;

import java.util.Calendar;

public class GoalDao extends BaseDao {

    private String tableName = "ht_goal";

    /**
     * The argument must be a DailyGoal, and any other type fails the cast with a
     * ClassCastException. create_time and update_time receive the same millisecond timestamp.
     */
    public void insert(Object pObject) {
        long now = Calendar.getInstance().getTimeInMillis();
        DailyGoal dailyGoal = (DailyGoal)pObject;
        contentValues.put("user_id", dailyGoal.getUserId());
        contentValues.put("device_id", dailyGoal.getDeviceId());
        contentValues.put("goal_type", dailyGoal.getGoalType());
        contentValues.put("day_step", dailyGoal.getDayStep());
        contentValues.put("day_start_sleep", dailyGoal.getDayStartSleep());
        contentValues.put("day_end_sleep", dailyGoal.getDayEndSleep());
        contentValues.put("day_of_week", dailyGoal.getDayOfWeek());
        contentValues.put("sport_type", dailyGoal.getSportType());
        contentValues.put("value", dailyGoal.getValue());
        contentValues.put("unit", dailyGoal.getUnit());
        contentValues.put("create_time", now);
        contentValues.put("update_time", now);

        db.insert(tableName, null, contentValues);
    }

    public void updateDayStep(Long goalId, DailyGoal dailyGoal) {
        contentValues.put("day_step", dailyGoal.getDayStep());
        // goalId is turned into the where argument by string concatenation, so a findGoalId result
        // of -1 matches only a row whose goal_id is -1.
        db.update(tableName,contentValues,"goal_id=?",new String[]{""+ goalId});
    }

    public DailyGoal getGoal() {
        // The user id here comes from the logged-in account, while findGoalId uses
        // HealthDbManager's current user id.
        String mUserId = LoginManager.getInstance().getAccount().getUserId();
        cursor = db.query(tableName, null, null,
                null, null, null, null);
        if (cursor.moveToFirst()){
            do {
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                int goalType = cursor.getInt(cursor.getColumnIndex("goal_type"));
                int dayStep = cursor.getInt(cursor.getColumnIndex("day_step"));
                int dayStartSleep = cursor.getInt(cursor.getColumnIndex("day_start_sleep"));
                int dayEndSleep = cursor.getInt(cursor.getColumnIndex("day_end_sleep"));
                int dayOfWeek = cursor.getInt(cursor.getColumnIndex("day_of_week"));
                int sportType = cursor.getInt(cursor.getColumnIndex("sport_type"));
                float value = cursor.getFloat(cursor.getColumnIndex("value"));
                int unit = cursor.getInt(cursor.getColumnIndex("unit"));
                // The first row in cursor order with goal type 1 for this user is returned; the
                // cursor is closed first because the loop exits through return.
                if (goalType == 1 && mUserId.equals(userId)) {
                    cursor.close();
                    return new DailyGoal(userId, deviceId, goalType, dayStep, dayStartSleep, dayEndSleep, dayOfWeek, sportType, value, unit);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * Unlike getGoal, this matches any goal type and ignores device_id; with no match it returns
     * -1L rather than null.
     */
    public Long findGoalId(DailyGoal dailyGoal) {
        cursor = db.query(tableName, null, null,
                null, null, null, null);
        String mUserId = HealthDbManager.getInstance().getCurrentUserId();
        int goalType = dailyGoal.getGoalType();
        int sportType = dailyGoal.getSportType();
        int dayOfWeek = dailyGoal.getDayOfWeek();
        // The query has no ORDER BY, so when several rows match, the id returned depends on the
        // order the cursor yields them.
        if (cursor.moveToFirst()){
            do {
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                Long goalId = cursor.getLong(cursor.getColumnIndex("goal_id"));
                int goalType2 = cursor.getInt(cursor.getColumnIndex("goal_type"));
                int dayOfWeek2 = cursor.getInt(cursor.getColumnIndex("day_of_week"));
                int sportType2 = cursor.getInt(cursor.getColumnIndex("sport_type"));
                if (mUserId.equals(userId) &&
                        goalType == goalType2 &&
                        dayOfWeek == dayOfWeek2 &&
                        sportType == sportType2
                        ){
                    cursor.close();
                    return goalId;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return -1L;
    }
}
