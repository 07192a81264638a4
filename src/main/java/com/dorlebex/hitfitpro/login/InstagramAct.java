/*
 * Shows the Instagram authorization page in a WebView, stops the navigation to the redirect URI
 * and reads the access token from it, then stores the token in the session with login type 4. The
 * intent extra read in onCreate decides whether the token goes to a bind request for the current
 * account or to LoginManager's third-party login. The activity closes right after handing the
 * token off either way; the outcome arrives later through LoginManager.handler.
 */
package com.dorlebex.hitfitpro.login;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.login.model.AccountState;

/**
 * Instagram sign-in in a WebView (implicit OAuth: the token comes back in the redirect's
 * fragment). Started from the bind center with 1 under the extra key "" it binds the token to
 * the account (reply: LoginManager.handler what 1); otherwise it logs in with type 4 (reply:
 * what 6).
 */
public class InstagramAct extends BaseActivity {

    public static final int LOGIN_TYPE_INSTAGRAM = 4;
    public static final String EXTRA_BIND = "";

    private boolean bindMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram);
        // Read once here; onRedirect uses it to choose between binding and logging in.
        bindMode = getIntent().getIntExtra(EXTRA_BIND, 0) == 1;

        final String redirectUri = getString(R.string.instagram_redirect_uri);
        WebView webView = findViewById(R.id.wv_instagram);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect URI itself; every
                // other URL, such as the pages of the login form, loads normally.
                if (url.startsWith(redirectUri)) {
                    onRedirect(url);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getString(R.string.instagram_authorize_url,
                getString(R.string.instagram_client_id), redirectUri));
    }

    private void onRedirect(String url) {
        // redirect_uri#access_token=TOKEN
        final String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
        // A missing or empty token ends the activity without touching the session or LoginManager.
        if (StringUtils.isEmpty(token)) {
            Toast.makeText(this, "Instagram login failed.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.d("3rd-login-ins", "instagram token received");
        UserSession session = HitFitApplication.getInstance().getSession();
        session.setLoginType(LOGIN_TYPE_INSTAGRAM);
        session.setThirdToken(token);
        HitFitApplication.getInstance().setSession(session);

        final LoginManager manager = LoginManager.getInstance();
        if (bindMode) {
            // Kept now; LoginManager.handler clears it again when the bind fails.
            final AccountState account = manager.getAccount();
            account.setInstagramToken(token);
            manager.saveAccount();
            // The bind request runs off the main thread and reports to manager.handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().bindAccount(account.getLoginToken(), account.getUserId(),
                            account.getPassword(), LOGIN_TYPE_INSTAGRAM, token, manager.handler, 1);
                }
            }).start();
        } else {
            manager.setLoginType(LOGIN_TYPE_INSTAGRAM);
            manager.setThirdToken(token);
            manager.loginWithThirdParty();
        }
        // Both paths finish at once, because the results are handled by LoginManager and not by
        // this activity.
        finish();
    }
}
