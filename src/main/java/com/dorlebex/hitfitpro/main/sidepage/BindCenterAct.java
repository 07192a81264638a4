/*
 * Manages linking the signed-in account to Google, Facebook and Instagram (the third row uses
 * twitter-named views). Each row shows bound or unbound depending on whether AccountState holds a
 * token for it. A tap on an unbound row starts that provider's sign-in, and a tap on a bound row
 * sends an unbind request. All server calls go through ApiClient.bindAccount on a new thread with
 * a provider type (1 Google, 2 Facebook, 4 Instagram). The result comes back to bindHandler, where
 * arg1 == 0 means success. Between sign-in and the server reply, the new token waits in the
 * matching *TokenTemp field, and bindHandler commits it to AccountState on success.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.login.InstagramAct;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;

public class BindCenterAct extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_setup)
    TextView tvSetUp;
    @BindView(R.id.rlay_google)
    RelativeLayout rlayGoogle;
    @BindView(R.id.btn_login_google_plus)
    SignInButton btnGooglePlus;
    @BindView(R.id.rlay_facebook)
    RelativeLayout rlayFacebook;
    @BindView(R.id.btn_login_facebook)
    LoginButton btnFacebook;
    @BindView(R.id.rlay_twitter)
    RelativeLayout rlayTwitter;
    @BindView(R.id.iv_google_enter)
    ImageView ivGoogleEnter;
    @BindView(R.id.iv_facebook_enter)
    ImageView ivFacebook;
    @BindView(R.id.iv_twitter_enter)
    ImageView ivTwitterEnter;
    @BindView(R.id.tv_google_bind_state)
    TextView tvGoogleBindState;
    @BindView(R.id.tv_facebook_bind_state)
    TextView tvFacebookBindState;
    @BindView(R.id.tv_twitter_bind_state)
    TextView tvTwitterBindState;

    //facbook login
    private CallbackManager callbackManager;
    /**
     * Also passed as the extra value when InstagramAct is launched from the third row.
     */
    public static final int FACEBOOK_SIGN_IN = 1;
    private AccessToken accessToken;


    //google login
    private GoogleSignInOptions googleSignInOptions;
    private GoogleApiClient googleApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialized before super.onCreate and setContentView, so it is ready
        // when the layout's LoginButton is inflated and when registerCallback runs below.
        FacebookSdk.sdkInitialize(getApplicationContext());  //初始化facebook sdk
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_center);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.bindCenter_title);
        tvSetUp.setVisibility(View.GONE);


        //注册facebook登录回调
        callbackManager = CallbackManager.Factory.create();
        // callbackManager only receives results because onActivityResult forwards every result to
        // it. Without that forwarding, facebookCallback would never fire.
        btnFacebook.registerCallback(callbackManager, facebookCallback);

        //在每次登陆时注销之前一次登陆
        AccessToken.setCurrentAccessToken(null);
        // Any cached Facebook session is cleared each time the screen opens, so pressing the
        // Facebook row always runs a fresh login and yields a new token to bind.
        com.facebook.login.LoginManager.getInstance().logOut();


        Log.d("3rd-login-google", "onCreate google init");
        // requestIdToken with the web client id makes the returned account carry an ID token.
        // handleGoogleSignInResult sends that token to the server as the Google binding.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.google_web_client_id))
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(BindCenterAct.this, BindCenterAct.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the labels reflect AccountState after returning from
        // InstagramAct or a sign-in screen.
        refreshBindStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @OnClick({R.id.iv_back, R.id.rlay_facebook, R.id.rlay_google, R.id.rlay_twitter})
    public void onViewClicked(View view) {
        // Both objects are read fresh on each click and captured by the worker threads below. The
        // threads use the token, user id and password as they are at click time.
        final UserSession session = HitFitApplication.getInstance().getSession();
        final AccountState accountState = LoginManager.getInstance().getAccount();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_facebook: {
                if (StringUtils.isEmpty(accountState.getFacebookToken())) {
                    // Delegates to the SDK's LoginButton. The outcome arrives later through
                    // onActivityResult and then facebookCallback, which starts the bind request.
                    btnFacebook.performClick();
                } else {//unbind
                    // The local session is reset to login type 0 and Facebook is logged out right
                    // away. The stored token is cleared only when bindHandler gets a successful
                    // MSG_FACEBOOK_UNBIND.
                    session.setLoginType(0);
                    HitFitApplication.getInstance().setSession(session);
                    FacebookSdk.sdkInitialize(this);
                    com.facebook.login.LoginManager.getInstance().logOut();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance().bindAccount(accountState.getLoginToken(),
                                    accountState.getUserId(), accountState.getPassword(),
                                    2, "unbind",
                                    bindHandler, MSG_FACEBOOK_UNBIND);
                        }
                    }).start();
                }
            }
            break;
            case R.id.rlay_google: {
                if (StringUtils.isEmpty(accountState.getGoogleToken())) {
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
                    // Signing out first makes the Google flow ask for an account again instead of
                    // silently reusing the last one. Request code 0 is the value onActivityResult
                    // checks for Google.
                    googleSignInClient.signOut();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, 0);
                } else {
                    session.setLoginType(0);
                    HitFitApplication.getInstance().setSession(session);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The literal "unbind" is sent in place of a provider token to request
                            // removal. The same pattern is used for every provider.
                            ApiClient.getInstance().bindAccount(accountState.getLoginToken(),
                                    accountState.getUserId(), accountState.getPassword(),
                                    1, "unbind",
                                    bindHandler, MSG_GOOGLE_UNBIND);
                        }
                    }).start();
                }
            }
            break;
            case R.id.rlay_twitter: {
                if (StringUtils.isEmpty(accountState.getInstagramToken())) {
                    Intent intent = new Intent(this, InstagramAct.class);
                    intent.putExtra("", FACEBOOK_SIGN_IN);
                    startActivity(intent);
                } else {//unbind
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance().bindAccount(accountState.getLoginToken(),
                                    accountState.getUserId(), accountState.getPassword(),
                                    4, "unbind",
                                    bindHandler, MSG_INSTAGRAM_UNBIND);
                        }
                    }).start();
                    // This toast and the session reset happen immediately, before the unbind
                    // request has any reply. The success toast follows from bindHandler only if
                    // arg1 is 0.
                    Toast.makeText(BindCenterAct.this, "Login Instagram to unbind.", Toast.LENGTH_SHORT).show();
                    session.setLoginType(0);
                    HitFitApplication.getInstance().setSession(session);
                }
            }
            break;
        }
    }


    /**
     * These are the msg.what codes passed to bindAccount and dispatched in bindHandler. The server
     * result is expected in arg1.
     */
    private final int MSG_DEFAULT = 0;
    private final int MSG_GOOGLE_UNBIND = 1;
    private final int MSG_FACEBOOK_UNBIND = 2;
    private final int MSG_INSTAGRAM_UNBIND = 3;
    private final int MSG_GOOGLE_BIND = 4;
    private final int MSG_FACEBOOK_BIND = 5;
    private final int MSG_INSTAGRAM_BIND = 6;

    /**
     * Created without a Looper argument, so it binds to the thread creating the activity, the main
     * thread. handleMessage can therefore update views and show toasts.
     */
    private Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginManager loginManager = LoginManager.getInstance();
            final AccountState accountState = loginManager.getAccount();
            switch (msg.what) {
                case MSG_GOOGLE_UNBIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Google unbind success", Toast.LENGTH_SHORT).show();
                        // refreshBindStates sets this label again from the cleared token, so the
                        // direct setText only makes the change visible immediately.
                        tvGoogleBindState.setText(R.string.bindCenter_unbound);
                        accountState.setGoogleToken("");
                        loginManager.saveAccount();
                        refreshBindStates();
                    }
                    break;
                case MSG_FACEBOOK_UNBIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Facebook unbind success", Toast.LENGTH_SHORT).show();
                        accountState.setFacebookToken("");
                        loginManager.saveAccount();
                        refreshBindStates();
                    }
                    break;
                case MSG_INSTAGRAM_UNBIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Instagram unbind success", Toast.LENGTH_SHORT).show();
                        accountState.setInstagramToken("");
                        loginManager.saveAccount();
                        refreshBindStates();
                    }
                    break;
                case MSG_GOOGLE_BIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Google bind success", Toast.LENGTH_SHORT).show();
                        // Commits the token kept by handleGoogleSignInResult. On failure it is
                        // discarded and AccountState keeps its previous Google token.
                        accountState.setGoogleToken(googleTokenTemp);
                        loginManager.saveAccount();
                        refreshBindStates();
                    } else {
                        googleTokenTemp = "";
                    }
                    break;
                case MSG_FACEBOOK_BIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Facebook bind success", Toast.LENGTH_SHORT).show();
                        accountState.setFacebookToken(facebookTokenTemp);
                        loginManager.saveAccount();
                        refreshBindStates();
                    } else {
                        facebookTokenTemp = "";
                    }
                    break;
                case MSG_INSTAGRAM_BIND:
                    if (msg.arg1 == 0) {
                        Toast.makeText(HitFitApplication.getInstance(), "Instagram bind success", Toast.LENGTH_SHORT).show();
                        accountState.setInstagramToken(instagramTokenTemp);
                        loginManager.saveAccount();
                        refreshBindStates();
                    } else {
                        instagramTokenTemp = "";
                    }
                    break;
            }
        }
    };

    /**
     * These hold a freshly obtained provider token while its bind request is in flight. They are
     * written on the main thread before the worker starts and read back in bindHandler.
     */
    private String googleTokenTemp;
    private String facebookTokenTemp;
    private String instagramTokenTemp;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook callback manager first. Facebook's own results
        // are handled there, and the Google branch below runs only for request code 0.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d("3rd-login-facebook", "activityResult");

        Log.d("3rd-login-google", "onActivityResult");
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 0) {//GOOGLE_PLUS_SIGN_IN
            Log.d("3rd-login-google", "code is GOOGLE_PLUS_SIGN_IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    public void getFacebookToken(View v) {
        // Replaces the accessToken field with the SDK's current token and logs its user id.
        // Nothing else in this class reads that field.
        accessToken = AccessToken.getCurrentAccessToken();
        Log.d("3rd-login-fb", "user_id\t" + accessToken.getUserId());
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d("3rd-login-google", "handleSignInResult out");
        if (result.isSuccess()) // Signed in successfully
        {
            // Google Sign In was successful
            GoogleSignInAccount account = result.getSignInAccount();

            Toast.makeText(this, "Google login succeed.", Toast.LENGTH_SHORT).show();
            Log.d("3rd-login-google", "google token received");
            // The same ID token is kept for bindHandler to commit, written into the session with
            // login type 1, and sent to the server as the Google binding (type 1).
            googleTokenTemp = account.getIdToken();
            final String idToken = account.getIdToken();
            UserSession session = HitFitApplication.getInstance().getSession();
            session.setLoginType(1);
            session.setThirdToken(idToken);
            HitFitApplication.getInstance().setSession(session);
            final AccountState account1 = LoginManager.getInstance().getAccount();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().bindAccount(account1.getLoginToken(),
                            account1.getUserId(),
                            account1.getPassword(),
                            1,
                            idToken,
                            bindHandler, MSG_GOOGLE_BIND);
                }
            }).start();
        } else {
            // Google Sign In failed, update UI appropriately
            Toast.makeText(this, "Google login failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each of the three labels shows bound when its stored token is non-empty by
     * StringUtils.isEmpty, and unbound otherwise. The labels depend only on the saved
     * AccountState, not on the *TokenTemp fields.
     */
    private void refreshBindStates() {
        AccountState accountState = LoginManager.getInstance().getAccount();
        if (StringUtils.isEmpty(accountState.getGoogleToken())) {
            tvGoogleBindState.setText(R.string.bindCenter_unbound);
        } else {
            tvGoogleBindState.setText(R.string.bindCenter_bound);
        }
        if (StringUtils.isEmpty(accountState.getFacebookToken())) {
            tvFacebookBindState.setText(R.string.bindCenter_unbound);
        } else {
            tvFacebookBindState.setText(R.string.bindCenter_bound);
        }
        if (StringUtils.isEmpty(accountState.getInstagramToken())) {
            tvTwitterBindState.setText(R.string.bindCenter_unbound);
        } else {
            tvTwitterBindState.setText(R.string.bindCenter_bound);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only a successful login leads to a bind request with type 2. Cancel and error are just
     * logged, so the row stays unbound and no temp token is set.
     */
    FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d("3rd-login-fb", "success\t loginResult\t" + loginResult.toString());
            Log.d("fbdev1106", "login access token received");
            Log.d("fbdev1106", "current access token set: " + (AccessToken.getCurrentAccessToken() != null));
            final AccountState accountState = LoginManager.getInstance().getAccount();
            final String token = loginResult.getAccessToken().getToken();
            // The token is read twice from the same result: once into a final local for the worker
            // thread, and once into facebookTokenTemp for bindHandler to save on success.
            facebookTokenTemp = loginResult.getAccessToken().getToken();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().bindAccount(accountState.getLoginToken(),
                            accountState.getUserId(), accountState.getPassword(),
                            2, token,
                            bindHandler, MSG_FACEBOOK_BIND);
                }
            }).start();
        }

        @Override
        public void onCancel() {
            Log.d("3rd-login-fb", "cancel");
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("3rd-login-fb",
                    "error\t facebookException \t" + "toString=" + exception.toString()
                            + "\t" + "localizedMessage=" + exception.getLocalizedMessage() + "\t"
                            + "message=" + exception.getMessage() + "\t");
        }
    };
}
