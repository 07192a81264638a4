/*
 * Stand-in for the HTSmart wristband SDK v2: one reading of a real-time health measurement as the
 * band's sensor gives it (0 for what it did not measure).
 */
package com.htsmart.wristband2.bean;

public class HealthyDataResult {
    private final int heartRate;
    private final int oxygen;
    private final int systolicPressure;
    private final int diastolicPressure;

    public HealthyDataResult(int heartRate, int oxygen, int systolicPressure, int diastolicPressure) {
        this.heartRate = heartRate;
        this.oxygen = oxygen;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getOxygen() {
        return oxygen;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }
}
