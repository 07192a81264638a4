package com.dorlebex.hitfitpro.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sport record indexes still to fetch (GET,17 lists them; each finished GET,18 transfer
 * takes its index off). Static, like SwimDataBuffer, so one list serves every handler.
 */
public class SwimIndexParser {

    private static final List<String> indexes = new ArrayList<String>();

    /**
     * A GET,17 reply "GET,17,idx,idx,...": the list becomes the indexes from element 2 on.
     */
    public static synchronized void parse(String[] seg) {
        indexes.clear();
        for (int i = 2; i < seg.length; i++) {
            String index = seg[i].trim();
            if (!index.isEmpty()) {
                indexes.add(index);
            }
        }
    }

    /**
     * The transfer of this index has finished: it is taken off the list.
     */
    public static synchronized void parse(String finishedIndex) {
        indexes.remove(finishedIndex == null ? null : finishedIndex.trim());
    }

    public static synchronized List<String> getIndexes() {
        return new ArrayList<String>(indexes);
    }
}
