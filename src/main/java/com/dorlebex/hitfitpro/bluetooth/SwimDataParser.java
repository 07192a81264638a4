/*
 * Splits comma-separated swim content into SwimEntry objects, each built from seven pipe-separated
 * fields. Entries are kept in swimEntries in input order, and each is logged once the list is
 * built.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SwimDataParser {
	public static String [] sharedStrings;
	private List<SwimEntry> swimEntries = new ArrayList<SwimEntry>();

	public List<SwimEntry> getSwimEntries() {
		return swimEntries;
	}
	
	public SwimDataParser(String swimContent) {
		String[] items = swimContent.split(",");
		for (int i = 0; i < items.length; i++) {
			
			swimEntries.add(new SwimEntry(items[i].split("\\|")));
		}
		
		for (SwimEntry swimEntry : swimEntries) {
			Log.d("yht_bt", swimEntry.toString());
		}
	}
	
	/**
	 * Adds a leading zero to any value of 9 or less: 7 becomes "07", while 12 stays "12".
	 */
	private String padTwoDigits(int i) {
		return i <= 9 ? "0" + i : "" + i;
	}
	
	class SwimEntry {
		private String date;
		private String time;
		private String mode;
		private String deltaStep;
		private String deltaDistance;
		private String deltaCalorie;
		private String deltaTime;
		
		/**
		 * The date is rebuilt from its three '-' parts so single-digit months and days gain a
		 * zero: a month of 3 and a day of 5 become "03" and "05". A date without three numeric
		 * parts, or an entry with fewer than seven fields, throws and aborts the whole parse.
		 */
		public SwimEntry(String [] items) {
			/**
			 *  date time mode delta_step delta_distance delta_calories delta_time
			 */
			String[] days = items[0].split("-");
			int year = Integer.parseInt(days[0]);
			int month = Integer.parseInt(days[1]);
			int day = Integer.parseInt(days[2]);
			date = padTwoDigits(year) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
			
			// Only the date is normalized; time and the remaining fields are kept as raw strings.
			time = items[1];
			
			mode = items[2];
			deltaStep = items[3];
			deltaDistance = items[4];
			deltaCalorie = items[5];
			deltaTime = items[6];
		}

		public String getDate() {
			return date;
		}

		public String getTime() {
			return time;
		}

		public String getMode() {
			return mode;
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

		public String getDeltaTime() {
			return deltaTime;
		}

		@Override
		public String toString() {
			return "date\t" + getDate() + "\n" +
					"time\t" + getTime() + "\n" + 
					" mode\t" + getMode() + "\n" + 
					"delta_step\t" + getDeltaStep() + "\n" + 
					"delta_distance\t" + getDeltaDistance() + "\n" + 
					"delta_calorie\t" + getDeltaCalorie() + "\n" + 
				    "delta_time\t" + getDeltaTime();
					
		}
	}
}
