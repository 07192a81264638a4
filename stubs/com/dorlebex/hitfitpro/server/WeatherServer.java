/*
 * Replacement for the app's weather server (WeatherManager.weatherUrl) and for the HeWeather city
 * search that the HeWeather SDK stand-in asks (HeConfig.searchUrl). It works from tables a run
 * fills: cities (id, name, country, position), forecasts (city, day, condition, temperatures,
 * pressure) and IP addresses -> city.
 *   hitfit_weather_unauth {City}  -> code 0, data {basic{cid, location, cnty}, daily_forecast[
 *                                    {date, cond_code_d, tmp_max, tmp_min, pres}]} from today on;
 *                                    1 unknown city or no forecast
 *   hitfit_getip                  -> code 0, data = the address the request came from
 *   GET search?location=&group=&number=   "lon,lat" -> nearest city; an IP address -> its city;
 *                                    else city id or name (prefix, any case); group "world" or a
 *                                    country code -> {status "ok" | "unknown location", basic[]}
 * Start: WeatherManager.weatherUrl = WeatherServer.start(); HeConfig.searchUrl = WeatherServer.getSearchUrl().
 */
package com.dorlebex.hitfitpro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class WeatherServer {

    /** The API path, as in the app's own weather server address. */
    public static final String PATH = "/hitfit_v2/index.php/Api/api";
    public static final String SEARCH_PATH = "/search";
    static final String AUTH_SALT = "YOUR_AUTH_SALT";
    static final int MAX_DAYS = 7;

    private static final Pattern LON_LAT = Pattern.compile("^\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*$");
    private static final Pattern IP = Pattern.compile("^(\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:]*:[0-9a-fA-F:.]*)$");

    private static HttpServer server;

    static final class City {
        String cid;
        String name;
        String country;
        double lat;
        double lon;
    }

    private static final Map<String, City> cities = new LinkedHashMap<>();                // by id
    private static final Map<String, TreeMap<String, String[]>> forecasts = new HashMap<>(); // id -> date -> day
    private static final Map<String, String> ipCities = new HashMap<>();                  // address -> id

    /** Starts the server on a free localhost port (once) and returns the API address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            Map<String, HttpHandler> contexts = new HashMap<>();
            contexts.put(PATH, FormApi.formHandler(AUTH_SALT, WeatherServer::answer));
            contexts.put(SEARCH_PATH, WeatherServer::search);
            server = FormApi.start(contexts);
        }
        return getUrl();
    }

    /** The weather API address, for WeatherManager.weatherUrl; null when not started. */
    public static synchronized String getUrl() {
        return server == null ? null : FormApi.baseUrl(server) + PATH;
    }

    /** The city search address, for HeConfig.searchUrl; null when not started. */
    public static synchronized String getSearchUrl() {
        return server == null ? null : FormApi.baseUrl(server) + SEARCH_PATH;
    }

    /** Empties every table. */
    public static synchronized void reset() {
        cities.clear();
        forecasts.clear();
        ipCities.clear();
    }

    // ---- what a run fills ----

    public static synchronized void putCity(String cid, String name, String country, double lat, double lon) {
        City city = new City();
        city.cid = cid;
        city.name = name;
        city.country = country;
        city.lat = lat;
        city.lon = lon;
        cities.put(cid, city);
    }

    /** One forecast day of a city: date yyyy-MM-dd, HeWeather condition code, deg C, hPa. */
    public static synchronized void putForecast(String cid, String date, int condCode, int tmpMax, int tmpMin,
                                                int pressure) {
        forecasts.computeIfAbsent(cid, k -> new TreeMap<>()).put(date, new String[]{
                String.valueOf(condCode), String.valueOf(tmpMax), String.valueOf(tmpMin), String.valueOf(pressure)});
    }

    /** The city of an IP address, for the search by IP. */
    public static synchronized void putIpCity(String address, String cid) {
        ipCities.put(address, cid);
    }

    // ---- the API ----

    static synchronized JsonObject answer(FormApi.Request request) {
        switch (request.method) {
            case "hitfit_weather_unauth":
                return weather(FormApi.text(request.content, "City"));
            case "hitfit_getip":
                return FormApi.ok(request.remoteAddress);
            default:
                return FormApi.error(1, "Unknown method " + request.method + ".");
        }
    }

    private static JsonObject weather(String cid) {
        City city = cities.get(cid);
        if (city == null) {
            return FormApi.error(1, "Unknown city " + cid + ".");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JsonArray days = new JsonArray();
        TreeMap<String, String[]> table = forecasts.get(cid);
        if (table != null) {
            for (Map.Entry<String, String[]> e : table.tailMap(today, true).entrySet()) {
                if (days.size() == MAX_DAYS) {
                    break;
                }
                JsonObject day = new JsonObject();
                day.addProperty("date", e.getKey());
                day.addProperty("cond_code_d", e.getValue()[0]);
                day.addProperty("tmp_max", e.getValue()[1]);
                day.addProperty("tmp_min", e.getValue()[2]);
                day.addProperty("pres", e.getValue()[3]);
                days.add(day);
            }
        }
        if (days.size() == 0) {
            return FormApi.error(1, "No forecast for " + city.name + ".");
        }
        JsonObject data = new JsonObject();
        data.add("basic", basic(city));
        data.add("daily_forecast", days);
        return FormApi.ok(data);
    }

    private static JsonObject basic(City city) {
        JsonObject basic = new JsonObject();
        basic.addProperty("cid", city.cid);
        basic.addProperty("location", city.name);
        basic.addProperty("cnty", city.country);
        return basic;
    }

    /** GET search?location=..&group=..&number=.. */
    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = FormApi.fields(exchange.getRequestURI().getRawQuery());
        JsonObject reply;
        synchronized (WeatherServer.class) {
            List<City> found = find(query.getOrDefault("location", "").trim(), query.getOrDefault("group", "world"));
            int number = 10;
            try {
                number = Math.max(1, Integer.parseInt(query.getOrDefault("number", "10")));
            } catch (NumberFormatException ignored) {
                // the default
            }
            JsonArray basic = new JsonArray();
            for (City city : found.subList(0, Math.min(number, found.size()))) {
                basic.add(basic(city));
            }
            reply = new JsonObject();
            reply.addProperty("status", found.isEmpty() ? "unknown location" : "ok");
            reply.add("basic", basic);
        }
        FormApi.sendJson(exchange, reply);
    }

    private static List<City> find(String location, String group) {
        List<City> inGroup = new ArrayList<>();
        for (City city : cities.values()) {
            if ("world".equalsIgnoreCase(group) || group.equalsIgnoreCase(city.country)) {
                inGroup.add(city);
            }
        }
        List<City> found = new ArrayList<>();
        if (LON_LAT.matcher(location).matches()) {
            String[] parts = location.split(",");
            final double lon = Double.parseDouble(parts[0].trim());
            final double lat = Double.parseDouble(parts[1].trim());
            found.addAll(inGroup);
            found.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        } else if (IP.matcher(location).matches()) {
            City city = cities.get(ipCities.get(location));
            if (city != null && inGroup.contains(city)) {
                found.add(city);
            }
        } else {
            String name = location.toLowerCase(Locale.ROOT);
            for (City city : inGroup) {
                if (city.cid.equalsIgnoreCase(location) || city.name.toLowerCase(Locale.ROOT).equals(name)) {
                    found.add(0, city);
                } else if (!name.isEmpty() && city.name.toLowerCase(Locale.ROOT).startsWith(name)) {
                    found.add(city);
                }
            }
        }
        return found;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat, double lon, City city) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(city.lat);
        double dp = p2 - p1;
        double dl = Math.toRadians(city.lon - lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
