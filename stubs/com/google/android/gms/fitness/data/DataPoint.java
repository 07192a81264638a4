/*
 * Stand-in for Google Fit's data point (the client is not served): a value over a time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {

    private long startMillis;
    private long endMillis;
    private float[] values = {};

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        this.values = values.clone();
        return this;
    }

    public DataPoint setIntValues(int... values) {
        this.values = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i];
        }
        return this;
    }

    /** The values set, int ones as floats. */
    public float[] getValues() {
        return values;
    }
}
