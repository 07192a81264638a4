/*
 * Turns the already split elements of a daily steps reply into StepRecord objects in reply order,
 * each element broken on "|", with only the date converted (DateUtils.toDateKey) and the other
 * fields kept as raw strings.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a daily-steps reply "GET,10,day,day,...": elements 0 and 1 are skipped and each later
 * element is one day as "date|steps|distance|calories|activeTime".
 */
public class DailyStepParser {

    private List<StepRecord> records;

    public DailyStepParser(String[] data) {
        records = new ArrayList<StepRecord>();
        // A reply of only the two header elements, or fewer, gives an empty list.
        for (int i = 2; i < data.length; i++) {
            // Whitespace-only elements are skipped, not parsed, so they never reach StepRecord.
            if (data[i].trim().isEmpty()) {
                continue;
            }
            records.add(new StepRecord(data[i].trim().split("\\|")));
        }
    }

    public List<StepRecord> getRecords() {
        return records;
    }

    class StepRecord {
        private String date;
        private String steps;
        private String distance;
        private String calories;
        private String time;

        /**
         * Needs at least five fields: for "d|1200|0.8|45|30", steps is "1200", distance "0.8",
         * calories "45" and time "30". Fields past the fifth are ignored, and fewer than five
         * throw ArrayIndexOutOfBoundsException.
         */
        StepRecord(String[] data) {
            date = DateUtils.toDateKey(data[0]);
            steps = data[1];
            distance = data[2];
            calories = data[3];
            time = data[4];
        }

        public String getDate() {
            return date;
        }

        public String getSteps() {
            return steps;
        }

        public String getDistance() {
            return distance;
        }

        public String getCalories() {
            return calories;
        }

        public String getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "date\t" + date + "\nsteps\t" + steps + "\ndistance\t" + distance + "\ncalories\t" + calories + "\ntime\t" + time;
        }
    }
}
