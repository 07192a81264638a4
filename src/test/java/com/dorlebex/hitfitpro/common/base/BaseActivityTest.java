/*
 * Robolectric tests of behaviour every screen shares: a double back press on the home screen
 * ending all open screens, and the watch-face screen's loading dialog staying up until its
 * dial-list request gives up. Each test builds activities with setup(), which takes them through
 * create, start and resume. It then drives them by back presses or by advancing the main looper's
 * clock, and checks the finishing, dialog and toast state.
 */
package com.dorlebex.hitfitpro.common.base;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;
import com.dorlebex.hitfitpro.guidesettings.UserHWeightActivity;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedDialShowActivity;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void leavingHomeWithDoubleBackClosesEveryOpenScreen() throws Exception {
        TestSupport.startServers();
        FirstUseActivity first = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        UserHWeightActivity second = Robolectric.buildActivity(UserHWeightActivity.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back press is made twice in a row; the asserts below check that this finishes all
        // three screens, including the two not in front.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void loadingDialogStaysUntilTheDialListTimesOut() throws Exception {
        // The screen's requests go to the local account server, whose address start() returns.
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset(); // no watch faces: the list never arrives
        // The loading dialog is already the latest dialog once setup() returns, so it opens during
        // create, start or resume.
        PersonalizedDialShowActivity a = Robolectric.buildActivity(PersonalizedDialShowActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // At 14 seconds of looper time the dialog is still up, and one more second closes it, so
        // the timeout falls between 14 and 15 seconds. The network-error toast is shown then.
        idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(loading.isShowing());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        assertEquals(a.getString(R.string.firmware_netWrong), ShadowToast.getTextOfLatestToast());
    }
}
