/*
 * Robolectric tests of how the first onboarding screen asks for runtime permissions. The screen
 * requests them while it is set up, with request code 0. A refusal opens a dialog: its positive
 * button opens the app's system settings with request code 1, and coming back from there asks
 * again. Its negative button finishes the screen. ShadowActivity records the requests and started
 * intents so the test can read and answer them in order.
 */
package com.dorlebex.hitfitpro.common.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The permission asking of the first onboarding screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckPermissionsActivityTest {

    /**
     * Short name for the denied result, used in the grant-result arrays passed back to the screen.
     */
    private static final int D = PackageManager.PERMISSION_DENIED;

    @Test
    public void refusalOffersSettingsAsksAgainOnReturnAndNoCloses() {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<FirstUseActivity> c = Robolectric.buildActivity(FirstUseActivity.class).setup();
        FirstUseActivity a = c.get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.PermissionsRequest asked = s.getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // One grant and one denial are answered; a single denial is enough to bring up the refusal
        // dialog.
        a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, D});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        c.pause().resume(); // after a refusal, resuming asks no more
        // The last recorded request is the very same object, so the resume added no new request.
        assertSame(asked, s.getLastRequestedPermission());

        // The positive button leads to the app's details page in system settings.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper(); // the dialog hands the click on through its handler
        ShadowActivity.IntentForResult settings;
        // If no settings intent was started, getNextStartedActivityForResult runs out and returns
        // null, and the loop fails the test with a NullPointerException.
        do { // past the system's permission requests
            settings = s.getNextStartedActivityForResult();
        } while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.intent.getAction()));
        assertEquals("package:" + a.getPackageName(), settings.intent.getDataString());
        // Request code 1 tells the settings return apart from the permission requests, which use
        // 0.
        assertEquals(1, settings.requestCode);
        // Returning from settings makes the screen ask again, so a new request object is recorded.
        s.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertNotSame(asked, s.getLastRequestedPermission());

        // A second refusal; this time the negative button is clicked, and the screen finishes.
        a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{D});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingIsAskedOnceAllAreGranted() {
        // With all seven of these granted beforehand, setup requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        FirstUseActivity a = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        assertNull(shadowOf(a).getLastRequestedPermission());
        // an interrupted request (no results) shows no refusal dialog
        a.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
