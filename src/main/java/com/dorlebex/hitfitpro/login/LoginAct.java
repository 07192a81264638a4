/*
 * Collects credentials for one of several sign-in routes and hands each to the server or
 * LoginManager. E-mail and password are checked locally and sent by ApiClient on a worker thread.
 * Google and Facebook return a token through onActivityResult or facebookCallback, which
 * loginWithThirdParty passes to LoginManager. Instagram runs in InstagramAct, registration and
 * password reset run in RegisterOrResetAct, and the guest path creates the guest account and goes
 * straight to the first-use guide. The Facebook SDK must be initialized before the layout, and
 * every activity result must reach callbackManager.
 */
package com.dorlebex.hitfitpro.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;

/**
 * 登录界面: e-mail login, guest skip, register, forgot password, and Google / Facebook / Instagram
 * login. Views are bound by LoginAct_ViewBinding; every click comes to onViewClicked. The login
 * replies go to LoginManager.handler (what 0 e-mail, what 6 third party).
 */
public class LoginAct extends BaseActivity {

    /**
     * Views of activity_login, null until ButterKnife.bind runs in onCreate.
     */
    NormalTextView tvLoginSkip;
    EditText etLoginEmail;
    EditText etLoginPassword;
    Button btnLoginHitFit;
    TextView tvRegister;
    TextView tvForgotPassword;
    RelativeLayout rlyLoginFacebook;
    LoginButton btnFacebook;
    ImageView btnIvFacebook;
    ImageView ivGoogleLogin;
    ImageView btnIvGoogle;
    SignInButton btnGooglePlus;
    RelativeLayout rlyLoginTwitter;
    ImageView ivInstagram;
    Button btnIns;

    // 登录类型: 0 e-mail, 1 google, 2 facebook, 4 instagram
    public static final int LOGIN_TYPE_GOOGLE = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 0;

    /**
     * Receives every activity result so that the Facebook LoginButton's login can finish and call
     * facebookCallback.
     */
    private CallbackManager callbackManager;
    private GoogleSignInOptions googleSignInOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the layout inflates the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        callbackManager = CallbackManager.Factory.create();
        // Registered once here; performClick on btnFacebook from the custom rows then reaches this
        // same callback.
        btnFacebook.registerCallback(callbackManager, facebookCallback);

        // requestIdToken with the web client id makes getIdToken return a token after sign-in;
        // without it onActivityResult would pass null on.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .requestIdToken(getString(R.string.google_web_client_id))
                .build();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_login_skip:
                // 游客: state 1 with the temp user id, then the first-use guide.
                LoginManager.getInstance().createGuestAccount();
                startActivity(new Intent(this, FirstUseActivity.class));
                // Finishing keeps Back from returning to the login screen after choosing guest
                // mode.
                finish();
                break;
            case R.id.btn_login_hitfit:
                loginWithEmail();
                break;
            case R.id.tv_login_register:
                // Registration and reset share RegisterOrResetAct; only the DESTINATION_MARK value
                // differs.
                Intent register = new Intent(this, RegisterOrResetAct.class);
                register.putExtra(RegisterOrResetAct.DESTINATION_MARK, RegisterOrResetAct.FROM_LOGIN_TO_REGISTER);
                startActivity(register);
                break;
            case R.id.tv_login_forgot_password:
                Intent reset = new Intent(this, RegisterOrResetAct.class);
                reset.putExtra(RegisterOrResetAct.DESTINATION_MARK, RegisterOrResetAct.FROM_LOGIN_TO_RESET);
                startActivity(reset);
                break;
            case R.id.rly_login_facebook:
            case R.id.btn_iv_facebook:
                // The LoginButton runs the Facebook login; the result comes to facebookCallback.
                btnFacebook.performClick();
                break;
            case R.id.iv_googleLogin:
            case R.id.btn_iv_google:
            case R.id.btn_login_google_plus:
                // A fresh client is built from the stored options on each click; its result comes
                // back to onActivityResult with GOOGLE_SIGN_IN.
                startActivityForResult(GoogleSignIn.getClient(this, googleSignInOptions).getSignInIntent(), GOOGLE_SIGN_IN);
                break;
            case R.id.rly_login_twitter:
            case R.id.iv_instagram:
            case R.id.btn_login_instagram:
                // The row named twitter is the Instagram one, as in BindCenterAct.
                startActivity(new Intent(this, InstagramAct.class));
                break;
            default:
                break;
        }
    }

    private void loginWithEmail() {
        // The e-mail is trimmed but the password is sent as typed, so spaces in it count.
        final String email = etLoginEmail.getText().toString().trim();
        final String password = etLoginPassword.getText().toString();
        // Emptiness is checked before format, so a blank form shows the fill-in message and not
        // the e-mail one.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            Toast.makeText(this, "Please fill the blank.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isEmail(email)) {
            Toast.makeText(this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Type 0 and the in-progress flag are set before the request starts, so
        // LoginManager.handler sees them when the what 0 reply arrives.
        LoginManager.getInstance().setLoginType(0);
        LoginManager.getInstance().setLoginInProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // E-mail login sends an empty third-party token with type 0.
                ApiClient.getInstance().login(email, password, 0, "", LoginManager.getInstance().handler, 0);
            }
        }).start();
    }

    /**
     * A third-party token logs in through the server; LoginManager.handler what 6 then opens
     * the home screen or the bind-account screen.
     */
    private void loginWithThirdParty(int loginType, String token) {
        LoginManager manager = LoginManager.getInstance();
        manager.setLoginType(loginType);
        manager.setThirdToken(token);
        manager.loginWithThirdParty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every request code; the Facebook manager skips results that are not its own,
        // so the Google check can follow.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            // A cancelled sign-in can give a null or unsuccessful result, and both show the
            // failure toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                Log.d("3rd-login-google", "google token received");
                loginWithThirdParty(LOGIN_TYPE_GOOGLE, result.getSignInAccount().getIdToken());
            } else {
                Toast.makeText(this, "Google login failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d("3rd-login-fb", "login access token received");
            loginWithThirdParty(LOGIN_TYPE_FACEBOOK, loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            // Cancelling only logs; there is no toast and no change to the login state.
            Log.d("3rd-login-fb", "cancel");
        }

        @Override
        public void onError(FacebookException exception) {
            Toast.makeText(LoginAct.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
        }
    };
}
