package com.dorlebex.hitfitpro.main.temperature;

/**
 * Holds the day ("yyyy-MM-dd") the temperature screen shows; the home screen sets it to today.
 */
public class TemperatureManager {

    private static TemperatureManager instance;
    private String date;

    public static TemperatureManager getInstance() {
        if (instance == null) {
            instance = new TemperatureManager();
        }
        return instance;
    }

    private TemperatureManager() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
