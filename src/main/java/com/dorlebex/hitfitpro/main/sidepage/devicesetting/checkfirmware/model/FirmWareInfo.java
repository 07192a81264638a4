package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The "data" object of the server's "firmware" reply (mapped by Gson, so the field names are the
 * JSON keys): the latest firmware version for the band, its image url, md5, size in bytes and a
 * description.
 */
public class FirmWareInfo {
    private String version;
    private String url;
    private String md5;
    private long size;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True when this version is later than the band's current one. An unknown current version
     * counts as older.
     */
    public boolean isNewerThan(String currentVersion) {
        return compareVersions(version, currentVersion) > 0;
    }

    /**
     * Compares the digit groups of two version strings one by one ("V1.2.10" is later than
     * "1.2.9"); a missing group counts as 0 and an empty or null version as the lowest.
     */
    public static int compareVersions(String a, String b) {
        List<Integer> left = numbers(a);
        List<Integer> right = numbers(b);
        if (left.isEmpty() || right.isEmpty()) {
            return Boolean.compare(!left.isEmpty(), !right.isEmpty());
        }
        for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
            int l = i < left.size() ? left.get(i) : 0;
            int r = i < right.size() ? right.get(i) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static List<Integer> numbers(String version) {
        List<Integer> parts = new ArrayList<>();
        if (version != null) {
            Matcher matcher = Pattern.compile("\\d+").matcher(version);
            while (matcher.find()) {
                parts.add(Integer.parseInt(matcher.group()));
            }
        }
        return parts;
    }
}
