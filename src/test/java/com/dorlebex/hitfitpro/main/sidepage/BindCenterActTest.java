/*
 * Logs a freshly registered account in against the local AccountServer, then drives the bind
 * center to link and unlink Instagram, Google and Facebook. It reads each row's state text, the
 * toasts and the account that LoginManager keeps. setUp runs before every test because it resets
 * the server and two singletons, and its login supplies the token the server calls use. Google and
 * Facebook links are followed only as far as the started sign-in activity. The Instagram link is
 * completed by handing its redirect URL to the sign-in page's WebViewClient.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import static com.dorlebex.hitfitpro.TestSupport.await;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.login.InstagramAct;
import com.dorlebex.hitfitpro.login.LoginManager;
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


/** The bind center of an account logged in on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BindCenterActTest {

    /**
     * Shadowed to read intents started through the application context, where both the Instagram
     * page and the return to the bind center appear.
     */
    private final HitFitApplication app = HitFitApplication.getInstance();
    private final LoginManager manager = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        FacebookSdk.setExecutor(task -> { });   // the SDK's background graph calls stay off the network
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        TestSupport.logIn(TestSupport.register("kim@mail.test", "pw"), "pw");
    }

    /**
     * Text of a row's state TextView, for example Bound or Not bound.
     */
    private static String state(BindCenterAct center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    @Test
    public void instagramIsLinkedThroughItsSignInPageAndUnlinkedOnTheServer() throws Exception {
        BindCenterAct center = Robolectric.buildActivity(BindCenterAct.class).setup().get();
        assertEquals("Not bound", state(center, R.id.tv_twitter_bind_state));
        // The row with twitter ids is the Instagram one; tapping it while unbound opens
        // InstagramAct.
        center.findViewById(R.id.rlay_twitter).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        InstagramAct ins = Robolectric.buildActivity(InstagramAct.class, open).setup().get();
        WebView web = ins.findViewById(R.id.wv_instagram);
        // Hands the WebViewClient the configured redirect URI with #access_token=ins-9 appended;
        // handling it binds the account and starts the bind center again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ins.getString(R.string.instagram_redirect_uri)
                + "#access_token=ins-9");
        assertEquals(BindCenterAct.class.getName(), await(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(app.getString(R.string.bindCenter_instagrambindOk), ShadowToast.getTextOfLatestToast());

        // A new bind center is built so its state text reflects the binding just made.
        center = Robolectric.buildActivity(BindCenterAct.class).setup().get();
        assertEquals("Bound", state(center, R.id.tv_twitter_bind_state));
        // Toasts are cleared so the showedToast checks below can match only toasts from the
        // unbind.
        ShadowToast.reset();
        center.findViewById(R.id.rlay_twitter).performClick();
        // A final copy is needed because the lambda cannot capture the reassigned center.
        final BindCenterAct shown = center;
        waitFor(() -> "Not bound".equals(state(shown, R.id.tv_twitter_bind_state)));
        assertTrue(ShadowToast.showedToast("Login Instagram to unbind."));
        assertTrue(ShadowToast.showedToast("Instagram unbind success"));
        assertEquals("", manager.getAccount().getInstagramToken());
    }

    @Test
    public void googleIsUnlinkedOnTheServerAndGoogleAndFacebookLinkThroughTheirServices() throws Exception {
        // Binds token g-1 on the server directly, then stores it on the local account, so the
        // screen opens with Google shown as bound.
        ApiClient.getInstance().bindAccount(manager.getLoginToken(), "", "", 1, "g-1", new Handler(Looper.getMainLooper()), 9);
        manager.getAccount().setGoogleToken("g-1");
        manager.saveAccount();
        BindCenterAct center = Robolectric.buildActivity(BindCenterAct.class).setup().get();
        assertEquals("Bound", state(center, R.id.tv_google_bind_state));
        // Tapping a bound row unbinds on the server, shows the toast and clears the local token.
        center.findViewById(R.id.rlay_google).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Google unbind success", await(ShadowToast::getTextOfLatestToast));
        assertEquals("Not bound", state(center, R.id.tv_google_bind_state));
        assertEquals("", manager.getAccount().getGoogleToken());

        // Tapping the now unbound row starts the Google sign-in hub for a result with request code
        // 0; the Facebook row starts FacebookActivity the same way.
        center.findViewById(R.id.rlay_google).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult google = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(0, google.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
        center.findViewById(R.id.rlay_facebook).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
