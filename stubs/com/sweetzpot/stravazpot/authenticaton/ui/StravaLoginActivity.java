/*
 * Stand-in for the StravaZpot library's sign-in activity (the library is not served). It asks
 * Strava's sign-in page (the address in EXTRA_LOGIN_URL) as a browser would, with the user taken as
 * agreeing, and hands back the code that the page's redirect carries: RESULT_OK with the code in
 * RESULT_CODE, or RESULT_CANCELED when no code comes.
 */
package com.sweetzpot.stravazpot.authenticaton.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StravaLoginActivity extends Activity {

    public static final String EXTRA_LOGIN_URL = "StravaLoginActivity.EXTRA_LOGIN_URL";
    public static final String RESULT_CODE = "StravaLoginActivity.RESULT_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String loginUrl = getIntent().getStringExtra(EXTRA_LOGIN_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                try {
                    HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
                    page.setInstanceFollowRedirects(false);
                    String redirect = page.getHeaderField("Location");
                    page.disconnect();
                    code = redirect == null ? null : Uri.parse(redirect).getQueryParameter("code");
                } catch (IOException e) {
                    Log.w("StravaLoginActivity", "sign-in page not reached", e);
                }
                final String result = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_CODE, result));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
