package com.dorlebex.hitfitpro.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Uploads a sport to Google Fit. Google Fit's client is not in this build, so this is a plain
 * stand-in: the upload reports, on the main thread and to the callback set after the call, that
 * Google Fit could not be reached.
 */
public class GoogleFitManager {

    private static GoogleFitManager instance;

    private GoogleFitCallback callback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GoogleFitManager getInstance() {
        if (instance == null) {
            instance = new GoogleFitManager();
        }
        return instance;
    }

    public void setCallback(GoogleFitCallback callback) {
        this.callback = callback;
    }

    public void uploadSport(Activity activity, Context context, Long sportId) {
        // posted, so the callback that the caller sets right after this call gets the result
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
