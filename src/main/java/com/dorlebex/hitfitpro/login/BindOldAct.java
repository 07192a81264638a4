/*
 * Binds the current third-party sign-in to an existing e-mail account by logging in with that
 * account first and then sending a bind request. The form may be prefilled from intent extras.
 * Confirm validates the fields and the third-party token, then starts a background login whose
 * reply reaches a main-thread Handler. A successful login copies profile values into the session
 * and triggers the bind, and a successful bind opens the main screen; credentials, login type and
 * token live in static fields shared by the activity and its handler.
 */
package com.dorlebex.hitfitpro.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorlebex.hitfitpro.main.MainActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方的帐号到已有的帐号时
 */
public class BindOldAct extends BaseActivity {
    /**
     * Built during construction on the main thread, so replies are handled on the main looper and
     * may show Toasts directly.
     */
    private final BindOldHandler handler = new BindOldHandler(this);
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
    @BindView(R.id.btn_bind_old_page_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_bind_old_page_reset)
    TextView tvReset;

    /**
     * Static so the handler can send them in the bind call after the activity method has returned;
     * onStart overwrites them with the intent extras, and confirm overwrites them with the field
     * text, the e-mail trimmed.
     */
    private static String email, password;

    private static int loginType; // 用户登陆的类型
    private static int bindLoginType;
    private static String thirdToken;


