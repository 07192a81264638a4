/*
 * Stand-in for the HeWeather SDK's HeWeather city search: getSearch asks the city search service
 * at HeConfig.searchUrl (the replacement is com.dorlebex.hitfitpro.server.WeatherServer) on a
 * worker thread and hands the reply to the listener on the main thread, as the SDK does.
 */
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.search.Search;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HeWeather {

    public interface OnResultSearchBeansListener {
        void onError(Throwable throwable);

        void onSuccess(Search search);
    }

    /**
     * Finds up to number cities for location: "lon,lat", an IP address, a city id or a name.
     * group "world" searches everywhere, otherwise the country code given.
     */
    public static void getSearch(Context context, final String location, final String group, final int number,
                                 final Lang lang, final OnResultSearchBeansListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Search search = null;
                Throwable error = null;
                try {
                    if (HeConfig.searchUrl == null) {
                        throw new IOException("no city search service set (HeConfig.searchUrl)");
                    }
                    String query = "?location=" + URLEncoder.encode(location, "UTF-8")
                            + "&group=" + URLEncoder.encode(group, "UTF-8") + "&number=" + number
                            + "&lang=" + lang.getCode();
                    HttpURLConnection con = (HttpURLConnection) new URL(HeConfig.searchUrl + query).openConnection();
                    con.setConnectTimeout(4000);
                    con.setReadTimeout(4000);
                    if (con.getResponseCode() != 200) {
                        throw new IOException("city search answered " + con.getResponseCode());
                    }
                    try (Reader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
                        search = new Gson().fromJson(in, Search.class);
                    }
                    if (search == null || !"ok".equals(search.getStatus())) {
                        throw new IOException("city search: " + (search == null ? "empty reply" : search.getStatus()));
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final Search result = search;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }
}
