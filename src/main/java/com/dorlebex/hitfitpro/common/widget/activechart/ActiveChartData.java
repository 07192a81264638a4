package com.dorlebex.hitfitpro.common.widget.activechart;

/**
 * Data of the weekly activity chart (ChartActive): per day a list of active hour ranges.
 */
public class ActiveChartData {

    /**
     * Active hours from start to end (hours of the day).
     */
    public static class TimeRange {
        private final int start;
        private final int end;

        public TimeRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
