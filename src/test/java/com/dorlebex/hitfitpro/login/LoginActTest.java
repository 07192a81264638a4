/*
 * Drives the login screen and the screens it opens through Robolectric by typing into fields,
 * clicking, and polling for whatever activity or toast each action produces. setUp points
 * ApiClient at the local AccountServer, rebuilds the database and binding singletons, and
 * registers one account. It also seeds an Instagram token with login type 4 in both the session
 * and LoginManager, so the bind screens have a token to bind. Every interaction goes through
 * click, which fills fields, clears the click debounce and old toasts, clicks, then polls a
 * supplier until it yields non-null. codeScreen and confirm build the mailed-code flow on it, and
 * bindAndLogInWithTheToken builds the binding flow.
 */
package com.dorlebex.hitfitpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.dorlebex.hitfitpro.server.AccountServer;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The login screen and what it opens (register / reset with a mailed code, binding a third-party token to a
 * new or an existing account), against the replacement account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    /**
     * The four single-character code fields, in order; confirm puts one character of the code in
     * each, so "1234" becomes "1", "2", "3", "4".
     */
    private static final int[] CODE = {R.id.et_register_or_reset_verify_1, R.id.et_register_or_reset_verify_2,
            R.id.et_register_or_reset_verify_3, R.id.et_register_or_reset_verify_4};
    /**
     * The application singleton the screens under test also use, so a session stored here is the
     * one they read.
     */
    private final HitFitApplication app = HitFitApplication.getInstance();
    private LoginAct login;

    @Before
    public void setUp() throws Exception {
        FacebookSdk.setExecutor(task -> { });   // the SDK's background graph calls stay off the network
        // Every API call the screens make goes to the address start returns. reset runs in each
        // setUp so every test begins from the same server state.
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        // The database and binding singletons are rebuilt for this test instead of being reused
        // from an earlier one.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        // The account used by the email login, the reset and the bind-old tests.
        TestSupport.register("ann@mail.test", "secret");
        // an Instagram token of no account, as InstagramAct leaves it before LoginManager opens BindNewAct
        UserSession session = app.getSession();
        session.setThirdToken("ins-1");
        app.setSession(session);
        // Type 4 pairs with the Instagram token. One test switches it to 0 to get the "Please
        // login first" refusal.
        LoginManager.getInstance().setLoginType(4);
        LoginManager.getInstance().setThirdToken("ins-1");
        // setup() takes the login screen through creation to resumed. Other screens are built from
        // the intents it starts.
        login = Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    /** Types (field id, text, ...), clicks as a user does (seconds apart) and waits, idling the clock, for the outcome. */
    private static <T> T click(Activity screen, int id, Supplier<T> outcome, Object... typed) throws Exception {
        // typed holds (view id, text) pairs, so it needs an even number of items. Fields are
        // filled before the click, so the screen reads them on that click.
        for (int i = 0; i < typed.length; i += 2) {
            ((EditText) screen.findViewById((Integer) typed[i])).setText((String) typed[i + 1]);
        }
        // Pushes the last click far into the past so DateUtils's debounce accepts this click. Half
        // of Long.MIN_VALUE keeps a current time minus it within long range, which Long.MIN_VALUE
        // itself would not.
        TestSupport.set(DateUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        // Cleared so a toast outcome can only be this click's toast, not one from an earlier step.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        T seen = null;
        // Stops at the first non-null outcome. Each of the up to 250 rounds runs 20 ms of
        // main-looper time and sleeps 10 ms so worker threads can reply: about 5 s of looper time
        // and 2.5 s of wall time before null is returned.
        for (int i = 0; i < 250 && (seen = outcome.get()) == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return seen;
    }

    /**
     * Robolectric removes each started intent as it is returned, so two calls never see the same
     * one, and null means nothing more was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The register / reset screen as the login screen opens it, after asking for a code for the address. */
    private RegisterOrResetAct codeScreen(int loginLink, String email) throws Exception {
        // Building from the intent the login screen started gives the screen the extras that link
        // set, which is how the register and forgot-password links lead to different behaviour.
        RegisterOrResetAct screen = Robolectric.buildActivity(RegisterOrResetAct.class,
                click(login, loginLink, this::next)).setup().get();
        // Waiting ends on either a refusal toast or the button text ending in " sec" once the
        // countdown starts. The ternary yields null otherwise, which keeps click polling.
        click(screen, R.id.btn_get_verify, () -> ShadowToast.getTextOfLatestToast() != null
                || ((TextView) screen.findViewById(R.id.btn_get_verify)).getText().toString().endsWith(" sec") ? true : null,
                R.id.et_login_email, email);
        return screen;
    }

    /**
     * Characters 0, 1 and 2 go to the first three fields, and substring(3) puts the rest in the
     * fourth, so the code needs at least three characters.
     */
    private <T> T confirm(RegisterOrResetAct screen, String code, String password, Supplier<T> outcome) throws Exception {
        return click(screen, R.id.btn_register_or_reset_confirm, outcome, CODE[0], code.substring(0, 1), CODE[1],
                code.substring(1, 2), CODE[2], code.substring(2, 3), CODE[3], code.substring(3), R.id.et_login_password, password);
    }

    @Test
    public void emailLoginOpensHomeAsTheAccount() throws Exception {
        // The leading space is typed on purpose: the account id and the stored email come out
        // without it.
        Intent home = click(login, R.id.btn_login_hitfit, this::next, R.id.et_login_email, " ann@mail.test",
                R.id.et_login_password, "secret");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // 4 is the state after a real login; the skip test expects 1 for a guest.
        assertEquals(4, LoginManager.getInstance().getAccount().getAccountState());
        assertEquals("ann@mail.test", LoginManager.getInstance().getAccount().getUserId());
        assertEquals("ann@mail.test", HealthDbManager.getInstance().loadCurrentUser().getEmail());
    }

    @Test
    public void emptyFieldsBadAddressAndWrongPasswordOnlyToast() throws Exception {
        Supplier<String> toast = ShadowToast::getTextOfLatestToast;
        // Only the email is filled here, so the screen reports blank fields before checking the
        // address.
        assertEquals("Please fill the blank.", click(login, R.id.btn_login_hitfit, toast, R.id.et_login_email, "ann@mail.test"));
        assertEquals("Please enter the right email.", click(login, R.id.btn_login_hitfit, toast,
                R.id.et_login_email, "ann", R.id.et_login_password, "secret"));
        assertEquals(app.getString(R.string.login_errorMatch), click(login, R.id.btn_login_hitfit, toast,
                R.id.et_login_email, "ann@mail.test", R.id.et_login_password, "wrong"));
        // None of the three refused attempts started a screen, and the account is still the
        // temporary guest.
        assertNull(next());
        assertEquals(Constants.tempUserId, LoginManager.getInstance().getAccount().getUserId());
    }

    @Test
    public void skipMakesAGuestAndStartsTheGuide() throws Exception {
        // The login's intent for home is taken by next inside click, so the following next sees
        // only what skip started.
        click(login, R.id.btn_login_hitfit, this::next, R.id.et_login_email, "ann@mail.test", R.id.et_login_password, "secret");
        assertEquals(FirstUseActivity.class.getName(), click(login, R.id.tv_login_skip, this::next).getComponent().getClassName());
        // Skipping right after a login still leaves a guest in state 1 with the temporary user id.
        assertEquals(1, LoginManager.getInstance().getAccount().getAccountState());
        assertEquals(Constants.tempUserId, LoginManager.getInstance().getAccount().getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleAndFacebookButtonsStartTheirSignInServices() throws Exception {
        // the user taps the button inside Google's SignInButton
        ((ViewGroup) login.findViewById(R.id.btn_login_google_plus)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
        // A cancelled result with no data is handed to the login screen as the sign-in reply, and
        // the screen answers with the failure toast.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);   // no account signs in here
        assertEquals("Google login failed.", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.rly_login_facebook).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void instagramTokenOfNoAccountLeadsToBindingIt() throws Exception {
        // The row with the twitter id is the one that opens InstagramAct; its started intent
        // builds that screen.
        InstagramAct ins = Robolectric.buildActivity(InstagramAct.class, click(login, R.id.rly_login_twitter, this::next)).setup().get();
        WebView web = ins.findViewById(R.id.wv_instagram);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/"));
        String redirect = ins.getString(R.string.instagram_redirect_uri);
        // Loading the redirect URI with an access_token fragment is reported as handled, and the
        // screen finishes with the token taken.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "#access_token=ins-7"));
        assertTrue(ins.isFinishing());
        // BindNewAct is started after the token is checked against the server, so the test waits
        // for it instead of reading it at once.
        Intent bind = TestSupport.await(this::next);
        assertEquals(BindNewAct.class.getName(), bind.getComponent().getClassName());
        // The new token replaces "ins-1" in both the account and the session.
        assertEquals("ins-7", LoginManager.getInstance().getAccount().getInstagramToken());
        assertEquals("ins-7", app.getSession().getThirdToken());
        // A redirect carrying an error fragment gives a failure toast instead of a token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "#error=access_denied");
        assertEquals("Instagram login failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithTheMailedCodeLogsInAndStartsTheGuide() throws Exception {
        RegisterOrResetAct screen = codeScreen(R.id.tv_login_register, "new@mail.test");
        assertFalse(screen.findViewById(R.id.btn_get_verify).isClickable());   // counting down
        // The code the server mailed for the address is read back so the test can type the right
        // one.
        Intent guide = confirm(screen, AccountServer.getVerifyCode("new@mail.test"), "new-pw", this::next);
        assertEquals(FirstUseActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(4, LoginManager.getInstance().getAccount().getAccountState());
        assertEquals("new@mail.test", LoginManager.getInstance().getAccount().getUserId());
        // The registered address becomes both the account id and the current user row.
        assertEquals("new@mail.test", HealthDbManager.getInstance().loadCurrentUser().getUserId());
    }

    @Test
    public void resetWithTheMailedCodeLogsInWithTheNewPasswordAndGoesHome() throws Exception {
        RegisterOrResetAct screen = codeScreen(R.id.tv_login_forgot_password, "ann@mail.test");
        Intent home = confirm(screen, AccountServer.getVerifyCode("ann@mail.test"), "new-pw", this::next);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ann@mail.test", LoginManager.getInstance().getAccount().getUserId());
        // After the reset logs in, the code screen finishes so back does not return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codesGoOnlyToAddressesTheModeAllowsAndAWrongCodeIsRefused() throws Exception {
        // Register mode refuses an address that already has an account, and reset mode below
        // refuses one that has none.
        codeScreen(R.id.tv_login_register, "ann@mail.test");
        assertEquals("mail already registered.", ShadowToast.getTextOfLatestToast());
        RegisterOrResetAct screen = codeScreen(R.id.tv_login_forgot_password, "nobody@mail.test");
        assertEquals("mail not exists. ", ShadowToast.getTextOfLatestToast());
        // No code was issued for the refused address, and the button stays clickable because no
        // countdown started.
        assertNull(AccountServer.getVerifyCode("nobody@mail.test"));
        assertTrue(screen.findViewById(R.id.btn_get_verify).isClickable());

        screen = codeScreen(R.id.tv_login_register, "kim@mail.test");
        // Picks "2222" when the real code is "1111" and "1111" otherwise, so the typed code always
        // differs from the mailed one.
        String wrong = AccountServer.getVerifyCode("kim@mail.test").equals("1111") ? "2222" : "1111";
        assertEquals("The verification code is wrong.", confirm(screen, wrong, "pw", ShadowToast::getTextOfLatestToast));
        // The wrong code opened no screen.
        assertNull(next());

        // the back key leads to the login screen once
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the key press are sent; next is read twice to show that exactly one login
        // screen was started.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginAct.class.getName(), next().getComponent().getClassName());
        assertNull(next());
    }

    /** Binds the token with the bind screen's confirm, then logs in with the token as LoginManager does. */
    private String bindAndLogInWithTheToken(Activity screen, int confirm, Object... typed) throws Exception {
        // bound is the screen the bind confirm opens. The account is then turned back into a guest
        // before the token login, so the login has to find the account by the bound token alone.
        String bound = click(screen, confirm, this::next, typed).getComponent().getClassName();
        LoginManager.getInstance().createGuestAccount();
        LoginManager.getInstance().loginWithThirdParty();
        Intent next = TestSupport.await(this::next);
        // The three results are joined into one string so one assertEquals covers all of them and
        // prints all of them on failure.
        return bound + " " + next.getComponent().getClassName() + " " + LoginManager.getInstance().getAccount().getUserId();
    }

    @Test
    public void bindNewRegistersWithTheMailedCodeAndBindsTheToken() throws Exception {
        BindNewAct screen = Robolectric.buildActivity(BindNewAct.class).setup().get();
        // Polls until the server holds a code for the new address, and uses that code as the
        // outcome.
        String code = click(screen, R.id.btn_get_verify, () -> AccountServer.getVerifyCode("pia@mail.test"),
                R.id.et_login_email, "pia@mail.test");
        // Binding a new account opens the guide, and the later token login goes home as the new
        // address.
        assertEquals(FirstUseActivity.class.getName() + " " + MainActivity.class.getName() + " pia@mail.test",
                bindAndLogInWithTheToken(screen, R.id.btn_bind_new_page_confirm, R.id.et_bind_new_page_verify_1,
                        code.substring(0, 1), R.id.et_bind_new_page_verify_2, code.substring(1, 2), R.id.et_bind_new_page_verify_3,
                        code.substring(2, 3), R.id.et_bind_new_page_verify_4, code.substring(3), R.id.et_login_password, "pia-pw"));
    }

    @Test
    public void bindOldAfterAResetFromItLogsInAndBindsTheToken() throws Exception {
        BindOldAct bindOld = Robolectric.buildActivity(BindOldAct.class).setup().get();
        // The reset link on the bind-old screen opens the same register/reset screen the login
        // screen uses.
        RegisterOrResetAct screen = Robolectric.buildActivity(RegisterOrResetAct.class,
                click(bindOld, R.id.tv_bind_old_page_reset, this::next)).setup().get();
        click(screen, R.id.btn_get_verify, () -> AccountServer.getVerifyCode("ann@mail.test"), R.id.et_login_email, "ann@mail.test");
        // Confirming the reset returns an intent to the bind-old screen rather than going home.
        Intent back = confirm(screen, AccountServer.getVerifyCode("ann@mail.test"), "new-pw", this::next);
        // Rebuilding from that intent shows the reset carries the address and the new password
        // back into the fields.
        bindOld = Robolectric.buildActivity(BindOldAct.class, back).setup().get();
        assertEquals("ann@mail.test new-pw", ((EditText) bindOld.findViewById(R.id.et_login_email)).getText() + " "
                + ((EditText) bindOld.findViewById(R.id.et_login_password)).getText());
        assertEquals(MainActivity.class.getName() + " " + MainActivity.class.getName() + " ann@mail.test",
                bindAndLogInWithTheToken(bindOld, R.id.btn_bind_old_page_confirm));
        assertEquals("175", app.getSession().getHeight());   // the account's profile
    }

    @Test
    public void bindingWithAWrongPasswordOrWithoutATokenOnlyToasts() throws Exception {
        BindOldAct bindOld = Robolectric.buildActivity(BindOldAct.class).setup().get();
        // The wrong password is refused by the server before any token is bound.
        assertEquals("The password is wrong.", click(bindOld, R.id.btn_bind_old_page_confirm, ShadowToast::getTextOfLatestToast,
                R.id.et_login_email, "ann@mail.test", R.id.et_login_password, "wrong"));
        LoginManager.getInstance().setLoginType(0);   // no sign-in service gave a token
        // A fresh bind-old screen is built after the login type changes.
        bindOld = Robolectric.buildActivity(BindOldAct.class).setup().get();
        assertEquals("Please login first", click(bindOld, R.id.btn_bind_old_page_confirm, ShadowToast::getTextOfLatestToast,
                R.id.et_login_email, "ann@mail.test", R.id.et_login_password, "secret"));
        // Neither refused bind started a screen.
        assertNull(next());
    }
}
