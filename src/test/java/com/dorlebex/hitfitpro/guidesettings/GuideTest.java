/*
 * Walks the first-use guide from FirstUseActivity through the reason, profile, height-and-weight
 * and step-goal screens to the binding screen, starting each next screen from the intent the
 * previous one started. Answers are given by clicking options, setting the name field, calling
 * refreshUserInfo for the birthday and posting HeightWeightEvents. The tests read back the stored
 * user, goal, session and account. They check that missing answers bring up a tip dialog instead
 * of the next screen and that back keeps entered values. They also check that choices and wheel
 * labels survive a stop and restart.
 */
package com.dorlebex.hitfitpro.guidesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.BindiningDeviceNewActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.HeightWeightEvent;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.profile.UserInfoField;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;

/** The first-use guide from a fresh install (a guest), screen by screen as each starts the next. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final HitFitApplication app = HitFitApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        ApiClient.baseUrl = AccountServer.start();   // the name step uploads the profile
        // Reset after the server starts, so each test begins from freshly reset database and
        // binding state.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
    }

    /** Clicks a view and starts the screen it opens (null if it opened none). */
    private <T extends Activity> T click(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {   // the system's permission request
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Null means the click opened no screen, as when a tip dialog is shown instead.
        if (intent == null) return null;
        // Fails if the click opened a different screen than expected.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The next screen is built from the started intent, so extras passed between screens reach
        // it.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void guideStoresTheAnswersInUserRowSessionAccountAndGoalThenOpensBinding() {
        FirstUseActivity first = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        ExerciseReasonActivity reason = click(first, R.id.btn_confirm, ExerciseReasonActivity.class);
        reason.findViewById(R.id.rlay_intro_sport_mode_option_slimming).performClick();
        ShadowLooper.idleMainLooper();
        UserInfoSettingActivity info = click(reason, R.id.rly_confirm, UserInfoSettingActivity.class);
        ((EditText) info.findViewById(R.id.edt_userName)).setText("Ann");
        info.findViewById(R.id.iv_female).performClick();
        ShadowLooper.idleMainLooper();
        // what BirthdayDialog's confirm hands back (the wheels: NumberPickerViewTest)
        info.refreshUserInfo(UserInfoField.BIRTHDAY, new GregorianCalendar(1985, 6, 14).getTime());
        assertEquals("14/07/1985", text(info, R.id.tv_userBirth));
        UserHWeightActivity body = click(info, R.id.rly_confirm, UserHWeightActivity.class);
        // what the height and weight dialogs post on confirm
        EventBus.getDefault().post(new HeightWeightEvent(168f, false, true));
        EventBus.getDefault().post(new HeightWeightEvent(58f, false, false));
        assertEquals("168 58", text(body, R.id.tv_userHeight) + " " + text(body, R.id.tv_userWeight));
        StepsGoalsSettingsActivity steps = click(body, R.id.rly_confirm, StepsGoalsSettingsActivity.class);
        // Confirming the step goal ends the guide and opens the binding screen.
        assertEquals(View.VISIBLE, click(steps, R.id.iv_steps_target_confirm, BindiningDeviceNewActivity.class)
                .findViewById(R.id.tv_skip).getVisibility());   // the guide's binding screen offers skip
        // The default is true, so only an explicit false written at the end of the guide passes.
        assertFalse(PreferenceUtils.getBoolean(app, Constants.KEY_FIRST_GUIDE, true));

        HealthDbManager db = HealthDbManager.getInstance();
        assertTrue(db.hasUser());   // the next start goes home
        UserInfo user = db.loadCurrentUser();
        // One string compares the whole row: the temporary user id, the typed name, gender false
        // after tapping female, the chosen birthday, 168 and 58 from the events, and exercise type
        // 2 from the slimming option.
        assertEquals(Constants.tempUserId + " Ann false 14/07/1985 168.0 58.0 2", user.getUserId() + " " + user.getLastName() + " "
                + user.getGender() + " " + DateUtils.formatDate(user.getBirthday().getTime(), "dd/MM/yyyy") + " "
                + user.getHeight() + " " + user.getWeight() + " " + user.getExerciseType());
        DailyGoal goal = db.loadGoal();
        // No step value was picked, so 8000 is what the wheel confirms untouched.
        assertEquals(Constants.tempUserId + " 8000", goal.getUserId() + " " + goal.getDayStep());
        UserSession session = app.getSession();
        // The session keeps the same answers in its own forms: sex as 0 and the birthday as
        // yyyy-MM-dd.
        assertEquals("Ann 0 1985-07-14 2 8000", session.getNick_name() + " " + session.getSex() + " "
                + session.getBirth() + " " + session.getExercie_type() + " " + session.getTargetSteps());
        AccountState account = LoginManager.getInstance().getAccount();
        // The account is checked for its state, name, height in cm and step goal.
        assertEquals("2 Ann 168.0 8000", account.getAccountState() + " " + account.getLastName() + " "
                + account.getHeight() + " " + account.getGoalSteps());
    }

    @Test
    public void missingAnswersAreAskedForAndBackKeepsTheAnswersGiven() {
        Bundle none = new Bundle();
        // Exercise type 0 in the extras means no reason is chosen yet.
        none.putInt(Constants.bundleExerciseType, 0);
        ExerciseReasonActivity reason = Robolectric.buildActivity(ExerciseReasonActivity.class,
                new Intent(app, ExerciseReasonActivity.class).putExtras(none)).setup().get();
        // No screen opens; the tip dialog asks for a reason instead.
        assertNull(click(reason, R.id.rly_confirm, UserInfoSettingActivity.class));
        assertEquals(app.getString(R.string.introWhy_noSportReason),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tipMessageMain)).getText().toString());
        reason.findViewById(R.id.rlay_intro_sport_mode_option_shaping).performClick();
        ShadowLooper.idleMainLooper();
        UserInfoSettingActivity info = click(reason, R.id.rly_confirm, UserInfoSettingActivity.class);
        // Once confirm succeeds, the shaping option is stored in the user row as type 1.
        assertEquals(1, HealthDbManager.getInstance().loadCurrentUser().getExerciseType());

        ((EditText) info.findViewById(R.id.edt_userName)).setText("");
        // An empty name also stops the guide with a tip.
        assertNull(click(info, R.id.rly_confirm, UserHWeightActivity.class));
        assertEquals(app.getString(R.string.introID_msgNoNickname),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tipMessageMain)).getText().toString());

        ((EditText) info.findViewById(R.id.edt_userName)).setText("Bo");
        UserHWeightActivity body = click(info, R.id.rly_confirm, UserHWeightActivity.class);
        EventBus.getDefault().post(new HeightWeightEvent(181f, false, true));
        StepsGoalsSettingsActivity steps = click(body, R.id.rly_confirm, StepsGoalsSettingsActivity.class);
        // Back from the step goal opens a new height and weight screen that still shows the 181
        // entered.
        assertEquals("181", text(click(steps, R.id.iv_back, UserHWeightActivity.class), R.id.tv_userHeight));
    }

    @Test
    public void aChoiceSurvivesLeavingTheScreenAndComingBack() {
        ActivityController<ExerciseReasonActivity> reason = Robolectric.buildActivity(ExerciseReasonActivity.class).setup();
        reason.get().findViewById(R.id.rlay_intro_sport_mode_option_slimming).performClick();
        ShadowLooper.idleMainLooper();
        // The screen goes through pause, stop, restart and resume before confirming, so the stored
        // 2 proves the slimming choice outlived the cycle.
        reason.pause().stop().restart().resume();
        click(reason.get(), R.id.rly_confirm, UserInfoSettingActivity.class);
        assertEquals(2, HealthDbManager.getInstance().loadCurrentUser().getExerciseType());
    }

    @Test
    public void stepGoalWheelKeepsItsLabelsWhenTheScreenComesBack() {
        ActivityController<StepsGoalsSettingsActivity> steps = Robolectric.buildActivity(StepsGoalsSettingsActivity.class).setup();
        steps.pause().stop().restart().resume();
        // The wheel still has its 31 labels after the same cycle.
        assertEquals(31, ((NumberPickerView) steps.get().findViewById(R.id.picker_step_goal)).getDisplayedValues().length);
    }

    @Test
    public void pickingTheHeightKeepsTheWeightTheScreenShows() {
        // Only the user id is changed, to the temporary one the guide uses.
        UserInfo stored = LoginManager.createDefaultProfile();
        stored.setUserId(Constants.tempUserId);
        HealthDbManager.getInstance().saveUser(stored);   // a stored profile: the labels show the given values
        Bundle given = new Bundle();
        // The height goes into the screen's extras as 168 and the weight as 58.
        given.putDouble(Constants.bundleHeight, 168);
        given.putDouble(Constants.bundleWeight, 58);
        UserHWeightActivity body = Robolectric.buildActivity(UserHWeightActivity.class,
                new Intent(app, UserHWeightActivity.class).putExtras(given)).setup().get();
        EventBus.getDefault().post(new HeightWeightEvent(181f, false, true));
        // Only the height label changes; the weight keeps the 58 from the extras.
        assertEquals("181 58", text(body, R.id.tv_userHeight) + " " + text(body, R.id.tv_userWeight));

        // The unit setting is switched on before the next event, which also carries true as its
        // second argument.
        PreferenceUtils.putBoolean(app, Constants.settingUnit, true);
        // 181 / 2.54 ≈ 71.3 and 58 × 2.2046 ≈ 127.9, which the labels show as 71 and 128.
        EventBus.getDefault().post(new HeightWeightEvent(181f, true, true));
        // 181 cm is 71 in and 58 kg is 128 lb; the session, like the account made from it, keeps cm.
        assertEquals("71 128", text(body, R.id.tv_userHeight) + " " + text(body, R.id.tv_userWeight));
        assertEquals(181f, Float.parseFloat(body.session.getHeight()), 0.01f);
    }
}
