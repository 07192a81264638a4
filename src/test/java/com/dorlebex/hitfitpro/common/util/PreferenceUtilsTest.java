package com.dorlebex.hitfitpro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void settingsReadBackInTheFormTheyWereWritten() {
        HitFitApplication app = HitFitApplication.getInstance();
        // The account is saved as an object and restored at the next start.
        LoginManager.getInstance().getAccount().setUserId("ann@mail.example");
        LoginManager.getInstance().saveAccount();
        LoginManager.getInstance().restoreAccount();
        assertEquals("ann@mail.example", LoginManager.getInstance().getAccount().getUserId());
        // A session without a band id is read back from the preferences.
        UserSession session = new UserSession();
        session.setTargetSteps(9876);
        app.setSession(session);
        assertNotSame(session, app.getSession());
        assertEquals(9876, app.getSession().getTargetSteps());
        // A string saved as an object reads back as a plain string; numbers and flags keep their type.
        PreferenceUtils.saveObject(app, Constants.currentUserId, "ann@mail.example");
        assertEquals("ann@mail.example", PreferenceUtils.getString(app, Constants.currentUserId, null));
        assertEquals("ann@mail.example", PreferenceUtils.readObject(app, Constants.currentUserId));
        PreferenceUtils.put(app, "n", 5);
        PreferenceUtils.put(app, "b", true);
        assertEquals(5, PreferenceUtils.getInt(app, "n", 0));
        assertTrue(PreferenceUtils.getBoolean(app, "b", false));
        PreferenceUtils.put(app, "n", null);
        assertNull(PreferenceUtils.get(app, "n"));
        assertNull(PreferenceUtils.getObject(app, "never set"));
    }
}
