package com.dorlebex.hitfitpro.bluetooth;

/**
 * Handler that ignores every wristband message.
 */
public class SilentSyncListener extends WristbandMessageHandler {

	/**
	 * Each override is empty and skips super, so any base handling is replaced with nothing. No
	 * request or retGet acknowledgement is sent and no reply is processed.
	 */
	@Override
	public void requestDeviceInfo() {
	}

	@Override
	public void handleStepSegments(String data) {
	}

	@Override
	public void handleDeviceInfo(String[] items) {
	}

	@Override
	public void requestDailySteps() {
	}

	@Override
	public void handleSleepSegments(String data) {

	}

	@Override
	public void handleDailySteps(String[] items) {
	}

	@Override
	public void requestStepSegments() {
	}

	@Override
	public void handleSportPacket(String data) {
	}
	
	@Override
	public void handleSleepSummary(String[] items) {
	}
	
	@Override
	public void requestDailySleeps() {
	}


	@Override
	public void handleHeartRateRecords(String[] items) {
	}
	
	@Override
	public void requestSleepSegments() {
	}
	
	@Override
	public void retGetDailySteps(String content) {
	}

	
	@Override
	public void handleSportInfo(String[] items) {
	}

	@Override
	public void requestHeartRateRecords() {
	}
	
	@Override
	public void retGetStepSegments(String data) {
	}

	@Override
	public void requestSportInfo() {
	}
		
	@Override
	public void retGetDailySleeps(String data) {
		
	}
	
	@Override
	public void requestSportData() {
	}

	@Override
	public void retGetSleepSegments(String data) {
		
	}

	@Override
	public void retGetHeartRateRecords(String data) {
	}

	@Override
	public void retGetSportData(String content) {
	}
}
