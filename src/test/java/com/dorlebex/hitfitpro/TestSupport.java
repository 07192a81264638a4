package com.dorlebex.hitfitpro;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What many tests do before and while they run the app. */
public final class TestSupport {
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
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Idles the main looper, where worker threads answer, until done holds (up to 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 500 && !(met = done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", met);
    }

    /** A KCT band's reply (or none), handed on as MainService hands on AlarmController's broadcast; then waits until done. */
    public static void reply(String payload, BooleanSupplier done) throws InterruptedException {
        if (payload != null) {
            String frame = "kct_pedometer KCT_PEDOMETER 0 " + payload.length() + " " + payload;
            DeviceSyncManager.getInstance().handleResponse(new Intent(AlarmController.ACTION_SYNC_DATA).putExtra("EXTRA_DATA", frame.getBytes()));
        }
        waitFor(done);
    }
}
