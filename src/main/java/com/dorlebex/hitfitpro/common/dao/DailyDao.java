/*
 * Reads daily step summaries from the ht_daily table for the Bluetooth device currently bound,
 * turning each row into a DailySteps object. All three queries use the db handle and cursor field
 * inherited from BaseDao, reassigning cursor and closing it before they return. The two list
 * methods order rows newest day first by year, month and day. With no matching rows, they return
 * an empty list rather than null.
 */
package com.dorlebex.hitfitpro.common.dao;

import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.device.BindingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for ht_daily. Rows are kept to the bound device's: in Java for the whole history, in SQL
 * for a page and a day.
 */
public class DailyDao extends BaseDao {

    public List<DailySteps> getAllDaily() {
        // The result is discarded; the call's effect is refreshing HitFitApplication's cached
        // session from preferences when it is missing or stale.
        HitFitApplication.getInstance().getSession();
        // mUserId holds the bound device address, which is compared with the device_id column.
        String mUserId = BindingInfo.getInstance().getBoundAddress();
        List<DailySteps> dailyStepsList = new ArrayList<>();
        // Every row of every device is fetched and the device check happens in the loop, so the
        // cost grows with the whole table.
        cursor = db.rawQuery("select * from ht_daily order by year desc,month desc,day desc ",null);
        if (cursor.moveToFirst()){
            do {
                long dailyId = cursor.getLong(cursor.getColumnIndex("daily_id"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int year = cursor.getInt(cursor.getColumnIndex("year"));
                int month = cursor.getInt(cursor.getColumnIndex("month"));
                int day = cursor.getInt(cursor.getColumnIndex("day"));
                int totalSteps = cursor.getInt(cursor.getColumnIndex("total_steps"));
                float totalCalorie = cursor.getFloat(cursor.getColumnIndex("total_calorie"));
                int totalDistance = cursor.getInt(cursor.getColumnIndex("total_distance"));
                int totalActiveTime = cursor.getInt(cursor.getColumnIndex("total_active_time"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                long uploadTime = cursor.getLong(cursor.getColumnIndex("upload_time"));
                // Rows of other devices are read and then dropped here; equals is called on the
                // bound address, so a null device_id value simply fails the check.
                if (mUserId.equals(deviceId)){
                    DailySteps dailySteps = new DailySteps(dailyId, userId, deviceId, date, year, month, day, totalSteps, totalCalorie, totalDistance, totalActiveTime, createTime, updateTime, uploadTime);
                    dailyStepsList.add(dailySteps);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dailyStepsList;
    }

    /**
     * page is used directly as the SQL offset, counted in the bound device's rows: page=20,
     * rows=10 skips 20 rows and reads rows 21–30. The device filter runs before the limit.
     */
    public List<DailySteps> getDailyPage(int page, int rows) {
        HitFitApplication.getInstance().getSession();
        String mUserId = BindingInfo.getInstance().getBoundAddress();
        List<DailySteps> dailyStepsList = new ArrayList<>();
        // rows and page are ints concatenated into the SQL, while the address is bound as a
        // parameter; page=0, rows=7 gives the bound device's seven newest days.
        cursor = db.rawQuery("select * from ht_daily where device_id = ? order by year desc,month desc,day desc limit "+rows+" offset "+page,new String[]{mUserId});
        int i=0;
        if (cursor.moveToFirst()){
            do {
                // Counts rows returned by the query. Used only for logging.
                i++;
                Log.v("YHF_TEST"," i ="+i);
                long dailyId = cursor.getLong(cursor.getColumnIndex("daily_id"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int year = cursor.getInt(cursor.getColumnIndex("year"));
                int month = cursor.getInt(cursor.getColumnIndex("month"));
                int day = cursor.getInt(cursor.getColumnIndex("day"));
                int totalSteps = cursor.getInt(cursor.getColumnIndex("total_steps"));
                float totalCalorie = cursor.getFloat(cursor.getColumnIndex("total_calorie"));
                int totalDistance = cursor.getInt(cursor.getColumnIndex("total_distance"));
                int totalActiveTime = cursor.getInt(cursor.getColumnIndex("total_active_time"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                long uploadTime = cursor.getLong(cursor.getColumnIndex("upload_time"));
                // Repeats the SQL device filter, so rows that reach this point normally all pass.
                if (mUserId.equals(deviceId)){
                    DailySteps dailySteps = new DailySteps(dailyId, userId, deviceId, date, year, month, day, totalSteps, totalCalorie, totalDistance, totalActiveTime, createTime, updateTime, uploadTime);
                    dailyStepsList.add(dailySteps);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dailyStepsList;
    }

    /**
     * Only total_steps is read; the other fields keep the DailySteps defaults. Only the bound
     * device's row of the date is read. If none match, an empty object is returned, never null.
     */
    public DailySteps getDailyByDate(String date) {
        DailySteps dailySteps = new DailySteps();
        // date is matched as an exact string, so it must use the same format as the stored date
        // column.
        cursor = db.query("ht_daily", null, "date = ? and device_id = ?",
                new String[]{date, BindingInfo.getInstance().getBoundAddress()}, null, null, null);
        if (cursor.moveToFirst()){
            do {
                // If several rows share the date and device, each overwrites the previous value
                // and the last one read wins: rows of 3000 and then 5000 give 5000.
                dailySteps.setTotalSteps(cursor.getInt(cursor.getColumnIndex("total_steps")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dailySteps;
    }
}
