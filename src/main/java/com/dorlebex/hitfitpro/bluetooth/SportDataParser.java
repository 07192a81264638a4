/*
 * Parses a comma-separated sport upload whose records are pipe-separated and typed by an integer
 * first field, and saves the results through HealthDbManager, all inside the constructor. A record
 * with mode 5 or below is saved at once as a SportRecord. Mode 8 step deltas and mode 9 GPS points
 * are gathered into dayRecords, keyed by their timestamp string, and other modes are skipped.
 * After the loop, entries with equal timestamps are merged and each is saved as a SportSegment
 * carrying the last saved sport id. A successful sport save also starts a thread that notifies
 * BubbleManager after a delay.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.BubbleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportDataParser {
	public static String [] sharedStrings;
	/**
	 * Keyed by the raw timestamp text of each record, so merging needs identical strings: "100"
	 * and "0100" stay separate entries.
	 */
	private Map<String, DayRecord> dayRecords = new HashMap<String, SportDataParser.DayRecord>();
	private List<GpsPoint> gpsPoints = new ArrayList<SportDataParser.GpsPoint>();
	
	public SportDataParser(String supDataContent){
		HitFitApplication.getInstance().getSession();
		String address = BindingInfo.getInstance().getBoundAddress();
		String userId = HealthDbManager.getInstance().getCurrentUserId();
		String[] items = supDataContent.split(",");
		// Holds only the id of the most recent summary save; with several summaries in one upload
		// every segment gets the last one's id, and with none it stays null and no segment is
		// saved.
		Long sportId = null;
		for (int i = 0; i < items.length; i++) {
			String[] values = items[i].split("\\|");
			// A non-numeric or empty mode throws NumberFormatException here, which ends the
			// constructor and leaves later records and all segments unsaved.
			int mode = Integer.parseInt(values[0]);
			// Every mode up to 5, including 0 and negatives, is read as a 13-field summary.
			if(mode <= 5) {
				SportSummary sportSummary = new SportSummary(values);
				// The start time arrives in seconds and is scaled to milliseconds before
				// DateUtils.toLocalMillis, so N seconds becomes N*1000 ms; year, month and day
				// then come from that adjusted instant, where getYear counts from 1900 and
				// getMonth starts at 0, hence the +1900 and +1.
				long startTimeMillis = DateUtils.toLocalMillis(Long.parseLong(sportSummary.getStartTime()) * 1000);
				Date startDate = new Date(startTimeMillis);
				int year = startDate.getYear() + 1900;
				int month = startDate.getMonth() + 1;
				int day = startDate.getDate();
				String date = DateUtils.formatDate(startTimeMillis, "yyyy-MM-dd");
				// The record keeps the raw start and end seconds, not the adjusted milliseconds,
				// and takes the mode again as its last argument; every numeric field is parsed
				// here, so one bad number throws before the save.
				SportRecord sport = new SportRecord(userId, address, Integer.parseInt(sportSummary.getStep()), Float.parseFloat(sportSummary.getCalories()), Float.parseFloat(sportSummary.getDistance()), 
						Float.parseFloat(sportSummary.getAvgAltitude()), Float.parseFloat(sportSummary.getAvgPace()), Integer.parseInt(sportSummary.getAvgHeartrate()), 
						Integer.parseInt(sportSummary.getMaxHeartrate()),Integer.parseInt(sportSummary.getTimes()),Long.parseLong(sportSummary.getStartTime()),Long.parseLong(sportSummary.getEndTime()),
						year,month,day,date,Integer.parseInt(sportSummary.getMode()));
				sportId = HealthDbManager.getInstance().saveSport(sport);
				if (null != sportId){
					// The notification runs on its own thread after a 4000 ms sleep, so the
					// constructor is not held up; if that thread is interrupted,
					// postSportInsertDone is skipped and only the exception is logged.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(4000);
								BubbleManager.getInstance().postSportInsertDone();
								Log.d("dorlebex_bubble","WTDSportData notify");
							} catch (InterruptedException e) {
								e.printStackTrace();
								Log.d("dorlebex_bubble","WTDSportDat exception "+e.toString());
							}
						}
					}).start();
				}
		        Log.d("yht0907", "" + sportSummary.toString());
			} else if(mode == 8) {
				
				StepDelta stepDelta = new StepDelta(values);
			    Log.d("yht0907", "" + stepDelta.toString());
			    // A fresh DayRecord is put for each delta, so a second delta with the same
			    // timestamp replaces the first rather than merging with it.
			    DayRecord record = new DayRecord();
			    record.setStepDelta(stepDelta);
			    dayRecords.put(stepDelta.getDeltaTimestamp(), record);
			} else if(mode == 9) {
				GpsPoint gpsPoint = new GpsPoint(values);
				Log.d("yht0907", "" + gpsPoint.toString());
				// Points are only collected at this stage and merged after every record is read,
				// so a point can pair with a delta that appears later in the input.
				gpsPoints.add(gpsPoint);
			}
		}
		
		//GPS带上步数和时间
		for (GpsPoint gpsPoint : gpsPoints) {
			// A point whose timestamp matches a delta joins that record; a repeated GPS timestamp
			// overwrites the earlier point in the same record.
			String time = gpsPoint.getGpsTimestamp();
			if(dayRecords.keySet().contains(time)) {
				dayRecords.get(time).setGpsPoint(gpsPoint);
			} else {
				DayRecord record = new DayRecord();
				record.setGpsPoint(gpsPoint);
				dayRecords.put(gpsPoint.getGpsTimestamp(), record);
			}
		}
		
		//保存各个segment
		SportSegment sportSegment = null;
		// HashMap order is unspecified, so segments are not saved in timestamp order.
		for (String time : dayRecords.keySet()) {
			DayRecord record = dayRecords.get(time);
			// There are three cases. A timestamp with both a delta and a point gives a full
			// segment. One with only a point gives zeroed step values with its coordinates. One
			// with only a delta gives its values with latitude and longitude 0. Each entry holds
			// at least one of the two, because a delta or a point created it.
			if(null != record.getGpsPoint() && null != record.getStepDelta()){
				sportSegment = new SportSegment(sportId, Long.parseLong(time), Integer.parseInt(record.getStepDelta().getDeltaStep()), Float.parseFloat(record.getStepDelta().getDeltaCalorie()),
						Float.parseFloat(record.getStepDelta().getDeltaDistance()), Float.parseFloat(record.getStepDelta().getDeltaPace()), Integer.parseInt(record.getStepDelta().getHeartrate()),
						Float.parseFloat(record.getStepDelta().getAltitude()), Float.parseFloat(record.getGpsPoint().getLatitude()), Float.parseFloat(record.getGpsPoint().getLongitude()));
			} else if(null == record.getStepDelta()){
				sportSegment= new SportSegment(sportId, Long.parseLong(time), 0, 0, 0, 0, 0, 0,
						Float.parseFloat(record.getGpsPoint().getLatitude()), Float.parseFloat(record.getGpsPoint().getLongitude()));
			}
			else{
				sportSegment = new SportSegment(sportId, Long.parseLong(time), Integer.parseInt(record.getStepDelta().getDeltaStep()), Float.parseFloat(record.getStepDelta().getDeltaCalorie()),
						Float.parseFloat(record.getStepDelta().getDeltaDistance()), Float.parseFloat(record.getStepDelta().getDeltaPace()), Integer.parseInt(record.getStepDelta().getHeartrate()),
						Float.parseFloat(record.getStepDelta().getAltitude()), 0, 0);
			}
			// Uses the sportId the segment was built with, so segments are dropped when no summary
			// was saved.
			if(null != sportSegment.getSportId()) {
				HealthDbManager.getInstance().saveSportSegment(sportSegment);
			}
		}
	}
	/**
	 * Reads exactly indexes 0 to 12; fewer parts throw ArrayIndexOutOfBoundsException and extra
	 * parts are ignored.
	 */
	class SportSummary {
		// mode goal_mode goal start_time end_time times step distance calories avg_pace avg_heartrate max_heartrate avg_altitude
		private String mode;
		private String goalMode;
		private String goal;
		private String startTime;
		private String endTime;
		private String times;
		private String step;
		private String distance;
		private String calories;
		private String avgPace;
		private String avgHeartrate;
		private String maxHeartrate;
		private String avgAltitude;
		
		public SportSummary(String[] items){
			mode = items[0];
			goalMode = items[1];
			goal = items[2];
			startTime = items[3];
			endTime = items[4];
			times = items[5];
			step = items[6];
			distance = items[7];
			calories = items[8];
			avgPace = items[9];
			avgHeartrate = items[10];
			maxHeartrate = items[11];
			avgAltitude = items[12];
		}

		@Override
		public String toString() {
			return "mode\t" + getMode() + "\n" + 
					"goal_mode\t" + getGoalMode() + "\n" + 
					"goal\t" + getGoal() + "\n" + 
					"start_time\t" + getStartTime() + "\n" + 
					"end_time\t" + getEndTime() + "\n" + 
					"times\t" + getTimes() + "\n" + 
					"step\t" + getStep() + "\n" + 
					"distance\t" + getDistance() + "\n" + 
					"calories\t" + getCalories() + "\n" + 
					"avg_pace\t" + getAvgPace()+ "\n" + 
					"avg_heartrate\t" + getAvgHeartrate()+ "\n" + 
					"max_heartrate\t" + getMaxHeartrate()+ "\n" + 
					"avg_altitude\t" + getAvgAltitude();
		}

		public String getMode() {
			return mode;
		}

		public String getGoalMode() {
			return goalMode;
		}

		public String getGoal() {
			return goal;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getTimes() {
			return times;
		}

		public String getStep() {
			return step;
		}

		public String getDistance() {
			return distance;
		}

		public String getCalories() {
			return calories;
		}

		public String getAvgPace() {
			return avgPace;
		}

		public String getAvgHeartrate() {
			return avgHeartrate;
		}

		public String getMaxHeartrate() {
			return maxHeartrate;
		}

		public String getAvgAltitude() {
			return avgAltitude;
		}
	}
	
	class StepDelta {
		//mode delta_timestamp delta_step delta_distance delta_calories delta_pace heartrate altitude
		private String timeMode;
		private String deltaTimestamp;
		private String deltaStep;
		private String deltaDistance;
		private String deltaCalorie;
		private String deltaPace;
		private String heartrate;
		private String altitude;
		
		public StepDelta(String[] items){
			timeMode = items[0];
			deltaTimestamp = items[1];
			deltaStep = items[2];
			deltaDistance = items[3];
			deltaCalorie = items[4];
			deltaPace = items[5];
			heartrate = items[6];
			altitude = items[7];
		}
		
		@Override
		public String toString() {
			return "time_mode\t" + getTimeMode() + "\n" + 
					"delta_timestamp\t" + getDeltaTimestamp() + "\n" + 
					"delta_step\t" + getDeltaStep() + "\n" + 
					"delta_distance\t" + getDeltaDistance() + "\n" + 
					"delta_calorie\t" + getDeltaCalorie() + "\n" + 
					"delta_pace\t" + getDeltaPace() + "\n" + 
					"heartrate\t" + getHeartrate() + "\n" + 
					"altitude\t" + getAltitude();
		}

		public String getTimeMode() {
			return timeMode;
		}

		public String getDeltaTimestamp() {
			return deltaTimestamp;
		}

		public String getDeltaStep() {
			return deltaStep;
		}

		public String getDeltaDistance() {
			return deltaDistance;
		}

		public String getDeltaCalorie() {
			return deltaCalorie;
		}

		public String getDeltaPace() {
			return deltaPace;
		}

		public String getHeartrate() {
			return heartrate;
		}

		public String getAltitude() {
			return altitude;
		}
		
	}
	
	/**
	 * Holds at most one delta and one GPS point for a single timestamp; either may be null.
	 */
	class DayRecord {
		private GpsPoint gpsPoint;
		private StepDelta stepDelta;
		
		public GpsPoint getGpsPoint() {
			return gpsPoint;
		}
		public void setGpsPoint(GpsPoint gpsPoint) {
			this.gpsPoint = gpsPoint;
		}
		public StepDelta getStepDelta() {
			return stepDelta;
		}
		public void setStepDelta(StepDelta stepDelta) {
			this.stepDelta = stepDelta;
		}
	}
	
	/**
	 * Needs at least 4 parts; latitude and longitude stay strings until the segment is built,
	 * where Float.parseFloat converts them.
	 */
	class GpsPoint {
		//mode gps_timestamp latitude longtitude
		private String gpsMode;
		private String gpsTimestamp;
		private String latitude;
		private String longitude;
		
		@Override
		public String toString() {
			return "gps_mode\t" + getGpsMode() + "\n" + 
					"gps_timestamp\t" + getGpsTimestamp() + "\n" + 
					"latitude\t" + getLatitude() + "\n" + 
					"longitude\t" + getLongitude();
		}

		public GpsPoint(String[] items){
			gpsMode = items[0];
			gpsTimestamp = items[1];
			latitude = items[2];
			longitude = items[3];
		}

		public String getGpsMode() {
			return gpsMode;
		}

		public String getGpsTimestamp() {
			return gpsTimestamp;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}

	}
}
