package com.dorlebex.hitfitpro.weather;

import com.dorlebex.hitfitpro.R;

/**
 * Text and home-screen icons for a HeWeather condition code. getIdByName gives the default icon
 * set, getIdByNameHT the set shown for the htsmart bands (modes 4 and 16).
 */
public class WeatherIcons {

    private static final String[] TEXTS = {"Sunny", "Cloudy", "Overcast", "Rain", "Thunderstorm", "Snow",
            "Sleet", "Fog", "Haze", "Sand and dust", "Windy", "Unknown"};

    // icon of each condition group of WeatherCodeMapper, in group order
    private static final int[] ICONS = {R.drawable.weather_sunny, R.drawable.weather_cloudy,
            R.drawable.weather_cloudy, R.drawable.weather_rain, R.drawable.weather_rain,
            R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_fog,
            R.drawable.weather_fog, R.drawable.weather_fog, R.drawable.weather_cloudy,
            R.drawable.weather_unknown};

    private static final int[] ICONS_HT = {R.drawable.weather_ht_sunny, R.drawable.weather_ht_cloudy,
            R.drawable.weather_ht_cloudy, R.drawable.weather_ht_rain, R.drawable.weather_ht_rain,
            R.drawable.weather_ht_snow, R.drawable.weather_ht_snow, R.drawable.weather_ht_fog,
            R.drawable.weather_ht_fog, R.drawable.weather_ht_fog, R.drawable.weather_ht_cloudy,
            R.drawable.weather_ht_unknown};

    private static WeatherIcons instance;

    public static WeatherIcons getInstance() {
        if (instance == null) {
            instance = new WeatherIcons();
        }
        return instance;
    }

    public String getStringByKey(int code) {
        return TEXTS[WeatherCodeMapper.groupOf(code)];
    }

    public int getIdByName(int code) {
        return ICONS[WeatherCodeMapper.groupOf(code)];
    }

    public int getIdByNameHT(int code) {
        return ICONS_HT[WeatherCodeMapper.groupOf(code)];
    }
}
