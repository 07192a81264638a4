/*
 * Holds one city's forecast for one day as a Serializable value. Only the constructor sets its
 * fields, and getters read them. This lets a list of them be stored and read back whole, as the
 * tests do with PreferenceUtils.saveObject under Constants.weatherData.
 */
package com.dorlebex.hitfitpro.weather.model;

import java.io.Serializable;

/**
 * One forecast day of a city, kept as a list under Constants.weatherData. Also imported as
 * weather.bean.CityInfo; this is the one class.
 */
public class CityInfo implements Serializable {

    /**
     * The value is fixed so that stored lists stay readable; changing it makes lists saved earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String cityId;
    private String city;
    private int weatherCode;    // HeWeather condition code
    private int maxTemp;
    private int minTemp;
    private int nowTemp;
    private int press;          // hPa * 100
    private int week;
    private String date;        // yyyy-MM-dd

    /**
     * Several int arguments come in a row, so their order matters: the tests' (..., 100, 20, 10,
     * 15, ...) means code 100, max 20, min 10 and now 15.
     */
    public CityInfo(String cityId, String city, int weatherCode, int maxTemp, int minTemp, int nowTemp,
                    int press, int week, String date) {
        this.cityId = cityId;
        this.city = city;
        this.weatherCode = weatherCode;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.nowTemp = nowTemp;
        this.press = press;
        this.week = week;
        this.date = date;
    }

    public String getCity() {
        return city;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getNowTemp() {
        return nowTemp;
    }

    public int getPress() {
        return press;
    }

    public int getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }
}
