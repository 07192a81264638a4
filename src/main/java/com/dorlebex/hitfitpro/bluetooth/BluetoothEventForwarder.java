/*
 * Passes most wristband requests, replies and retGet acknowledgements straight to
 * WristbandMessageHandler, and overrides a set of settings and sync calls so they send text to the
 * device through the PedometerCommands singleton. Some of those overrides skip super and only send
 * a command: setWatchFace, requestHeartbeat, sendWeather, setSedentaryAlert and syncUserInfo.
 * Others run the base handling first and then send: setFahrenheitUnit, setImperialUnit,
 * syncWeather and syncTime. Watch-face results go to DataSyncManager rather than to the base
 * class.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import com.dorlebex.hitfitpro.device.sync.DataSyncManager;
import com.mediatek.wearable.DeviceNameListener;

public class BluetoothEventForwarder extends WristbandMessageHandler {

	/**
	 * Every override from here down to retGetSportData only calls super with its arguments
	 * unchanged, so behavior matches the base class until one of these bodies is edited.
	 */
	@Override
	public void requestDeviceInfo() {
		super.requestDeviceInfo();
	}

	@Override
	public void requestDailySteps() {
		super.requestDailySteps();
	}

	@Override
	public void requestStepSegments() {
		super.requestStepSegments();
	}

	@Override
	public void requestDailySleeps() {
		super.requestDailySleeps();
	}

	@Override
	public void requestSleepSegments() {
		super.requestSleepSegments();
	}

	@Override
	public void requestHeartRateRecords() {
		super.requestHeartRateRecords();
	}
	
	@Override
	public void requestSportInfo() {
		super.requestSportInfo();
	}
	
	@Override
	public void requestSportData() {
		super.requestSportData();
	}

	@Override
	public void handleDeviceInfo(String[] items) {
		super.handleDeviceInfo(items);
	}

	@Override
	public void handleDailySteps(String[] items) {
		super.handleDailySteps(items);
	}

	@Override
	public void handleStepSegments(String data) {
		super.handleStepSegments(data);
	}

	@Override
	public void handleSleepSummary(String[] items) {
		super.handleSleepSummary(items);
	}

	@Override
	public void handleSleepSegments(String data) {
		super.handleSleepSegments(data);
	}

	@Override
	public void handleHeartRateRecords(String[] items) {
		super.handleHeartRateRecords(items);
	}
	
	@Override
	public void handleSportInfo(String[] items) {
		super.handleSportInfo(items);
	}

	@Override
	public void handleSportPacket(String data) {
		super.handleSportPacket(data);
	}

	@Override
	public void retGetDailySteps(String content) {
		super.retGetDailySteps(content);
	}
	
	@Override
	public void retGetStepSegments(String data) {
		super.retGetStepSegments(data);
	}
	
	@Override
	public void retGetDailySleeps(String data) {
		super.retGetDailySleeps(data);
	}

	@Override
	public void retGetSleepSegments(String data) {
		super.retGetSleepSegments(data);
	}
	
	@Override
	public void retGetHeartRateRecords(String data) {
		super.retGetHeartRateRecords(data);
	}
	
	@Override
	public void retGetSportData(String content) {
		super.retGetSportData(content);
	}
	
	/**
	 * clockNumber becomes sendSet's first argument and dirPath its text, the same (code, text)
	 * order the other sendSet calls in this class use; super is not called.
	 */
	@Override
	public void setWatchFace(String dirPath, int clockNumber) {
		PedometerCommands.getInstance().sendSet(clockNumber, dirPath);
	}

	@Override
	public void handleWatchFaceResult(String[] strsContent) {
		// The watch-face result goes to DataSyncManager instead of the base handler.
		DataSyncManager.getInstance().processDeviceData(strsContent);
	}
	
	@Override
	public void requestHeartbeat() {
		// super is not called, so this request replaces the base handling.
		PedometerCommands.getInstance().sendGet(19, "");
	}
	
	@Override
	public void sendWeather(String weather) {
		PedometerCommands.getInstance().sendSet(36, weather);
	}
	
	@Override
	public void syncWeather(String message) {
		// Base handling runs first, then the text is forwarded under code 1001.
		super.syncWeather(message);
		PedometerCommands.getInstance().sendSet(1001, message);
	}
	
	/**
	 * Passes the listener through untouched, so any callback about the new name comes from the
	 * base class.
	 */
	@Override
	public void editDeviceName(String newDevName, DeviceNameListener listener) {
		super.editDeviceName(newDevName, listener);
	}
	
	/**
	 * Only String content is sent, under code 12; any other type, and null, is dropped without
	 * calling super or reporting anything.
	 */
	@Override
	public void setSedentaryAlert(Object content){
		if (content instanceof String) {
			PedometerCommands.getInstance().sendSet(12,(String)content);
		}
	}
	
	@Override
	public void setFahrenheitUnit(boolean fahrenheit) {
		// The base call runs before the device command, so the unit is only logged and sent after
		// super returns without throwing.
		super.setFahrenheitUnit(fahrenheit);
		Log.v("YHF_TEST", "isF ="+fahrenheit);
		PedometerCommands.getInstance().sendTemperatureUnit(fahrenheit);
	}
	
	@Override
	public void setImperialUnit(boolean imperial) {
		super.setImperialUnit(imperial);
		PedometerCommands.getInstance().sendUnitSystem(imperial);
	}

	/**
	 * Reply handling stays with the base class even though requestHeartbeat sends its own get
	 * command.
	 */
	@Override
	public void handleHeartbeat(String data) {
		super.handleHeartbeat(data);
	}

	@Override
	public void syncUserInfo(String profile) {
		// super is not called; the profile text is forwarded under code 10.
		PedometerCommands.getInstance().sendSet(10, profile);
	}
	
	@Override
	public void syncTime(String data) {
		// As with the unit setters, super runs first and the same data string is then sent
		// unchanged under code 45.
		super.syncTime(data);
		PedometerCommands.getInstance().sendSet(45, data);
	}
}
