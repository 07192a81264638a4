/*
 * Fetches the watch-face catalogue through ApiClient, checks the reply's code, and turns its data
 * into a list of DialGroup objects and a string map, each saved with PreferenceUtils.saveObject.
 * Progress goes to whichever handler DialDfuManager holds, as messages 1000, 1001 and 1002 in that
 * order. When no handler is set, the messages are dropped but the data is still stored. A network
 * failure, a nonzero code or missing data only logs; a parse error also logs and stops at whatever
 * part it had reached.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.os.Handler;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialGroup;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Loads the watch-face catalogue of the bound model from the server ("watchface_list"). Its data
 * is {"hot": [{"name", "banners": [{"name", "pic_url", "dials": [DialEntity...]}]}], "config":
 * {key: value}}. The three parts are reported to DialDfuManager's handler: 1000 the reply came,
 * 1001 the hot list is stored ("WATCH_FACE_HOT_LIST"), 1002 the dial config is stored.
 */
public class DialDataLoader {
    /**
     * Preference keys under which saveObject stores the hot list and the config map.
     */
    public static final String KEY_HOT_LIST = "WATCH_FACE_HOT_LIST";
    public static final String KEY_CONFIG = "WATCH_FACE_CONFIG";
    private static DialDataLoader instance;
    private final Gson gson = new Gson();

    public static synchronized DialDataLoader getInstance() {
        if (instance == null) {
            instance = new DialDataLoader();
        }
        return instance;
    }

    public void load() {
        ApiClient.getInstance().getWatchfaceList(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("DialDataLoader", "watch faces not loaded: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string so it can be both parsed and logged when the
                // reply is rejected.
                String body = response.body().string();
                try {
                    JsonObject reply = new JsonParser().parse(body).getAsJsonObject();
                    // A missing "code", or JSON that is not an object, throws here and is logged
                    // by the catch below.
                    if (reply.get("code").getAsInt() != 0 || !reply.has("data")) {
                        Log.d("DialDataLoader", "no watch faces: " + body);
                        return;
                    }
                    parse(reply.getAsJsonObject("data"));
                } catch (RuntimeException e) {
                    Log.d("DialDataLoader", "bad watch face list: " + e);
                }
            }
        });
    }

    void parse(JsonObject data) {
        // 1000 is sent before any parsing, so it goes out even when parsing later fails.
        notifyPart(1000);
        ArrayList<DialGroup> groups = new ArrayList<DialGroup>();
        // A missing "hot", "banners" or "dials" array counts as empty, so data without "hot"
        // stores an empty list.
        JsonArray hot = data.has("hot") ? data.getAsJsonArray("hot") : new JsonArray();
        for (JsonElement g : hot) {
            JsonObject group = g.getAsJsonObject();
            ArrayList<DialItem> items = new ArrayList<DialItem>();
            JsonArray banners = group.has("banners") ? group.getAsJsonArray("banners") : new JsonArray();
            for (JsonElement b : banners) {
                JsonObject banner = b.getAsJsonObject();
                ArrayList<DialEntity> dials = new ArrayList<DialEntity>();
                JsonArray list = banner.has("dials") ? banner.getAsJsonArray("dials") : new JsonArray();
                for (JsonElement d : list) {
                    // Gson maps each dial onto DialEntity by its field names.
                    dials.add(gson.fromJson(d, DialEntity.class));
                }
                // A missing or null name or pic_url becomes an empty string through text.
                items.add(new DialItem(text(banner, "name"), text(banner, "pic_url"), dials));
            }
            groups.add(new DialGroup(text(group, "name"), items));
        }
        // The new list replaces the stored one and is saved before 1001 is sent, so a handler
        // reacting to 1001 can read it.
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), KEY_HOT_LIST, groups);
        notifyPart(1001);
        HashMap<String, String> config = new HashMap<String, String>();
        if (data.has("config")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet()) {
                // Primitive values keep their text, so {"size": 3} stores "3". Objects and arrays
                // are stored as their JSON text, so [1,2] becomes "[1,2]".
                config.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        // Saved even when empty, so a reply without "config" replaces the earlier config with an
        // empty map.
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), KEY_CONFIG, config);
        notifyPart(1002);
    }

    private static String text(JsonObject o, String key) {
        // Non-string primitives are turned into text, so 5 becomes "5", and a JSON null gives "".
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void notifyPart(int what) {
        // The handler is looked up for each message, so each one goes to whichever handler
        // DialDfuManager holds at that moment.
        Handler handler = DialDfuManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
