/*
 * Fetches firmware info from the server through ApiClient's getFirmware call and hands the parsed
 * result to a single registered callback. One lazily created shared instance holds that callback,
 * so setCallback has to have run by the time the response arrives, or the result is dropped. The
 * response body is read as JSON and its data object is mapped onto FirmWareInfo with Gson. Network
 * failures and read or parse errors report null to the callback.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import com.google.gson.Gson;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model.FirmWareInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class FirmWareChecker {
    static FirmWareChecker INSTANCE;

    FirmWareCheckCallback callback;

    /**
     * Created on the first call and reused afterwards, so every caller shares the one callback
     * field.
     */
    public static FirmWareChecker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FirmWareChecker();
        }
        return INSTANCE;
    }

    public void setCallback(FirmWareCheckCallback callback) {
        this.callback = callback;
    }

    private FirmWareInfo parseInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FirmWareInfo.class);
    }

    public void requestFirmWareInfo() {
        ApiClient.getInstance().getFirmware(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) {
                    callback.onCallBack(null);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JSONObject object = new JSONObject(body);
                    // Only a code of 0 delivers info; any other code returns without calling the
                    // callback. The data object is turned back into a string so Gson can map it
                    // onto FirmWareInfo.
                    if(object.getInt("code") == 0) {
                        JSONObject dataObject = object.getJSONObject("data");
                        FirmWareInfo info = parseInfo(dataObject.toString());
                        if(callback != null) {
                            callback.onCallBack(info);
                        }
                    }
                } catch (Exception e) {
                    if(callback != null) {
                        callback.onCallBack(null);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

}
