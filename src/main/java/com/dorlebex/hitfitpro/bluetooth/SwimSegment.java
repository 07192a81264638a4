/*
 * Turns one comma-separated swim reply into a saved SportRecord with sport type 18, working
 * entirely from the constructor. Only a reply of exactly six fields is parsed: fields 2 to 5 give
 * the index, start seconds, times and calories. The record is saved through HealthDbManager, and
 * when the save returns an id a delayed BubbleManager notification follows.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.main.BubbleManager;

import java.util.Calendar;
import java.util.Date;

public class SwimSegment {
	int startTime;
	int calories;
	int times;
	int indexId;
	
	Long recordId = null;

	public SwimSegment(String data) {
		
		String[] items = data.split(",");
		
		// Any other field count leaves every value 0 and saves nothing; fields 0 and 1 are not
		// read, and indexId is kept only for toString.
		if(items.length == 6) {
			indexId = Integer.parseInt(items[2]);
			startTime = Integer.parseInt(items[3]);
			times = Integer.parseInt(items[4]);
			calories = Integer.parseInt(items[5]);
			
			saveSegment(startTime, calories, times);
		}
	}
	
	private void saveSegment(int startTime, int calories, int times) {
		SportRecord sport = new SportRecord();
		sport.setStartTime(startTime);
		sport.setTotalCalorie(calories);
		// The end time is start plus times, in the same units: a start of 1000 and times of 300
		// give 1300.
		sport.setEndTime(startTime + times);
		sport.setSportType(18);
		
		// Widening to long before multiplying by 1000 avoids int overflow, since any start above
		// 2147483 seconds times 1000 exceeds Integer.MAX_VALUE.
		long startTimeMillis = DateUtils.toLocalMillis(Long.parseLong("" + startTime) * 1000);
		Date startDate = new Date(startTimeMillis);
	    Log.d("yht_bt_swim", "date\t" + startDate.toString());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		Log.d("yht_bt_swim", "calendar\t" + calendar.toString());
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1; month 3 and day 5 are padded to "03" and "05"
		// in the date string.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = year + "-" + DateUtils.padTwoDigits(month) + "-" + DateUtils.padTwoDigits(day);
		
		sport.setYear(year);
		sport.setMonth(month);
		sport.setDay(day);
		sport.setDate(date);
		
		sport.setSportTime(times);
		recordId = HealthDbManager.getInstance().saveSport(sport);
		if (null != recordId) {
			// The same 4000 ms delayed notification as for other sport saves; an interrupt skips
			// it and only logs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(4000);
						BubbleManager.getInstance().postSportInsertDone();
						Log.d("dorlebex_bubble","WTDSwimSeg notify");

					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.d("dorlebex_bubble","WTDSwimSeg exception "+e.toString());
					}
				}
			}).start();
		}
		
		Log.d("yht_bt_swim", "sport\t" + sport.toString());
	}
	
	@Override
	public String toString() {
		return "WTDSwimSeg{" +
				"startTime=" + startTime + 
				", calories=" + calories + 
				", times=" + times + 
				", indexId=" + indexId + '}';
	}

}
