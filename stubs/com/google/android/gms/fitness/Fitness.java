/*
 * Stand-in for Google Fit's client entry (play-services-fitness is not served, and Google Fit's
 * service can't be had): hands out the sessions client, which keeps what it is given. The Google
 * account is not checked (no Google service here).
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {

    public static SessionsClient getSessionsClient(Activity activity, GoogleSignInAccount account) {
        return new SessionsClient();
    }
}
