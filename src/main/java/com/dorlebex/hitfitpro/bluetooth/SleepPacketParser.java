/*
 * Turns the rows of a sleep reply into SleepEntry objects, each holding a date key and the deep
 * and light sleep strings, which handleSleepSummary in WristbandMessageHandler later converts to
 * minutes.
 */
package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepPacketParser {

    private List<SleepEntry> records;

    public List<SleepEntry> getRecords() {
        return records;
    }

    public SleepPacketParser(String[] data) {
        records = new ArrayList<SleepEntry>();
        // Entries start at index 2, so the first two strings are skipped and an array of two or
        // fewer strings gives an empty list.
        for (int i=2;i<data.length;i++){
            records.add(new SleepEntry(data[i].split("\\|")));
        }
    }

    class SleepEntry{
        private String date;
        private String deepSleep;
        private String lightSleep;

        /**
         * A row with fewer than three fields throws ArrayIndexOutOfBoundsException.
         */
        public SleepEntry(String data[]){
            date = DateUtils.toDateKey(data[0]);
            deepSleep = data[1];
            lightSleep = data[2];
        }

        public String getDate(){
            return date;
        }

        public String getDeepSleep(){
            return deepSleep;
        }

        public String getLightSleep(){
            return lightSleep;
        }

        @Override
        public String toString(){
            return "date\t"+this.getDate()+"\n"+"deep_sleep\t"+this.getDeepSleep()+"\n"+"light_sleep\t"+this.getLightSleep();
        }
    }
}
