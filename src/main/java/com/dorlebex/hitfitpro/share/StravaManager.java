package com.dorlebex.hitfitpro.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sweetzpot.stravazpot.authenticaton.model.LoginResult;
import com.sweetzpot.stravazpot.authenticaton.model.Token;
import com.sweetzpot.stravazpot.authenticaton.ui.StravaLoginActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Strava sign-in and activity upload over Strava's web API at stravaUrl. The sign-in activity
 * opens Strava's authorisation page and hands back a code, which is traded for an access token
 * (kept under Constants.tokenValue). A sport is uploaded as a GPX track of its stored GPS samples.
 * Upload messages to the handler: 1 uploaded, 3 Strava refused the upload, 6 a sign-in is needed,
 * 7 Strava could not be reached.
 */
public class StravaManager {

    private static final String TAG = "StravaManager";

    // Strava's address; a setting (the launcher, tests) may point it elsewhere.
    public static String stravaUrl = "https://www.strava.com";

    private static final String CLIENT_ID = "YOUR_STRAVA_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_STRAVA_CLIENT_SECRET";
    private static final String REDIRECT_URI = "http://localhost/strava";
    // Strava activity types by sport type code 0-5 (walk, run, bike, hike, indoor run, trail run)
    private static final String[] ACTIVITY_TYPES = {"walk", "run", "ride", "hike", "run", "run"};

    private static StravaManager instance;

    private final OkHttpClient client = new OkHttpClient();

    public static StravaManager getInstance() {
        if (instance == null) {
            instance = new StravaManager();
        }
        return instance;
    }

    public Intent getLoginIntent(Activity activity) {
        Uri uri = Uri.parse(stravaUrl + "/oauth/mobile/authorize").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "activity:write")
                .build();
        return new Intent(activity, StravaLoginActivity.class).putExtra(StravaLoginActivity.EXTRA_LOGIN_URL, uri.toString());
    }

    /** Same as getLoginIntent (MainActivity's name for it). */
    public Intent buildAuthIntent(Activity activity) {
        return getLoginIntent(activity);
    }

    /** Trades the sign-in code for a token; a network call, so not on the main thread. */
    public LoginResult requestToken(String code) throws IOException {
        JsonObject reply = post(new Request.Builder().url(stravaUrl + "/oauth/token").post(new FormBody.Builder()
                .add("client_id", CLIENT_ID)
                .add("client_secret", CLIENT_SECRET)
                .add("code", code)
                .add("grant_type", "authorization_code")
                .build()));
        if (reply == null) {
            throw new IOException("Strava refused the sign-in code.");
        }
        return new LoginResult(new Token(reply.get("access_token").getAsString()));
    }

    /** Same as requestToken, keeping the token (MainActivity's name for it). */
    public void exchangeToken(String code) throws IOException {
        LoginResult result = requestToken(code);
        PreferenceUtils.putString(HitFitApplication.getInstance(), Constants.tokenValue, result.getToken().toString());
    }

    /** Revokes the token at Strava on a worker thread (the caller is the main thread); a failure is logged. */
    public static void revokeAuthorization(final String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getInstance().post(new Request.Builder().url(stravaUrl + "/oauth/deauthorize")
                            .post(new FormBody.Builder().add("access_token", token).build()));
                } catch (IOException e) {
                    Log.w(TAG, "revoke failed", e);
                }
            }
        }).start();
    }

    public boolean isLoggedIn() {
        return !getAccessToken().isEmpty();
    }

    public String getAccessToken() {
        return PreferenceUtils.getString(HitFitApplication.getInstance(), Constants.tokenValue, "");
    }

    /** Uploads the sport on a worker thread and answers the handler (see the class comment). */
    public void uploadActivity(final String token, final Long sportId, final Handler handler) {
        if (token == null || token.isEmpty()) {
            handler.sendEmptyMessage(6);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SportRecord record = HealthDbManager.getInstance().loadSport(sportId);
                RequestBody gpx = RequestBody.create(MediaType.parse("application/gpx+xml"), toGpx(record));
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("data_type", "gpx")
                        .addFormDataPart("activity_type", activityType(record))
                        .addFormDataPart("external_id", "sport-" + sportId + ".gpx")
                        .addFormDataPart("file", "sport-" + sportId + ".gpx", gpx)
                        .build();
                try {
                    JsonObject reply = post(new Request.Builder().url(stravaUrl + "/api/v3/uploads")
                            .header("Authorization", "Bearer " + token).post(body));
                    handler.sendEmptyMessage(reply == null ? 3 : 1);
                } catch (IOException e) {
                    Log.w(TAG, "upload failed", e);
                    handler.sendEmptyMessage(7);
                }
            }
        }).start();
    }

    private static String activityType(SportRecord record) {
        int type = record.getSportType();
        return type >= 0 && type < ACTIVITY_TYPES.length ? ACTIVITY_TYPES[type] : "workout";
    }

    /** The sport as a GPX track: its GPS samples in time order, samples without a position left out. */
    private static String toGpx(SportRecord record) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"HitFit Pro\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
                .append("<metadata><time>").append(utc.format(new Date(record.getStartTime() * 1000))).append("</time></metadata>\n")
                .append("<trk><type>").append(activityType(record)).append("</type><trkseg>\n");
        for (SportSegment s : HealthDbManager.getInstance().loadSportSegments(record.getId())) {
            if (s.getLatitude() != 0 || s.getLongitude() != 0) {
                gpx.append("<trkpt lat=\"").append(s.getLatitude()).append("\" lon=\"").append(s.getLongitude())
                        .append("\"><ele>").append(s.getAltitude()).append("</ele><time>")
                        .append(utc.format(new Date(s.getStartTime() * 1000))).append("</time></trkpt>\n");
            }
        }
        return gpx.append("</trkseg></trk>\n</gpx>\n").toString();
    }

    /** Sends the request: the JSON reply, or null when Strava refuses it; throws when Strava can't be reached. */
    private JsonObject post(Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.build()).execute()) {
            String reply = response.body().string();
            if (!response.isSuccessful()) {
                Log.w(TAG, "Strava refused: " + response.code() + " " + reply);
                return null;
            }
            return new JsonParser().parse(reply).getAsJsonObject();
        }
    }
}
