/*
 * Parses a device-info reply that has already been split into an array, taking fields 2 through 13
 * by position and splitting the display, pedometer and sleep fields again on '|' into their
 * sub-values. All parsing happens in the constructor, and the getters return the stored strings
 * unchanged, with no numeric conversion. A short array or sub-field list stops parsing at the
 * first missing index. The exception is printed and swallowed, so the object is still created,
 * with every field after that point left null.
 */
package com.dorlebex.hitfitpro.bluetooth;

public class DeviceInfo {
	private String deviceName;
	private String protocolVersion;
	private String display;
	private String pedometer;
	private String sleep;
	private String sit;
	private String heartRate;
	private String alarm;
	private String battery;
	private String btAddress;
	private String softwareVersion;
	private String alertType;
	
	//parse from display
	private String displayType;
	private String displayWidth;
	private String displayHeight;
	//parse from pedometer
	private String pedometerNum;
	private String pedometerDeltaNum;
	private String pedometerGoal;
	private String pedometerSex;
	private String pedometerHeight;
	private String pedometerWeight;
	private String pedometerDistanceGoal;
	private String pedometerCalorieGoal;
	private String pedometerTimeGoal;
	private String pedometerBirthday;
	//parse from sleep
	private String sleepNum;
	private String sleepDeltaNum;
	private String sleepStartTime;
	private String sleepEndTime;

	/**
	 * Indexes 0 and 1 are not read, and the assignment order decides what survives partial input:
	 * with a pedometer value of only nine '|' parts, pedometerItems[9] throws, so
	 * pedometerBirthday and all four sleep sub-fields stay null while everything assigned earlier
	 * is kept.
	 */
	public DeviceInfo(String[] items){
		try {
			deviceName = items[2];
			protocolVersion = items[3];
			display = items[4];
			pedometer = items[5];
			sleep = items[6];
			sit = items[7];
			heartRate = items[8];
			alarm = items[9];
			battery = items[10];
			btAddress = items[11];
			softwareVersion = items[12];
			alertType = items[13];

			// The pipe is escaped because String.split takes a regular expression, where a bare |
			// would match the empty string and split between every character.
			String[] displayItems = display.split("\\|");
			String[] pedometerItems = pedometer.split("\\|");
			String[] sleepItems = sleep.split("\\|");

			displayType = displayItems[0];
			displayWidth = displayItems[1];
			displayHeight = displayItems[2];

			pedometerNum = pedometerItems[0];
			pedometerDeltaNum = pedometerItems[1];
			pedometerGoal = pedometerItems[2];
			pedometerSex = pedometerItems[3];
			pedometerHeight = pedometerItems[4];
			pedometerWeight = pedometerItems[5];
			pedometerDistanceGoal = pedometerItems[6];
			pedometerCalorieGoal = pedometerItems[7];
			pedometerTimeGoal = pedometerItems[8];
			pedometerBirthday = pedometerItems[9];

			sleepNum = sleepItems[0];
			sleepDeltaNum = sleepItems[1];
			sleepStartTime = sleepItems[2];
			sleepEndTime = sleepItems[3];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no getter for deviceName, sit, heartRate, alarm, battery, alertType or the unsplit
	 * display, pedometer and sleep strings; toString is the only place where these appear.
	 */
	public String getProtocolVersion() {
		return protocolVersion;
	}
	public String getBtAddress() {
		return btAddress;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public String getDisplayType() {
		return displayType;
	}
	public String getDisplayWidth() {
		return displayWidth;
	}
	public String getDisplayHeight() {
		return displayHeight;
	}
	public String getPedometerNum() {
		return pedometerNum;
	}
	public String getPedometerDeltaNum() {
		return pedometerDeltaNum;
	}
	public String getPedometerGoal() {
		return pedometerGoal;
	}
	public String getPedometerSex() {
		return pedometerSex;
	}
	public String getPedometerHeight() {
		return pedometerHeight;
	}
	public String getPedometerWeight() {
		return pedometerWeight;
	}
	public String getPedometerDistanceGoal() {
		return pedometerDistanceGoal;
	}
	public String getPedometerCalorieGoal() {
		return pedometerCalorieGoal;
	}
	public String getPedometerTimeGoal() {
		return pedometerTimeGoal;
	}
	public String getPedometerBirthday() {
		return pedometerBirthday;
	}
	public String getSleepNum() {
		return sleepNum;
	}
	public String getSleepDeltaNum() {
		return sleepDeltaNum;
	}
	public String getSleepStartTime() {
		return sleepStartTime;
	}
	public String getSleepEndTime() {
		return sleepEndTime;
	}

	/**
	 * Builds one tab-separated name/value line per field, printing each combined field before its
	 * parsed parts; fields left unset by a failed parse print as null.
	 */
	@Override
	public String toString() {
		return "name\t" + deviceName + "\n" + 
				"version\t" + protocolVersion + "\n" + 
				"display\t" + display + "\n" + 
				"display_type\t" + displayType + "\n" +
				"display_width\t" + displayWidth + "\n" +
				"display_height\t" + displayHeight + "\n" +
				"pedometer\t" + pedometer + "\n" + 
				"pedometer_num\t" + pedometerNum + "\n" +
				"pedometer_delta_num\t" + pedometerDeltaNum + "\n" +
				"pedometer_goal\t" + pedometerGoal + "\n" +
				"pedometer_sex\t" + pedometerSex + "\n" +
				"pedometer_height\t" + pedometerHeight + "\n" +
				"pedometer_weight\t" + pedometerWeight + "\n" +
				"pedometer_distance_goal\t" + pedometerDistanceGoal + "\n" +
				"pedometer_calorie_goal\t" + pedometerCalorieGoal + "\n" +
				"pedometer_time_goal\t" + pedometerTimeGoal + "\n" +
				"pedometer_birthday\t" + pedometerBirthday + "\n" +		
				
				"sleep\t" + sleep + "\n" + 
				"sleep_num\t" + sleepNum + "\n" + 
				"sleep_delta_num\t" + sleepDeltaNum + "\n" +
				"sleep_start_time\t" + sleepStartTime + "\n" + 
				"sleep_end_time\t" + sleepEndTime + "\n" +
				
				"sit\t" + sit + "\n" + 
				"heartrate\t" + heartRate + "\n" + 
				"alarm\t"+alarm + "\n"+
				"battery\t" + battery + "\n" + 
				"bt_address\t" + btAddress + "\n" + 
				"software_version\t" + softwareVersion + "\n" +
				"alert_type\t" + alertType + "\n" 
				;
	}	
}
