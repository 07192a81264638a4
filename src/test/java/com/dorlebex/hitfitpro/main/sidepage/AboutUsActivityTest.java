/*
 * Drives the About, feedback and FAQ screens under Robolectric with synthetic touches and clicks,
 * then checks toasts, preferences, started intents and what the local account server received. The
 * feedback tests point the static ApiClient.baseUrl at AccountServer before building the screen,
 * and the failure test puts the proper URL back when it ends. The FAQ test binds devices through
 * the DeviceBindingManager singleton and builds a new screen after each bind to see which page
 * that screen loads.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** About (test mode, log export), feedback to the account server, and the FAQ page. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    /**
     * Application context used for preference reads and for the package name that the attachment's
     * provider authority is built from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one touch event of the given action at (1, 1) with down time and event time both 0, so
     * the event stamps carry no timing; a down followed by an up makes one tap.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void ninthTapSwitchesTestModeAndLongHoldMailsLogs() throws Exception {
        AboutUsActivity about = setupActivity(AboutUsActivity.class);
        View icon = about.findViewById(R.id.iv_iconHitfit);
        // Nineteen down/up pairs: the ninth must show the open toast and set the logcat_helper
        // preference, and after the last pair the latest toast is the close one.
        for (int tap = 1; tap <= 19; tap++) {
            touch(icon, MotionEvent.ACTION_DOWN);
            touch(icon, MotionEvent.ACTION_UP);
            if (tap == 9) {
                assertEquals("test mode open", getTextOfLatestToast());
                assertTrue(PreferenceUtils.getBoolean(app, "logcat_helper", false));
            }
        }
        assertEquals("test mode close", getTextOfLatestToast());
        // held for more than 10 s (the screen times it by the wall clock)
        touch(icon, MotionEvent.ACTION_DOWN);
        // Blocks the test thread in real time between the down and the up, 50 ms past the 10 s
        // threshold.
        Thread.sleep(10050);
        touch(icon, MotionEvent.ACTION_UP);
        // The chooser is read through TestSupport.await rather than at once, since the share
        // starts after the release; its EXTRA_INTENT holds the actual mail intent.
        Intent chooser = TestSupport.await(() -> shadowOf(about).getNextStartedActivity());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment is the dorlebex.db file, handed out through a content URI whose authority
        // is the package name plus .fileprovider.
        assertEquals(app.getPackageName() + ".fileprovider", files.get(0).getAuthority());
        assertTrue(files.get(0).getPath().endsWith("dorlebex.db"));

        // idleMainLooper runs the click's posted work before the started intent is inspected.
        about.findViewById(R.id.rlay_feedback).performClick();
        idleMainLooper();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheAppVersion() {
        assertEquals("1.1.12 1112", TestSupport.text(setupActivity(AboutUsActivity.class), R.id.tv_hitfitVersion));
    }

    @Test
    public void feedbackReachesAccountServerOnlyWhenFilledIn() throws Exception {
        // Points the shared ApiClient.baseUrl at the started account server and empties its stored
        // feedback, so the count of one below counts only this test's message.
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        FeedBackActivity screen = setupActivity(FeedBackActivity.class);
        EditText email = screen.findViewById(R.id.edt_userEmail);
        EditText text = screen.findViewById(R.id.edt_feedbackContext);
        View send = screen.findViewById(R.id.btn_confirm);
        email.setText("anna@mail.example");
        // First send: e-mail filled, description empty, so only the empty-input toast appears.
        send.performClick();
        idleMainLooper();
        assertEquals(screen.getString(R.string.feedback_inputIsEmpty), getTextOfLatestToast());
        // Second send: a description is given, but the address has no @, which gives the format
        // toast.
        email.setText("anna.mail.example");
        text.setText("The strap broke");
        send.performClick();
        idleMainLooper();
        assertEquals(screen.getString(R.string.feedback_checkFormat), getTextOfLatestToast());
        email.setText("Anna@Mail.example");
        send.performClick();
        TestSupport.waitFor(() -> screen.getString(R.string.feedback_msgSuccess).equals(getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
        // one message, with what was typed (the fields are cleared once the server has it)
        assertEquals(1, AccountServer.getFeedback().size());
        String kept = AccountServer.getFeedback().get(0);
        assertTrue(kept, kept.contains("\"Description\":\"The strap broke\"") && kept.contains("anna@mail.example"));
    }

    @Test
    public void feedbackTheServerDidNotGetKeepsTheText() throws Exception {
        ApiClient.baseUrl = AccountServer.start().replace(AccountServer.PATH, "/missing");   // 404
        // The finally restores the proper server URL, so later tests that share the static baseUrl
        // do not keep hitting the 404 path.
        try {
            FeedBackActivity screen = setupActivity(FeedBackActivity.class);
            EditText text = screen.findViewById(R.id.edt_feedbackContext);
            ((EditText) screen.findViewById(R.id.edt_userEmail)).setText("anna@mail.example");
            text.setText("The strap broke");
            screen.findViewById(R.id.btn_confirm).performClick();
            TestSupport.waitFor(() -> screen.getString(R.string.firm_checkNetTip).equals(getTextOfLatestToast()));
            // A failed send shows the network tip and leaves the description in place.
            assertEquals("The strap broke", text.getText().toString());
        } finally {
            ApiClient.baseUrl = AccountServer.getUrl();
        }
    }

    @Test
    public void faqPageFollowsBoundDevice() {
        WebView page = setupActivity(FAQActivity.class).findViewById(R.id.webView);
        // With no device bound, the web view has loaded nothing.
        assertNull(shadowOf(page).getLastLoadedUrl());
        DeviceBindingManager.getInstance().bind(app, "Band028P", "AA:BB:CC:DD:EE:01");
        // A new screen is built after each bind: a Band028P binding loads FAQActivity.faqLink, and
        // a KW019GT binding loads a fixed page of its own.
        page = setupActivity(FAQActivity.class).findViewById(R.id.webView);
        assertTrue(FAQActivity.faqLink.startsWith("http"));
        assertEquals(FAQActivity.faqLink, shadowOf(page).getLastLoadedUrl());
        DeviceBindingManager.getInstance().bind(app, "KW019GT", "AA:BB:CC:DD:EE:09");
        page = setupActivity(FAQActivity.class).findViewById(R.id.webView);
        assertEquals("http://doc.example/index.php?s=/page/748", shadowOf(page).getLastLoadedUrl());
    }
}
