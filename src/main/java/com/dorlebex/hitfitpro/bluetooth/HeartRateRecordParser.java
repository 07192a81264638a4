/*
 * Turns the already split elements of a heart-rate reply into one StepCallback per day in reply
 * order, with the date passed through DateUtils.toDateKey and the value kept as the raw string.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a heart-rate reply "GET,14,day,day,...": elements 0 and 1 are skipped and each later
 * element is one day as "date|bpm".
 */
public class HeartRateRecordParser {

    private List<StepCallback> records;

    public HeartRateRecordParser(String[] data) {
        records = new ArrayList<StepCallback>();
        // Whitespace-only elements are skipped, so a reply of only the two header elements yields
        // an empty list.
        for (int i = 2; i < data.length; i++) {
            if (data[i].trim().isEmpty()) {
                continue;
            }
            records.add(new StepCallback(data[i].trim().split("\\|")));
        }
    }

    public List<StepCallback> getRecords() {
        return records;
    }

    /**
     * One day's heart rate.
     */
    class StepCallback {
        private String date;
        private String value;

        /**
         * "d|72" gives value "72". Fields after the second are ignored, and an element without "|"
         * throws ArrayIndexOutOfBoundsException.
         */
        StepCallback(String[] data) {
            date = DateUtils.toDateKey(data[0]);
            value = data[1];
        }

        public String getDate() {
            return date;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "date\t" + date + "\nheart_rate\t" + value;
        }
    }
}
