/*
 * Groups mode records into lists keyed by the date key that DateUtils.toDateKey derives from each
 * record's date. The input is a comma-separated string, and each record in it is a pipe-separated
 * date, mode and time. The map is filled once, in the constructor, and getRecordsByDate returns
 * that same map, not a copy.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyModeRecords {
	public static String [] sharedStrings;
	
	private Map<String, List<ModeEntry>> recordsByDate = new HashMap<String, List<ModeEntry>>();
	
	public Map<String, List<ModeEntry>> getRecordsByDate() {
		return recordsByDate;
	}

	/**
	 * Two records whose dates give the same key end up in one list, the earlier record first; a
	 * record with fewer than three parts throws from ModeEntry and aborts the whole constructor.
	 */
	public DailyModeRecords(String modeRecordContent){
		String[] items = modeRecordContent.split(",");
		for (int i = 0; i < items.length; i++) {
			ModeEntry modeEntry = new ModeEntry(items[i].split("\\|"));
			String date = DateUtils.toDateKey(modeEntry.getDate());
			if(recordsByDate.keySet().contains(date)) {
				recordsByDate.get(date).add(modeEntry);
			} else {
				List<ModeEntry> list = new ArrayList<ModeEntry>();
				list.add(modeEntry);
				recordsByDate.put(date, list);
			}
		}
	}
	
	class ModeEntry {
		private String date;
		private String mode;
		private String time;
		
		public ModeEntry(String[] items){
			date = items[0];
			mode = items[1];
			time = items[2];
		}

		public String getDate() {
			return date;
		}

		public String getMode() {
			return mode;
		}

		public String getTime() {
			return time;
		}

		@Override
		public String toString() {
			return "date\t" + getDate() + "\n" + 
					"mode\t" + getMode() + "\n" + 
					"time\t" + getTime();
		}
		
	}
}
