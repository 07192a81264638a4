package com.dorlebex.hitfitpro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.server.AccountServer;
import com.dorlebex.hitfitpro.server.StravaServer;
import com.dorlebex.hitfitpro.server.WeatherServer;
import com.dorlebex.hitfitpro.share.StravaManager;
import com.dorlebex.hitfitpro.weather.WeatherManager;
import com.mediatek.wearable.WearableManager;
import com.sweetzpot.stravazpot.authenticaton.ui.StravaLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import interfaces.heweather.com.interfacesmodule.view.HeConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What many tests do before and while they run the app. */
public final class TestSupport {
    /** The device-info reply ("GET,0") of a 028P band at AA:BB:CC:DD:EE:01 with firmware V1.2. */
    public static final String BAND_028P_INFO = "GET,0,Band028P,1.0,1|240|240,10|5|8000|1|175|70|5|300|60|1990-1-1,"
            + "10|5|22:00|07:00,0,1,0,80,AA:BB:CC:DD:EE:01,V1.2,0";

    private TestSupport() {
    }

    /**
     * Clears the static {@code instance} field of each class: Robolectric gives each test a new
     * Application and database but keeps static fields, so a new process is imitated this way.
     */
    public static void reset(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            clear(c, "instance");
        }
    }

    public static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        set(owner, field, null);
    }

    /** Sets a static field, private ones too; returns the value it had. */
    public static Object set(Class<?> owner, String field, Object value) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /** Idles the main looper, where worker threads answer, until done holds (up to 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Idles the main looper, where worker threads answer, until outcome gives a value (up to 5 s); returns it. */
    public static <T> T await(Supplier<T> outcome) throws InterruptedException {
        T seen = null;
        for (int i = 0; i < 500 && (seen = outcome.get()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull("timed out", seen);
        return seen;
    }

    /** A frame as a KCT band sends it: "kct_pedometer KCT_PEDOMETER 0 &lt;length&gt; &lt;payload&gt;". */
    public static String kctFrame(String payload) {
        return "kct_pedometer KCT_PEDOMETER 0 " + payload.length() + " " + payload;
    }

    /** The payload, framed, coming from the band through the stand-in link. */
    public static void receiveFromBand(String payload) {
        WearableManager.getInstance().receiveFromBand(kctFrame(payload).getBytes());
    }

    /** A KCT band's reply, handed on as MainService hands on AlarmController's broadcast; then waits until done. */
    public static void reply(String payload, BooleanSupplier done) throws InterruptedException {
        DeviceSyncManager.getInstance().handleResponse(new Intent(AlarmController.ACTION_SYNC_DATA).putExtra("EXTRA_DATA", kctFrame(payload).getBytes()));
        waitFor(done);
    }

    /** Starts the replacement account, weather and Strava servers and points the app's server URLs at them. */
    public static void startServers() throws IOException {
        ApiClient.baseUrl = AccountServer.start();
        WeatherManager.weatherUrl = WeatherServer.start();
        HeConfig.searchUrl = WeatherServer.getSearchUrl();
        StravaManager.stravaUrl = StravaServer.start();
    }

    /** Runs the Strava sign-in that the activity started (the stand-in asks StravaServer) and hands its result back. */
    public static void signInToStrava(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(StravaLoginActivity.class), started.intent).setup().get();
        waitFor(signIn::isFinishing);
        shadowOf(from).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /** Registers the address on the account server with the code it mails; the replies are ignored. */
    public static String register(String email, String password) {
        Handler ignore = new Handler(Looper.getMainLooper());
        ApiClient.getInstance().sendVerify(email, ignore, 9);
        ApiClient.getInstance().register(email, password, AccountServer.getVerifyCode(email), ignore, 9);
        return email;
    }

    /** Logs in by e-mail; LoginManager takes the reply as the login screen's reply handler does with a successful login. */
    public static void logIn(String email, String password) {
        ApiClient.getInstance().login(email, password, 0, "", new Handler(Looper.getMainLooper(), reply -> {
            LoginManager.getInstance().parseLoginResult(reply);
            return true;
        }), 0);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the views in an activity or under a view, joined by spaces. */
    public static String text(Object in, int... ids) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }
}
