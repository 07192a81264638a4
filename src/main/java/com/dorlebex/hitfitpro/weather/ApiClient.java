/*
 * Sends form-encoded POST requests asynchronously. Each call stamps the current time and derives
 * an auth value by applying StringUtils.hash twice to "time|method|salt". It then hands the fields
 * method, time, auth and content to an OkHttpClient, which reports the result to the caller's
 * Callback.
 */
package com.dorlebex.hitfitpro.weather;

import com.dorlebex.hitfitpro.common.util.StringUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiClient {
    static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void postRequest(String url, String requestType, String jsonContent, Callback callback) {
        Long timeMillis = System.currentTimeMillis();
        String auth = StringUtils.hash((StringUtils.hash(timeMillis + "|" + requestType + "|YOUR_AUTH_SALT")));
        FormBody body = new FormBody.Builder().add("method", requestType)
                .add("time", String.valueOf(timeMillis)).add("auth", auth)
                .add("content", jsonContent)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once, and OkHttp invokes the callback later on its own worker thread,
        // not on the calling thread.
        client.newCall(request).enqueue(callback);
    }
}
