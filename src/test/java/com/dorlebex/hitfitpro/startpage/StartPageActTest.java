package com.dorlebex.hitfitpro.startpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StartPageActTest {

    @Test
    public void launcherRoutesFreshInstallToGuideAndStoredUserHome() throws Exception {
        // Robolectric has run HitFitApplication.onCreate (database, band stand-ins, build config).
        HitFitApplication app = HitFitApplication.getInstance();
        assertTrue(app.getDb() != null && Constants.isV2Api);
        assertEquals(StartPageAct.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);

        assertTrue(Robolectric.buildActivity(StartPageAct.class).setup().get().isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".FirstUseActivity"));
        // The guide stores the user under the temporary id; the next start goes home.
        HealthDbManager.getInstance().saveUser(new UserInfo(Constants.tempUserId, "ann@example.com", "Ann", "Lee",
                false, null, 170, 60, 190, 3, null, true));
        Robolectric.buildActivity(StartPageAct.class).setup();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".main.MainActivity"));
    }
}
