package com.dorlebex.hitfitpro.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.sweetzpot.stravazpot.authenticaton.model.LoginResult;

import java.io.IOException;

/**
 * Strava sign-in and activity upload. Neither the Strava client library nor its service can be had
 * in this build, so this is a plain stand-in: the sign-in intent opens Strava's authorisation page,
 * the access token is the one kept under Constants.tokenValue, and the token exchange, the revoke
 * and the upload report that the service cannot be reached. Upload messages to the handler: 3 the
 * upload failed, 6 a sign-in is needed.
 */
public class StravaManager {

    private static final String AUTH_URL = "https://www.strava.com/oauth/mobile/authorize";
    private static final String CLIENT_ID = "YOUR_STRAVA_CLIENT_ID";
    private static final String REDIRECT_URI = "http://localhost/strava";

    private static StravaManager instance;

    public static StravaManager getInstance() {
        if (instance == null) {
            instance = new StravaManager();
        }
        return instance;
    }

    public Intent getLoginIntent(Activity activity) {
        Uri uri = Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "activity:write")
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** Same as getLoginIntent (MainActivity's name for it). */
    public Intent buildAuthIntent(Activity activity) {
        return getLoginIntent(activity);
    }

    /** Trades the sign-in code for a token; the Strava service is not reachable here. */
    public LoginResult requestToken(String code) throws IOException {
        throw new IOException("The Strava service is not available.");
    }

    /** Same as requestToken, keeping the token (MainActivity's name for it). */
    public void exchangeToken(String code) throws IOException {
        LoginResult result = requestToken(code);
        PreferenceUtils.putString(HitFitApplication.getInstance(), Constants.tokenValue, result.getToken().toString());
    }

    public static void revokeAuthorization(String token) throws IOException {
        if (token != null && !token.isEmpty()) {
            throw new IOException("The Strava service is not available.");
        }
    }

    public boolean isLoggedIn() {
        return !getAccessToken().isEmpty();
    }

    public String getAccessToken() {
        return PreferenceUtils.getString(HitFitApplication.getInstance(), Constants.tokenValue, "");
    }

    public void uploadActivity(String token, Long sportId, Handler handler) {
        handler.sendEmptyMessage(token == null || token.isEmpty() ? 6 : 3);
    }
}
