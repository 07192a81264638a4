/*
 * Exercises LoginManager's account lifecycle, its routing by account state, and how it reacts to
 * ApiClient login and bind replies. The tests call ApiClient with manager.handler so the replies
 * go through LoginManager, then check the screen it starts, the AccountState stored in
 * preferences, the session and the user row. setUp aims ApiClient at the local AccountServer and
 * rebuilds the database singleton. The @After method restores the static V2 flag, which two tests
 * turn off. started waits on worker threads by polling the application's started activities.
 */
package com.dorlebex.hitfitpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.dorlebex.hitfitpro.main.sidepage.BindCenterAct;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Account state, routing and login replies of LoginManager, against the replacement account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * The LoginManager singleton; its handler is the target passed to every ApiClient login and
     * bind call below.
     */
    private final LoginManager manager = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        // a fresh start opens the database anew; the singleton would keep the last test's one
        TestSupport.reset(HealthDbManager.class);
    }

    /**
     * Runs after every test because Constants.isV2Api is static; a test that left it false would
     * change routing in later tests.
     */
    @After
    public void v2Mode() {
        Constants.isV2Api = true;   // what applyBuildConfig sets for this build
    }

    /** The next activity the app starts, waiting (idling the main looper) for worker threads. */
    private String started() throws InterruptedException {
        // Polls until an activity has been started and returns its class name. getComponent fails
        // if await gives up with null.
        return TestSupport.await(() -> shadowOf(HitFitApplication.getInstance()).getNextStartedActivity()).getComponent().getClassName();
    }

    /**
     * The AccountState as persisted, showing what LoginManager saved rather than what it holds in
     * memory.
     */
    private static AccountState stored() {
        return (AccountState) PreferenceUtils.readObject(HitFitApplication.getInstance(), Constants.currentAccount);
    }

    @Test
    public void restoreSaveAndGuestAccount() {
        // the start in V2 mode: a guest who still has the guide to do, and it is stored at once
        assertEquals(1, manager.getAccount().getAccountState());
        assertEquals(Constants.tempUserId, stored().getUserId());

        // A logged-in account set in memory survives restoreAccount with its state and id
        // unchanged.
        AccountState account = new AccountState();
        account.setAccountState(4);
        account.setUserId("kim@mail.test");
        manager.setAccount(account);
        manager.restoreAccount();
        assertEquals(4, manager.getAccount().getAccountState());
        assertEquals("kim@mail.test", manager.getAccount().getUserId());
        manager.createGuestAccount();                        // "skip" on the login screen
        manager.restoreAccount();
        assertEquals(1, manager.getAccount().getAccountState());
        assertEquals(Constants.tempUserId, manager.getAccount().getUserId());

        // With no stored account and V2 off, restoreAccount falls back to state 0 and stores that
        // at once.
        PreferenceUtils.put(HitFitApplication.getInstance(), Constants.currentAccount, null);
        Constants.isV2Api = false;
        manager.restoreAccount();
        assertEquals(0, manager.getAccount().getAccountState());
        assertEquals(0, stored().getAccountState());
    }

    @Test
    public void routeByAccountState() throws Exception {
        manager.routeByAccountState();                       // V2, no user yet: the guide
        assertEquals(FirstUseActivity.class.getName(), started());
        // Once the temporary user has a profile row, the same V2 route goes home instead of to the
        // guide.
        UserInfo guest = LoginManager.createDefaultProfile();
        guest.setUserId(Constants.tempUserId);
        HealthDbManager.getInstance().saveUser(guest);
        manager.routeByAccountState();
        assertEquals(MainActivity.class.getName(), started());

        Constants.isV2Api = false;                           // by account state, for a real user
        manager.routeByAccountState();
        assertEquals(LoginAct.class.getName(), started());   // the temp user logs in first
        // A real current user with a profile, so the V1 route depends only on the account state
        // set in the loop.
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, "lou@mail.test");
        UserInfo user = LoginManager.createDefaultProfile();
        user.setUserId("lou@mail.test");
        HealthDbManager.getInstance().saveUser(user);
        // Paired by index: state 0 leads to login, 1 to the guide and 4 to home; the state is
        // included in each assertion message.
        int[] states = {0, 1, 4};
        String[] screens = {LoginAct.class.getName(), FirstUseActivity.class.getName(), MainActivity.class.getName()};
        for (int i = 0; i < states.length; i++) {
            manager.getAccount().setAccountState(states[i]);
            manager.routeByAccountState();
            assertEquals("state " + states[i], screens[i], started());
        }
    }

    @Test
    public void emailLoginFillsAccountSessionAndUserRow() throws Exception {
        // The address is registered in mixed case and logged in with lower case. The account id,
        // the stored user id and the row's email all match the lower-case form.
        String email = TestSupport.register("Nia@Mail.test", "secret").toLowerCase();
        // The reply goes to manager.handler, which fills the account, session and user row and
        // then starts home.
        ApiClient.getInstance().login(email, "secret", 0, "", manager.handler, 0);
        assertEquals(MainActivity.class.getName(), started());
        AccountState account = manager.getAccount();
        assertEquals(4, account.getAccountState());
        assertEquals(email, account.getUserId());
        assertEquals(4, stored().getAccountState());
        assertEquals(email, HealthDbManager.getInstance().getCurrentUserId());
        assertEquals("1", HitFitApplication.getInstance().getSession().getSex());
        UserInfo row = HealthDbManager.getInstance().loadCurrentUser();
        assertEquals(email, row.getEmail());
        // The server profile has no last name, and it is stored as "" in the row.
        assertEquals("", row.getLastName());

        // the token works for the profile upload; the server's profile wins at the next login
        row.setHeight(182);
        HealthDbManager.getInstance().saveUser(row);
        // The upload uses the login's token and sends the local height of 182.
        ApiClient.getInstance().updateUserInfo(new Handler(Looper.getMainLooper()), 8);
        row.setHeight(150);
        HealthDbManager.getInstance().saveUser(row);
        // The second login overwrites the local 150 with the server's 182, showing the server
        // profile replaces the row at login.
        ApiClient.getInstance().login(email, "secret", 0, "", manager.handler, 0);
        assertNotNull(started());
        assertEquals(182f, HealthDbManager.getInstance().loadCurrentUser().getHeight(), 0.01f);
    }

    @Test
    public void loginErrorsShowAToastAndKeepTheGuest() throws Exception {
        String email = TestSupport.register("oz@mail.test", "secret");
        // Each failed login only toasts; the looper is idled so the handler's toast is shown
        // before it is read.
        ApiClient.getInstance().login(email, "wrong", 0, "", manager.handler, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(HitFitApplication.getInstance().getString(com.dorlebex.hitfitpro.R.string.login_errorMatch),
                ShadowToast.getTextOfLatestToast());
        ApiClient.getInstance().login("nobody@mail.test", "secret", 0, "", manager.handler, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("does not exist"));
        // After both failures the account is still the guest, and no screen was started.
        assertEquals(1, manager.getAccount().getAccountState());
        assertEquals(Constants.tempUserId, manager.getAccount().getUserId());
        assertNull(shadowOf(HitFitApplication.getInstance()).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginBindsOrLogsIn() throws Exception {
        // A Google token (type 1) that no account holds leads to BindNewAct, with both the token
        // and the type persisted for that screen.
        manager.setLoginType(1);
        manager.setThirdToken("g-pia");
        manager.loginWithThirdParty();
        assertEquals(BindNewAct.class.getName(), started());          // token bound to no account
        assertEquals("g-pia", stored().getGoogleToken());
        assertEquals(1, stored().getLoginType());

        // Logging in with a fresh account provides the login token bindAccount needs; started()
        // takes the home intent so it is not mistaken for the next route.
        ApiClient.getInstance().login(TestSupport.register("pia@mail.test", "pw"), "pw", 0, "", manager.handler, 0);
        started();
        ApiClient.getInstance().bindAccount(manager.getLoginToken(), "", "", 1, "g-pia", new Handler(Looper.getMainLooper()), 7);
        // Back to guest first, so the following third-party login has to find the account through
        // the bound Google token.
        manager.createGuestAccount();
        manager.loginWithThirdParty();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(4, manager.getAccount().getAccountState());
        assertEquals("pia@mail.test", manager.getAccount().getUserId());

        String session = manager.getAccount().getLoginToken();          // instagram bind replies
        // A bind with a valid session token and the manager's handler opens the bind center.
        ApiClient.getInstance().bindAccount(session, "", "", 4, "ig-pia", manager.handler, 1);
        assertEquals(BindCenterAct.class.getName(), started());
        manager.getAccount().setInstagramToken("ig-pia");
        // A bind with a session token the server does not know ends with an empty Instagram token
        // stored, although the in-memory account was given one just before.
        ApiClient.getInstance().bindAccount("stale", "", "", 4, "ig-pia", manager.handler, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("", stored().getInstagramToken());

        manager.setLoginType(2);                                      // facebook gave no token
        // A null token still routes to BindNewAct, and the toast says no token was given.
        manager.setThirdToken(null);
        manager.loginWithThirdParty();
        assertEquals(BindNewAct.class.getName(), started());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no token"));
    }
}
