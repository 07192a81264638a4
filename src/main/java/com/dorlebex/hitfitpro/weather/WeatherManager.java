/*
 * Keeps the watch face's weather forecast current through a chain of messages on one main-looper
 * handler. refreshLocation asks LocationTracker for a position. A position (3) or an IP string (4)
 * goes to searchCity, which turns it into a city id (2). A location failure (-101) goes to
 * fetchCityByIp, which yields the IP string. fetchWeatherByCity posts the city id to the weather
 * server, and parseWeatherResponse stores the forecast list, its timestamp and the city id, then
 * posts a WeatherEvent. uploadWeather later reads that stored list and sends it to the connected
 * device as one text command.
 */
package com.dorlebex.hitfitpro.weather;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.WeatherEvent;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.weather.model.CityInfo;

import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;
import interfaces.heweather.com.interfacesmodule.bean.search.Search;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {

    static WeatherManager instance;

    // The weather server; a setting (the launcher, tests) may point it elsewhere.
    public static String weatherUrl = "http://weather-api.example/hitfit_v2/index.php/Api/api";

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }


    /**
     * Runs on the main looper, so results arriving on OkHttp, HeWeather or tracker threads are
     * funnelled back to the main thread before the next step starts.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: //get weather by city,return weather json
                    String cityId = (String) msg.obj;
                    fetchWeatherByCity(cityId);
                    break;
                case 3: //search for city by location
                    String locationStr = (String) msg.obj;
                    searchCity(locationStr);
                    break;
                case -101:
                    fetchCityByIp();
                    break;
                case 4://request by ip
                    String ipStr = (String) msg.obj;
                    searchCity(ipStr);
                    break;
            }
        }
    };

    /**
     * Passes this class's handler to LocationTracker, so its 3 and -101 messages land in the
     * switch above.
     */
    public void refreshLocation() {
        LocationTracker.getInstance(handler).requestLocation();
    }

    /**
     * Asks HeWeather for at most one matching city worldwide, with English names. Only the first
     * result's cid is used, and onError just logs, so the chain stops there.
     */
    public void searchCity(String location) {
        HeWeather.getSearch(HitFitApplication.getInstance(), location, "world", 1, Lang.ENGLISH, new HeWeather.OnResultSearchBeansListener() {
            @Override
            public void onError(Throwable throwable) {
                Log.e("appdebug1", "onError: " + throwable);
            }

            @Override
            public void onSuccess(Search search) {
                String cityId = ((Basic) search.getBasic().get(0)).getCid();
                // An empty cid ends the chain without sending message 2.
                if (!StringUtils.isEmpty(cityId)) {
                    Log.i("appdebug1", "onSuccess: " + cityId);
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = cityId;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Skips the request when the last saved forecast is at most 2 hours old (7,200,000 ms) and was
     * for the same city. For example, a fetch 1 hour after the last save for the same id returns
     * early, while one 3 hours later posts again. Math.abs also treats a clock moved backwards by
     * under 2 hours as fresh.
     */
    public void fetchWeatherByCity(String cityId) {
        String cityIdSaved = HitFitApplication.getInstance().getSession().getCityId();
        long weatherTime = PreferenceUtils.getLong(HitFitApplication.getInstance(), Constants.weatherTime,0L);
        if (Math.abs(System.currentTimeMillis() - weatherTime) <= 60 * 60 * 2 * 1000 && cityId.equals(cityIdSaved)) {
            return;
        }

        String reqUrl = weatherUrl;
        // The id is inserted into the JSON text as-is, with no escaping, giving {"City":"<id>"}.
        String uri = "{" +
                "\"City\":\"" + cityId + "\"" +
                "}";
        String requestType = "hitfit_weather_unauth";
        // The method name "hitfit_weather_unauth" travels in the form and also feeds ApiClient's
        // auth hash.
        ApiClient.getInstance().postRequest(reqUrl, requestType, uri, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // get network error
                Log.i("tempcan ", "onFailure: getWeatherByCityId network error  ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so parsing and the preference writes below
                // happen off the main thread.
                String responseData = response.body().string();
                Log.i("tempcan", "onResponse: " + responseData);
                parseWeatherResponse(responseData);
            }
        });
    }

    private void parseWeatherResponse(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // Anything other than code 0 leaves the stored forecast, timestamp and city untouched.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // "data" holds JSON encoded as a string, so it is read as text and parsed a second
                // time.
                String dataStr = jsonObject.getString("data");
                JSONObject dataObject = new JSONObject(dataStr);
                JSONObject basic = dataObject.getJSONObject("basic");
                String city = basic.getString("location");
                String cityId = basic.getString("cid");


                JSONArray daily_forecast_array = dataObject.getJSONArray("daily_forecast");
                List<CityInfo> cityInfos = new ArrayList<>();
                if (daily_forecast_array.length() > 0) {
                    for (int i = 0; i < daily_forecast_array.length(); i++) {
                        JSONObject daili = daily_forecast_array.getJSONObject(i);
                        String cond_code_d = daili.getString("cond_code_d");
                        String date = daili.getString("date");
                        String tmp_max = daili.getString("tmp_max");
                        String tmp_min = daili.getString("tmp_min");
                        String pres = daili.getString("pres");
                        // Appending "00" multiplies the pressure by 100 before parsing, for
                        // example "1013" becomes 101300.
                        pres += "00";
                        // The current temperature is the integer mean of max and min, truncated:
                        // max 30 and min 21 give 25. A non-numeric field throws, and the catch
                        // below then drops the whole response.
                        CityInfo cityInfo = new CityInfo(cityId, city,
                                Integer.parseInt(cond_code_d), Integer.parseInt(tmp_max),
                                Integer.parseInt(tmp_min), (Integer.parseInt(tmp_max) + Integer.parseInt(tmp_min))/2,
                                Integer.parseInt(pres), Integer.parseInt(DateUtils.getWeekOfDate(date, HitFitApplication.getInstance())), date);
                        cityInfos.add(cityInfo);
                    }
                }
                // Saving the list and its timestamp is what makes the 2-hour check in
                // fetchWeatherByCity skip later calls. The event's message "0" tells subscribers
                // that new weather is stored.
                if (cityInfos.size() > 0) {
                    PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.weatherData, cityInfos);
                    PreferenceUtils.saveLong(HitFitApplication.getInstance(), Constants.weatherTime, System.currentTimeMillis());
                    WeatherEvent weatherEvent = new WeatherEvent();
                    weatherEvent.setMessage(String.valueOf(0));
                    EventBus.getDefault().post(weatherEvent);

                    //正确才存cityId
                    UserSession userSession = HitFitApplication.getInstance().getSession();
                    // The city id is only stored after a forecast was saved, so the freshness
                    // check compares against a city that actually has data.
                    userSession.setCityId(cityId);
                    HitFitApplication.getInstance().setSession(userSession);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取ip
     */
    public void fetchCityByIp() {
        // The country comes from the device locale, not from the network.
        String country = Locale.getDefault().getCountry();
        String phoneNum = "unknow";
        String deviceInfo = "Android " + Build.VERSION.RELEASE;
        String appName = HitFitApplication.getInstance().getResources().getString(R.string.app_name);
        String appVer = "1.1.12";
        // The values are joined into JSON text without escaping, so an app name containing a quote
        // would break the body.
        String contentJson = "{" +
                "\"Country\":\"" + country + "\"," +
                "\"Phone\":\"" + phoneNum + "\"," +
                "\"OS\":\"" + deviceInfo + "\"," +
                "\"App_name\":\"" + appName + "\"," +
                "\"App_ver\":\"" + appVer + "\"" +
                "}";

        String url = weatherUrl;
        String method = "hitfit_getip";
        ApiClient.getInstance().postRequest(url, method, contentJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("tempcan ", "onFailure: weather get Ip network error  ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.getInt("code");
                    // "data" is read before the code is checked, so a reply with no "data" throws
                    // JSONException and sends nothing.
                    String data = jsonObject.getString("data");
                    if (code == 0) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = data;
                        // what=4 hands the returned string to searchCity, the same lookup used for
                        // a GPS position.
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the list saved by parseWeatherResponse; with no saved forecast, nothing is sent.
     */
    public void uploadWeather() {
        List<CityInfo> cityInfos = (List<CityInfo>) PreferenceUtils.readObject(HitFitApplication.getInstance(), Constants.weatherData);
        if (cityInfos != null && cityInfos.size() > 0) {
            // The command starts with the first day's city, for example "WEATHER;Berlin;".
            String weatherCmd = "WEATHER;" + cityInfos.get(0).getCity()+";";
            CityInfo lastCityInfo;
            // Exactly five day entries are written. When fewer days are stored, the last one is
            // repeated, so three days give entries 0, 1, 2, 2, 2.
            for (int j = 0; j < 5; j++) {
                if (j>cityInfos.size()-1){
                    lastCityInfo = cityInfos.get(cityInfos.size()-1);
                }else {
                    lastCityInfo = cityInfos.get(j);
                }
                String encodeDate = lastCityInfo.getWeek() + "," + lastCityInfo.getDate();
                // Each entry is "week,date,min,max,mappedCode,now,press|", where the condition
                // code goes through WeatherCodeMapper before it is sent.
                weatherCmd = weatherCmd+encodeDate+","+lastCityInfo.getMinTemp()+","+lastCityInfo.getMaxTemp()+","+WeatherCodeMapper.getInstance().getIntByKey(lastCityInfo.getWeatherCode())
                        +","+lastCityInfo.getNowTemp()+","+lastCityInfo.getPress()+"|";
            }
            // Drops the final "|" so entries are only separated, never terminated.
            weatherCmd = weatherCmd.substring(0,weatherCmd.length()-1);
            DeviceSyncManager.getInstance().getDeviceHandler().sendWeather(weatherCmd);
        }
    }



}
