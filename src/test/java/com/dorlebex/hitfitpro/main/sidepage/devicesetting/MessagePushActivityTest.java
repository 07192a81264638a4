package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

/** The KCT band's message push screen: one key per switch, the one the notification relay reads. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void switchIsStoredWhereTheRelayReadsIt() {
        MessagePushActivity screen = Robolectric.setupActivity(MessagePushActivity.class);
        Dialog access = ShadowDialog.getLatestDialog();
        assertTrue(access.isShowing());
        access.findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        SwitchButton whatsapp = screen.findViewById(R.id.swbtn_whatsapp);
        assertTrue(whatsapp.isChecked());
        whatsapp.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceUtils.getBoolean(app, Constants.PUSH_WHATSAPP, true));
        assertTrue(PreferenceUtils.getBoolean(app, Constants.PUSH_FACEBOOK, true));
    }

    @Test
    public void closeAllKeepsEachAppChoice() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.dorlebex.hitfitpro.common.receiver.NotificationReceiver18");
        PreferenceUtils.putBoolean(app, Constants.PUSH_WHATSAPP, false);
        MessagePushActivity screen = Robolectric.setupActivity(MessagePushActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
        SwitchButton closeAll = screen.findViewById(R.id.swbtn_closeAll);
        SwitchButton sms = screen.findViewById(R.id.swbtn_sms);
        SwitchButton whatsapp = screen.findViewById(R.id.swbtn_whatsapp);
        assertFalse(whatsapp.isChecked());

        closeAll.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean(app, "CLOSE_ALL", false));
        assertFalse(sms.isChecked());
        assertFalse(sms.isEnabled());
        assertTrue(PreferenceUtils.getBoolean(app, Constants.PUSH_SMS, false));
        // reopened while everything is closed
        MessagePushActivity again = Robolectric.setupActivity(MessagePushActivity.class);
        assertFalse(((SwitchButton) again.findViewById(R.id.swbtn_call)).isEnabled());
        assertTrue(PreferenceUtils.getBoolean(app, Constants.PUSH_CALL, false));

        closeAll.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceUtils.getBoolean(app, "CLOSE_ALL", true));
        assertTrue(sms.isChecked());
        assertTrue(sms.isEnabled());
        assertFalse(whatsapp.isChecked());
    }
}
