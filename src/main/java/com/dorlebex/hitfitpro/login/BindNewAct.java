/*
 * Registers a new e-mail account and then binds the user's current third-party sign-in to it,
 * driving each server step through one main-thread Handler. Tapping the get-verify button checks
 * the e-mail first. If the check succeeds, it requests a verification code and starts a timer on
 * that button. Confirming sends register, then on success login, then on success the bind request;
 * each call runs on a background thread, and its reply arrives as a Message whose what value
 * selects the next step. Inputs and the chosen third-party token sit in static fields that both
 * the activity and the handler read, so they outlive any single activity instance, and a
 * successful bind opens the first-use screen after a two-second delay.
 */
package com.dorlebex.hitfitpro.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 注册并绑定第三方的帐号
 */
public class BindNewAct extends BaseActivity {
    /**
     * Created in the field initializer, so the no-argument Handler constructor binds it to the
     * looper of the thread that builds the activity, normally the main thread; that is why
     * handleMessage can show Toasts and touch views directly.
     */
    private final BindNewHandler handler = new BindNewHandler(this);
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_setup)
    TextView tvSetUp;
    @BindView(R.id.et_login_email)
    EditText etEmail;
    @BindView(R.id.et_login_password)
    EditText etPassword;
    @BindView(R.id.et_bind_new_page_verify_1)
    EditText etVerify1;
    @BindView(R.id.et_bind_new_page_verify_2)
    EditText etVerify2;
    @BindView(R.id.et_bind_new_page_verify_3)
    EditText etVerify3;
    @BindView(R.id.et_bind_new_page_verify_4)
    EditText etVerify4;
    @BindView(R.id.btn_bind_new_page_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_bind_new_page_bind_old)
    TextView tvBindOld;

    /**
     * Holds the e-mail last accepted by either the get-verify path or the confirm path; the
     * CHECK_EMAIL step requests a code for this value and the bind step sends it as the account
     * e-mail.
     */
    private static String bindEmail;
    private static String bindPassword;

    /**
     * Raw texts captured on confirm; the login step reuses newEmail and newPassword, and the bind
     * step reuses newPassword, all after bindNewAccount has returned.
     */
    private static String newEmail;
    private static String newPassword;
    /**
     * Chosen in bindNewAccount from loginType and used only to decide whether a third-party
     * sign-in exists; the bind request itself takes its token from LoginManager.
     */
    private static String thirdToken;
    private static int thirdLoginType;
    private static String verifyCode;

    /**
     * Refreshed in every onStart from LoginManager, so returning to this screen picks up the
     * current sign-in type: 1 reads a Google account, 2 a Facebook access token.
     */
    private static int loginType;

    //后台返回消息
    public static final int BIND_NEW_MSG_WHAT = 0; //注册、绑定
    /**
     * These what codes, together with BIND_NEW_MSG_WHAT above, must stay distinct because
     * handleMessage switches on them to choose the next step of the chain.
     */
    public static final int VERIFY_MSG_WHAT = -1;
    public static final int REGISTER_FIRST_4_BIND = 2;
    public static final int AFTER_BIND_NEW_MSG_WHAT = 3; // 绑定第三方账号
    public static final int CHECK_EMAIL = -2;


    /**
     * Static handle to the get-verify button so the static handler class can re-enable it and
     * start its timer; it points at the button of the most recently created instance.
     */
    static Button getVerifyButton;
    @BindView(R.id.btn_get_verify)
    Button btnGetVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_account);
        ButterKnife.bind(this);
        //set title and set up
        tvTitle.setVisibility(View.INVISIBLE);
        tvSetUp.setVisibility(View.INVISIBLE);


        // Links the four one-character code boxes in order and then to the password box, so typing
        // a digit moves the cursor forward without a tap.
        chainFocus(etVerify1, etVerify2);
        chainFocus(etVerify2, etVerify3);
        chainFocus(etVerify3, etVerify4);
        chainFocus(etVerify4, etPassword);
        getVerifyButton = btnGetVerify;
    }

    @Override
    protected void onStart() {
        super.onStart();
        loginType = LoginManager.getInstance().getLoginType();
    }

    @OnClick({R.id.iv_back, R.id.tv_bind_new_page_bind_old, R.id.btn_bind_new_page_confirm, R.id.btn_get_verify})
    public void onViewClicked(View view) {
        Log.i("yht0311", "click");
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bind_new_page_bind_old:
                Intent intent = new Intent(BindNewAct.this, BindOldAct.class);
                startActivity(intent);
                break;
            case R.id.btn_bind_new_page_confirm:
                // isNotFastClick gates repeated taps so one confirm does not launch the register
                // chain twice; a rejected tap only shows a Toast.
                if (DateUtils.isNotFastClick()) {
                    bindNewAccount();
                } else {
                    Toast.makeText(HitFitApplication.getInstance(), "Please don't repeat clicking.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_get_verify:
                Log.i("yht0311", "btn get verify");
                // A code is requested only for a non-empty, well-formed e-mail, and the trimmed
                // text is what gets checked and stored.
                if (StringUtils.hasText(etEmail)) {
                    final String email = etEmail.getText().toString().trim();
                    if (StringUtils.isEmail(email.trim())) {
                        bindEmail = email;
                        // Stays disabled until the CHECK_EMAIL reply arrives; the handler then
                        // makes it clickable again whatever the result.
                        btnGetVerify.setClickable(false);
                        // The network call runs off the main thread, and its result returns to
                        // handler with what CHECK_EMAIL.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //发送验证码
                                ApiClient.getInstance().checkEmail(email, handler, CHECK_EMAIL);
                            }
                        }).start();
                    } else {
                        Toast.makeText(BindNewAct.this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BindNewAct.this, "Please fill the email first.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    private void bindNewAccount() {
        // The token depends on the sign-in type: the ID token of Google's last signed-in account
        // for 1, the current Facebook access token for 2, the literal "twitter" for 3, the
        // session's stored third-party token for 4, and an empty string otherwise, which later
        // blocks the request.
        thirdLoginType = loginType;
        switch (loginType) {
            case 1:
                //google login
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                thirdToken = account.getIdToken();
                Log.d("3rd-login-g+", "google account");
                break;
            case 2:
                thirdToken = AccessToken.getCurrentAccessToken().getToken();
                break;
            case 3:
                thirdToken = "twitter";
                break;
            case 4:
                thirdToken = HitFitApplication.getInstance().getSession().getThirdToken();
                break;
            default:
                thirdToken = "";
        }

        // All six inputs must have text; the four code boxes are then concatenated, so boxes
        // holding 1, 2, 3 and 4 give the code "1234".
        if (!StringUtils.hasText(etEmail) || !StringUtils.hasText(etPassword)
                || !StringUtils.hasText(etVerify1) || !StringUtils.hasText(etVerify2)
                || !StringUtils.hasText(etVerify3) || !StringUtils.hasText(etVerify4)) {
            Toast.makeText(BindNewAct.this, "Please fill the blank.", Toast.LENGTH_SHORT).show();
        } else {
            newEmail = etEmail.getText().toString();
            newPassword = etPassword.getText().toString();
            verifyCode = etVerify1.getText().toString() + etVerify2.getText().toString() + etVerify3.getText().toString() + etVerify4.getText().toString();

            // Copying into bindEmail and bindPassword lets the background thread read them after
            // this method returns.
            if (StringUtils.isEmail(newEmail.trim())) {
                bindEmail = newEmail;
                bindPassword = newPassword;
                // An empty token (any unhandled login type) or type -1 means there is no
                // third-party sign-in to bind, so nothing is sent.
                if (!thirdToken.equals("") && thirdLoginType != -1) {

                    // Registration is started from a background thread; its reply reaches handler
                    // as REGISTER_FIRST_4_BIND, which continues the chain.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //先注册
                                    ApiClient.getInstance().register(bindEmail,bindPassword, verifyCode, handler, REGISTER_FIRST_4_BIND);

                                }
                            }).start();
                            Log.d("yht1106", " BIND_NEW_MSG_WHAT");
                        }
                    }).start();
                } else {
                    Toast.makeText(BindNewAct.this, "Please login first", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BindNewAct.this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //邮箱验证码上下间自动跳转
    private void chainFocus(final EditText prev, final EditText next) {
        // LengthFilter(1) caps each box at one character, so a box's length is always 0 or 1.
        prev.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        prev.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("yht0226", "TextChange before s length = " + s.length() + "\tstart=" + start + "\tcount=" + count + "\tafter=" + after);
                int time = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("yht0226", "TextChange on s length = " + s.length() + "\tstart=" + start + "\tcount=" + count + "\tbefore=" + before);
                // Focus moves only when the box now holds a character; deleting it leaves length 0
                // and focus stays where it is.
                if (s.length() >= 1)
                    next.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("yht0226", "TextChange s length = " + s.length() + "\teditable=" + s.toString());
                // Checked again after the edit is applied, with the same rule: any character
                // present sends focus to next.
                if (s.length() >= 1) {
                    next.requestFocus();
                    Log.d("yht0226", "TextChange after");
                }
            }
        });
    }


    /**
     * Static nested class holding the activity through a WeakReference, so a pending reply does
     * not keep a finished activity alive; once the reference is cleared, every message is dropped
     * without action.
     */
    private static class BindNewHandler extends Handler {
        private final WeakReference<BindNewAct> activityRef;

        public BindNewHandler(BindNewAct Activity) {
            activityRef = new WeakReference<BindNewAct>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("yht1106", "Bind New handle Message 成功进入1");
            BindNewAct activity = activityRef.get();
            UserSession userSession;
            if (activity != null) {
                Log.d("yht1106", "Bind New handle Message 成功收到2");
                switch (msg.what) {
                    //注册，绑定
                    case BIND_NEW_MSG_WHAT:
                        Log.d("yht1106", "Bind New handle Message 成功收到3");
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        // An arg1 of 0 or 3 counts as a successful login; LoginManager parses the
                        // reply first so the bind thread can read the login token, login type and
                        // third-party token from it.
                        if (arg1 == 0 || arg1 == 3) {
                            if (msg.obj instanceof JSONObject) {
                                Log.d("yht0228", "instance true");
                            } else {
                                Log.d("yht0228", "instance false");
                            }
                            Log.d("yht0228", "parseLoginSuccessJson");
                            LoginManager.getInstance().parseLoginResult(msg);
                            //绑定
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager loginManager = LoginManager.getInstance();
                                    String loginToken, email, password, thirdToken;
                                    int thirdLoginType;
                                    loginToken = loginManager.getLoginToken();
                                    email = BindNewAct.bindEmail;
                                    // The e-mail comes from bindEmail and the password from
                                    // newPassword, both set on confirm; the bind reply arrives as
                                    // AFTER_BIND_NEW_MSG_WHAT.
                                    password = newPassword;
                                    thirdLoginType = loginManager.getLoginType();
                                    thirdToken = loginManager.getThirdToken();
                                    ApiClient.getInstance().bindAccount(loginToken, email, password, thirdLoginType, thirdToken, BindNewHandler.this, AFTER_BIND_NEW_MSG_WHAT);
                                }
                            }).start();

                        } else {
                            // Any other arg1 is treated as a failure whose obj is the message text
                            // to show.
                            String content = (String) msg.obj;
                            Toast.makeText(HitFitApplication.getInstance(), content, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    //验证码
                    case VERIFY_MSG_WHAT:
                        Log.d("yht0226", "Register Reset handle Message 成功收到3 VERIFY_MSG_WHAT");
                        int verifyArg1 = msg.arg1;
                        int verifyArg2 = msg.arg2;
                        String verifyObj = (String) msg.obj;
                        // Only arg1 0 starts a VerifyCodeTimer on the get-verify button with a
                        // 60000 ms span and a 1000 ms step; other results are only logged.
                        if (verifyArg1 == 0) {
                            Log.d("yht0226", "倒计时1");
                            VerifyCodeTimer verifyCodeTimer = new VerifyCodeTimer(getVerifyButton, 60000, 1000);
                            verifyCodeTimer.start();
                            Log.d("yht0226", "倒计时2");
                        }
                        Log.d("yht0226", "arg1=" + verifyArg1 + "\targ2=" + verifyArg2 + "\tobj=" + verifyObj);
                        break;
                    case REGISTER_FIRST_4_BIND:
                        Log.d("yht1106", "login first Bind New handle Message 成功收到3");
                        int arg1Register4Bind = msg.arg1;
                        int arg2Register4Bind = msg.arg2;
                        String content4Register4Bind = (String) msg.obj;
                        // arg1 0 means registration succeeded, so the new credentials are used to
                        // log in, with 0 and an empty string as the last two login arguments, and
                        // the reply comes back as BIND_NEW_MSG_WHAT. Codes 1 to 3 show the server
                        // text, and any other value is ignored.
                        if (arg1Register4Bind == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //登录
                                    ApiClient.getInstance().login(newEmail, newPassword, 0, "", BindNewHandler.this, BIND_NEW_MSG_WHAT);
                                }
                            }).start();
                        } else if (arg1Register4Bind == 1) {
                            Toast.makeText(HitFitApplication.getInstance(), content4Register4Bind, Toast.LENGTH_SHORT).show();
                        } else if (arg1Register4Bind == 2) {
                            Toast.makeText(HitFitApplication.getInstance(), content4Register4Bind, Toast.LENGTH_SHORT).show();
                        } else if (arg1Register4Bind == 3) {
                            Toast.makeText(HitFitApplication.getInstance(), content4Register4Bind, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case AFTER_BIND_NEW_MSG_WHAT:
                        int arg1After = msg.arg1;
                        int arg2After = msg.arg2;
                        String contentAfter = (String) msg.obj;
                        // On success, the current session is written back to the application, and
                        // a main-looper Handler starts FirstUseActivity 2000 ms later;
                        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an
                        // activity, starts it.
                        if (arg1After == 0) {
                            //保存session
                            userSession = HitFitApplication.getInstance().getSession();
                            HitFitApplication.getInstance().setSession(userSession);
                            //跳转
                            try {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                        Intent intent = new Intent(HitFitApplication.getInstance(), FirstUseActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        HitFitApplication.getInstance().startActivity(intent);

                                }, 2000);//延时两秒
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(HitFitApplication.getInstance(), contentAfter, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CHECK_EMAIL:
                        // Re-enabled before anything else so the user can retry whatever the check
                        // returned.
                        getVerifyButton.setClickable(true);
                        Log.d("yht0226", "parse check email handler msg");
                        int verifyArg1CheckEmail = msg.arg1;
                        int verifyArg2CheckEmail = msg.arg2;
                        // arg1 0 goes on to request a code for bindEmail, answered as
                        // VERIFY_MSG_WHAT; arg1 1 shows the server text prefixed with "mail ";
                        // other values do nothing more.
                        if (verifyArg1CheckEmail == 0) {
                            Log.d("yht0226", "arg1 = 0");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.getInstance().sendVerify(bindEmail, BindNewHandler.this, VERIFY_MSG_WHAT);
                                }
                            }).start();
                        } else if (verifyArg1CheckEmail == 1) {
                            Log.d("yht0226", "arg1 = 1");
                            String verifyCheckEmailObj = (String) msg.obj;
                            Toast.makeText(HitFitApplication.getInstance(), "mail " + verifyCheckEmailObj, Toast.LENGTH_LONG).show();

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