    //后台返回
    public static final int BIND_OLD_MSG_WHAT = 0;
    public static final int LOGIN_FIRST_4_BIND = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_old_account);
        ButterKnife.bind(this);
        //set title and set up
        tvTitle.setVisibility(View.INVISIBLE);
        tvSetUp.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the reset screen refills both fields from the
        // original extras and rereads the login type.
        Intent intent = getIntent();
        email = intent.getStringExtra("email4Bind");
        password = intent.getStringExtra("password4Bind");
        etEmail.setText(email);
        etPassword.setText(password);
        loginType = LoginManager.getInstance().getLoginType();
        Log.d("yht1106", "BindOld 第三方登录类型是" + "\t" + HitFitApplication.getInstance().getSession().getLoginType());

    }


    @OnClick({R.id.iv_back, R.id.tv_bind_old_page_reset, R.id.btn_bind_old_page_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bind_old_page_reset:
                //跳转设置密码
                Log.d("3rd-login-", "bind old account reset");
                Intent intent = new Intent(BindOldAct.this, RegisterOrResetAct.class);
                // Opens RegisterOrResetAct with DESTINATION_MARK set to 2.
                intent.putExtra(RegisterOrResetAct.DESTINATION_MARK, 2);
                startActivity(intent);
                break;
            case R.id.btn_bind_old_page_confirm:
                if (DateUtils.isNotFastClick()) {
                    bindOldAccount();
                } else {
                    Toast.makeText(HitFitApplication.getInstance(), "Please don't repeat clicking.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定已有的账号
     */
    private void bindOldAccount() {

        // The token depends on the sign-in type: the Google ID token for 1, the Facebook access
        // token for 2, the literal "twitter" for 3, the session's stored token for 4, and an empty
        // string otherwise.
        bindLoginType = loginType;
        switch (loginType) {
            case 1:
                //google login
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                thirdToken = account.getIdToken();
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
                break;
        }
        if (!StringUtils.hasText(etEmail) || !StringUtils.hasText(etPassword)) {
            Toast.makeText(BindOldAct.this, "Please fill the blank.", Toast.LENGTH_SHORT).show();
        } else {
            email = etEmail.getText().toString().trim();
            password = etPassword.getText().toString();

            if (StringUtils.isEmail(email.trim())) {
                // With no token, or with type -1, there is nothing to bind, so the login is not
                // attempted.
                if (thirdToken.equals("") || bindLoginType == -1) {
                    Toast.makeText(BindOldAct.this, "Please login first", Toast.LENGTH_SHORT).show();
                } else {
                    // Login runs off the main thread with 0 and an empty string as its last two
                    // arguments; its reply arrives as LOGIN_FIRST_4_BIND.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //登录
                            ApiClient.getInstance().login(email, password, 0, "", handler, LOGIN_FIRST_4_BIND);
                        }
                    }).start();
                }
            } else {
                Toast.makeText(BindOldAct.this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the activity only weakly, so replies are ignored once it is gone; handleMessage
     * fetches the session and application context before that check.
     */
    private static class BindOldHandler extends Handler {
        private final WeakReference<BindOldAct> activityRef;

        public BindOldHandler(BindOldAct Activity) {
            activityRef = new WeakReference<BindOldAct>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("yht1106", "Bind Old handle Message 成功进入1");
            Context context = HitFitApplication.getInstance().getApplicationContext();
            UserSession userSession = HitFitApplication.getInstance().getSession();
            BindOldAct activity = activityRef.get();
            if (activity != null) {
                Log.d("yht1106", "Bind Old handle Message 成功收到2");
                switch (msg.what) {
                    //绑定
                    case BIND_OLD_MSG_WHAT:
                        Log.d("yht1106", "login after Bind Old handle Message 成功收到3");
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        String content = (String) msg.obj;
                        // arg1 0 means the bind succeeded: the session object is set back on the
                        // application, and MainActivity starts at once in a new task, since the
                        // application context starts it. Codes 1 and 2 show the server text, and
                        // every reply is logged.
                        if (arg1 == 0) {
                            //保存session
                            HitFitApplication.getInstance().setSession(userSession);
                            //跳转
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HitFitApplication.getInstance().startActivity(intent);
                        } else if (arg1 == 1) {
                            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                        } else if (arg1 == 2) {
                            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                        }
                        Log.d("yht1106", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + content);
                        break;
                    case LOGIN_FIRST_4_BIND:
                        Log.d("yht1106", "login first Bind Old handle Message 成功收到3");
                        int arg1LoginFirst4Bind = msg.arg1;
                        int arg2LoginFirst4Bind = msg.arg2;
                        try {
                            // On a successful login obj is a JSONObject whose userinfo field holds
                            // a JSON string that is parsed again. Each getString or getInt throws
                            // JSONException if its key is absent, which skips the bind and only
                            // prints the stack trace.
                            if (arg1LoginFirst4Bind == 0) {
                                LoginManager.getInstance().parseLoginResult(msg);
                                JSONObject response = (JSONObject) msg.obj;
                                String loginToken = response.getString("Login_token");
                                response.getString("Email");

                                JSONObject userInfo = new JSONObject(response.getString("userinfo"));
                                int sex = userInfo.getInt("Gender");
                                String birth = userInfo.getString("Birth");
                                int height = userInfo.getInt("Height");
                                int weight = userInfo.getInt("Weight");
                                int maxHeart = userInfo.getInt("Max_heart");
                                int exerciseType = userInfo.getInt("Exercise_type");
                                // Numbers are stored as strings, so a Height of 175 becomes "175".
                                userSession.setSex(sex + "");
                                userSession.setBirth(birth);
                                userSession.setHeight(height + "");
                                userSession.setWeight(weight + "");
                                userSession.setExercie_type(exerciseType);
                                //保存session
                                HitFitApplication.getInstance().setSession(userSession);
                                //绑定
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends the login token from this reply along with the
                                        // static email, password, login type and third-party
                                        // token; the reply arrives as BIND_OLD_MSG_WHAT.
                                        ApiClient.getInstance().bindAccount(loginToken, email, password, loginType, thirdToken, BindOldHandler.this, BIND_OLD_MSG_WHAT);
                                    }
                                }).start();
                            } else if (arg1LoginFirst4Bind == 1) {
                                // Login codes 1 to 3 show the server text, read from obj as a
                                // String.
                                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            } else if (arg1LoginFirst4Bind == 2) {
                                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            } else if (arg1LoginFirst4Bind == 3) {
                                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;
                    default:
                        break;
                }
            }
        }
    }

}
