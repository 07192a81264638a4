/*
 * Opens PersonalizedDialShowActivity against AccountServer, places a 601 K dial file where
 * DialDfuManager looks for it, taps the dial, and drives the push dialog through its states by
 * handing DialSyncEvents straight to the activity. After each step the test checks the dialog's
 * size label, tip, progress button and caption. It also checks the DIAL_UPDATE preference, which
 * is set when a push is prepared and cleared when it finishes.
 */
package com.dorlebex.hitfitpro.common.widget;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.event.DialSyncEvent;
import com.dorlebex.hitfitpro.common.event.DialSyncStatus;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedDialShowActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.WatchFaceButton;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** The dial push dialog as the watch-face screen opens it for a tapped dial whose file is at hand. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceDialogTest {

    /**
     * Reads the text of a TextView in the dialog; a missing view or a null dialog fails the test
     * with an exception.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void sizeTipAndButtonFollowThePushSteps() throws Exception {
        // The activity reaches AccountServer through ApiClient, so the base URL must point at it
        // before the screen is built.
        ApiClient.baseUrl = AccountServer.start();
        PersonalizedDialShowActivity a = Robolectric.buildActivity(PersonalizedDialShowActivity.class).setup().get();
        DialEntity dial = new DialEntity("7", "Blue", "", "dial7.bin", "");
        // The path is derived from the dial's bin URL, dial7.bin here, and its parent folder may
        // not exist yet, hence mkdirs.
        File file = DialDfuManager.getInstance().getDialFile(dial.getBin_url());
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // 601 × 1024 = 615424 bytes; divided by 1024 this gives the 601K label, one K above
            // the large-face tip's boundary.
            f.setLength(601 * 1024);
        }
        a.kindWatchClick(dial);
        Dialog d = null;
        // Of all the dialogs shown, the last one holding the size label is kept; if none has it, d
        // stays null and text() throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) { // the screen's loading dialog may come later
            if (shown.findViewById(R.id.tv_watch_face_size) != null) d = shown;
        }
        assertEquals("601K", text(d, R.id.tv_watch_face_size));
        assertEquals(a.getString(R.string.dialPush_largeFace), text(d, R.id.tv_watch_face_tip)); // over 600K
        WatchFaceButton progress = d.findViewById(R.id.tv_watch_face_progress);

        d.findViewById(R.id.bottom_layout).performClick(); // first tap prepares the push
        assertEquals(0, progress.getProgress());
        assertEquals(a.getString(R.string.dial_progressPrepare), text(d, R.id.tv_watch_face_text));
        // The default is false, so only an explicit true written by the tap passes.
        assertTrue(PreferenceUtils.getBoolean(a, "DIAL_UPDATE", false));

        // Events go to onEventMessage directly, so no EventBus registration is needed; the 40 here
        // becomes the button's progress value.
        a.onEventMessage(new DialSyncEvent(DialSyncStatus.SENDING, 40));
        assertEquals(40, progress.getProgress());
        d.findViewById(R.id.bottom_layout).performClick(); // ignored while sending
        assertTrue(d.isShowing());

        a.onEventMessage(new DialSyncEvent(DialSyncStatus.FINISH));
        assertEquals(a.getString(R.string.showDial_syncSuccessfully), text(d, R.id.tv_watch_face_text));
        // The default is true this time, so only an explicit false written on finish passes.
        assertFalse(PreferenceUtils.getBoolean(a, "DIAL_UPDATE", true));
        d.findViewById(R.id.bottom_layout).performClick(); // closes after success
        assertFalse(d.isShowing());
    }
}
