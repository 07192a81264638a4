/*
 * Registers a new account or resets a password through an emailed four-digit code, then logs in
 * and moves on to the next screen. The get-code button checks the email on a worker thread.
 * ResultHandler then decides from the static mode and the reply whether to request a code, and a
 * code reply starts a 60-second countdown on the button. Confirm joins the four single-character
 * boxes into the code and calls register or resetPassword according to destination. On success the
 * handler chains a login with the static email and password, and that login's reply opens
 * FirstUseActivity, MainActivity or BindOldAct. onStart must run before any click, since it sets
 * destination and mode; submit stores email and password before the call whose reply reads them.
 */
package com.dorlebex.hitfitpro.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.MessageEvent;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOrResetAct extends BaseActivity {

	/**
	 * These values are passed to ApiClient as the reply code and switched on in
	 * ResultHandler.handleMessage. The three LOGIN_AFTER codes tag the second, chained login call,
	 * so its reply picks the screen to open.
	 */
	public static final int LOGIN_AFTER_REGISTER_MSG_WHAT = 3;

	public static final int LOGIN_AFTER_RESET_BEFORE_GUIDE_MSG_WHAT = 4;

	public static final int LOGIN_AFTER_RESET_BEFORE_BIND_MSG_WHAT = 5;

	public static final int REGISTER_MSG_WHAT = 0;

	public static final int RESET_FROM_LOGIN_MSG_WHAT = 1;

	public static final int RESET_FROM_BIND_MSG_WHAT = 2;

	public static final int VERIFY_MSG_WHAT = -1;

	public static final int CHECK_EMAIL = -2;

	/**
	 * Intent extra key read in onStart. Its value must be one of the FROM_ constants, or the
	 * activity finishes.
	 */
	public static String DESTINATION_MARK = "mark";

	// mode用于标志是注册还是修改密码，0=register,1=reset,2=reset before bind
	static int mode = 0;

	/**
	 * The FROM_ values equal the mode values 0, 1 and 2, so onStart copies a valid destination
	 * straight into mode, and the CHECK_EMAIL branch compares mode against these constants.
	 */
	public static final int FROM_LOGIN_TO_REGISTER = 0;

	public static final int FROM_LOGIN_TO_RESET = 1;

	public static final int FROM_BIND_TO_RESET = 2;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_setup)
	TextView tvSetUp;
	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.et_login_email)
	EditText etEmail;
	@BindView(R.id.et_login_password)
	EditText etPassword;
	@BindView(R.id.btn_get_verify)
	Button btnGetVerify;
	@BindView(R.id.et_register_or_reset_verify_1)
	EditText etVerify1;
	@BindView(R.id.et_register_or_reset_verify_2)
	EditText etVerify2;
	@BindView(R.id.et_register_or_reset_verify_3)
	EditText etVerify3;
	@BindView(R.id.et_register_or_reset_verify_4)
	EditText etVerify4;
	@BindView(R.id.btn_register_or_reset_confirm)
	Button btnConfirm;

	/**
	 * Set in onStart from the intent, with -1 when the extra is missing. The worker thread in
	 * submit reads it to choose between register and resetPassword.
	 */
	private int destination;

	/**
	 * Written on the UI thread before each request. ResultHandler is a static nested class and
	 * reads it directly for the chained sendVerify and login calls.
	 */
	private static String email;

	/**
	 * Set only in submit, so every chained login uses the password typed when confirm was pressed.
	 */
	private static String password;

	/**
	 * Static copy of btnGetVerify, cleared when the activity that set it is destroyed.
	 */
	static Button verifyButton;
	/**
	 * Extra keys under which the LOGIN_AFTER_RESET_BEFORE_BIND branch passes the email and
	 * password to BindOldAct.
	 */
	public static final String email4Bind="email4Bind";
	public static final String password4Bind="password4Bind";

	/**
	 * Created while the activity is instantiated on the main thread, so the handler uses the main
	 * looper. Replies posted from worker threads are therefore handled on the UI thread, where
	 * toasts and view changes are allowed.
	 */
	private final ResultHandler handler = new ResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_or_reset);
		ButterKnife.bind(this);
		initUI();
		// Each verify box is limited to one character and passes focus to the next once filled;
		// the fourth box hands focus to the password field.
		bindFocusChain(etVerify1, etVerify2);
		bindFocusChain(etVerify2, etVerify3);
		bindFocusChain(etVerify3, etVerify4);
		bindFocusChain(etVerify4, etPassword);
		verifyButton = btnGetVerify;
		Log.d("dev1108", "before\t");
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this instance's button, so a newer instance that
		// already replaced it is not wiped out.
		if (verifyButton == btnGetVerify)
			verifyButton = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A missing or unknown value (-1 included) finishes the activity, leaving mode unchanged.
		destination = getIntent().getIntExtra(DESTINATION_MARK, -1);
		if (destination == FROM_LOGIN_TO_REGISTER)
			mode = 0;
		else if (destination == FROM_LOGIN_TO_RESET)
			mode = 1;
		else if (destination == FROM_BIND_TO_RESET)
			mode = 2;
		else
			finish();
	}

	private void initUI() {
		tvTitle.setVisibility(View.INVISIBLE);
		tvSetUp.setVisibility(View.INVISIBLE);
	}

	@OnClick({ R.id.btn_get_verify, R.id.btn_register_or_reset_confirm, R.id.iv_back })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_get_verify:
			try {
				// The button is made unclickable before the check thread starts and is re-enabled
				// in the CHECK_EMAIL branch. For example, in register mode a reply of arg1 0 leads
				// to sendVerify; a VERIFY reply of arg1 0 then starts the 60000 ms countdown with
				// 1000 ms ticks.
				if (StringUtils.isNotEmpty(etEmail)) {
					final String emailText = etEmail.getText().toString().trim();
					// 检测邮箱格式正确与否，以及邮箱是否存在
					if (StringUtils.isEmail(emailText.trim())) {
						email = emailText;
						btnGetVerify.setClickable(false);
						Log.d("dev0228", "get verify\t" + email);
						new Thread(new Runnable() {
							@Override
							public void run() {
								ApiClient.getInstance().checkEmail(emailText, handler, CHECK_EMAIL);
							}
						}).start();
					} else
						Toast.makeText(RegisterOrResetAct.this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterOrResetAct.this, "Please fill the email first.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.d("dev0228", "exception=" + e.toString());
			}
			break;
		case R.id.btn_register_or_reset_confirm:
			if (DateUtils.isClickAllowed()) {
				submit();
			} else
				Toast.makeText(HitFitApplication.getInstance(), "Please don't repeat clicking.", Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_back:
			// Mirrors onBackPressed: this activity closes and LoginAct is started explicitly.
			finish();
			startActivity(new Intent(this, LoginAct.class));
			break;
		}

	}

	private void submit() {
		// All six fields must be non-empty. The code joins the boxes in order, so "1", "2", "3",
		// "4" gives "1234". The email is trimmed but the password is not.
		if (StringUtils.isNotEmpty(etEmail) && StringUtils.isNotEmpty(etPassword) && StringUtils.isNotEmpty(etVerify1) && StringUtils.isNotEmpty(etVerify2)
				&& StringUtils.isNotEmpty(etVerify3) && StringUtils.isNotEmpty(etVerify4)) {
			final String emailText = etEmail.getText().toString().trim();
			final String passwordText = etPassword.getText().toString();
			final String code = etVerify1.getText().toString() + etVerify2.getText().toString() + etVerify3.getText().toString()
					+ etVerify4.getText().toString();
			if (StringUtils.isEmail(emailText.trim())) {
				// Stored before the thread starts, so the chained login in ResultHandler reads
				// these exact values.
				email = emailText;
				password = passwordText;
				//判断注册还是重设密码
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A destination outside 0..2 sends nothing; onStart has already finished
						// the activity in that case.
						if (destination == FROM_LOGIN_TO_REGISTER) {
							ApiClient.getInstance().register(emailText, passwordText, code, handler, REGISTER_MSG_WHAT);
							Log.d("dev1106", " FROM_LOGIN_TO_REGISTER");
						} else if (destination == FROM_LOGIN_TO_RESET) {
							ApiClient.getInstance().resetPassword(emailText, passwordText, code, handler, RESET_FROM_LOGIN_MSG_WHAT);
							Log.d("dev1106", "FROM_LOGIN_TO_RESET");
						} else if (destination == FROM_BIND_TO_RESET) {
							// A reset started from the bind screen reports under its own code, so
							// the reply logs in and goes back to BindOldAct with the credentials.
							ApiClient.getInstance().resetPassword(emailText, passwordText, code, handler, RESET_FROM_BIND_MSG_WHAT);
							Log.d("dev1106", "FROM_BIND_TO_RESET");
						}
					}
				}).start();
			} else
				Toast.makeText(RegisterOrResetAct.this, "Please enter the right email.", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(RegisterOrResetAct.this, "Please fill all the blank.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 实现焦点跳转：输入一位后焦点移到下一个输入框
	 */
	private void bindFocusChain(final EditText current, final EditText next) {
		// Both onTextChanged and afterTextChanged request focus on next once the box holds a
		// character. Deleting back to empty leaves focus where it is.
		current.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		current.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("dev0226", "TextChange before s length = " + s.length() + "\tstart=" + start + "\tcount=" + count + "\tafter=" + after);
				s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("dev0226", "TextChange on s length = " + s.length() + "\tstart=" + start + "\tcount=" + count + "\tbefore=" + before);
				if (s.length() >= 1)
					next.requestFocus();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("dev0226", "TextChange s length = " + s.length() + "\teditable=" + s.toString());
				if (s.length() >= 1) {
					next.requestFocus();
					Log.d("dev0226", "TextChange after");
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and LoginAct is started after it.
		startActivity(new Intent(this, LoginAct.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super turns the back key into onBackPressed, which starts LoginAct once.

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity weakly, so pending replies do not keep a destroyed activity alive. When
	 * the activity is gone, the message is dropped with no toast or navigation. In every branch
	 * arg1 0 is treated as success; on failure msg.obj carries the text shown in the toast.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<RegisterOrResetAct> activityRef;

		public ResultHandler(RegisterOrResetAct activity) {
			this.activityRef = new WeakReference<RegisterOrResetAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HitFitApplication application = HitFitApplication.getInstance();
			UserSession session = application.getSession();
			Log.d("dev1106", "Register Reset handle Message 成功进入1");
			final RegisterOrResetAct activity = activityRef.get();
			if (activity != null) {
				Log.d("dev1106", "Register Reset handle Message 成功收到2");
				switch (msg.what) {
				// Only arg1 0 starts VerifyCodeTimer on the current activity's button (60 s total,
				// 1 s interval). Any other value is only logged.
				case VERIFY_MSG_WHAT:
					Log.d("dev0226", "Register Reset handle Message 成功收到3 VERIFY_MSG_WHAT");
					int arg1 = msg.arg1;
					int arg2 = msg.arg2;
					String obj = (String) msg.obj;
					if (arg1 == 0) {
						Log.d("dev0226", "倒计时1");
						// 开始计时 60秒
						VerifyCodeTimer timer = new VerifyCodeTimer(activity.btnGetVerify, 60 * 1000L, 1000L);
						timer.start();
						Log.d("dev0226", "倒计时2");
					}
					Log.d("dev0226", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj);
					break;
				case REGISTER_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到4 REGISTER_MSG_WHAT");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					obj = (String) msg.obj;
					// Success immediately chains a login whose reply comes back here as
					// LOGIN_AFTER_REGISTER_MSG_WHAT; failure toasts the server text.
					if (arg1 == 0) {
						//注册成功即登录
						new Thread(new Runnable() {
							@Override
							public void run() {
								ApiClient.getInstance().login(email, password, 0, "", ResultHandler.this, LOGIN_AFTER_REGISTER_MSG_WHAT);
							}
						}).start();
					} else {
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}
					Log.d("dev1106", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj);
					break;
				case RESET_FROM_LOGIN_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到5 RESET_FROM_LOGIN_MSG_WHAT");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					obj = (String) msg.obj;
					// Success chains a login tagged LOGIN_AFTER_RESET_BEFORE_GUIDE_MSG_WHAT; every
					// nonzero arg1 shows the server text.
					if (arg1 == 0) {
						//修改密码成功即登录

						new Thread(new Runnable() {
							@Override
							public void run() {
								ApiClient.getInstance().login(email, password, 0, "", ResultHandler.this, LOGIN_AFTER_RESET_BEFORE_GUIDE_MSG_WHAT);
							}
						}).start();
					} else if (arg1 == 2) {
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}

					Log.d("dev1106", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj);
					break;
				case RESET_FROM_BIND_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到6 RESET_FROM_BIND_MSG_WHAT");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					obj = (String) msg.obj;
					// Same chain as the reset from login, but tagged so the reply ends in
					// BindOldAct rather than MainActivity.
					if (arg1 == 0) {
						//修改密码成功即登录

						new Thread(new Runnable() {
							@Override
							public void run() {
								ApiClient.getInstance().login(email, password, 0, "", ResultHandler.this, LOGIN_AFTER_RESET_BEFORE_BIND_MSG_WHAT);
							}
						}).start();
					} else {
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}
					Log.d("dev1106", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj);
					break;
				case LOGIN_AFTER_REGISTER_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到7");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					if (arg1 == 0) {
						// The session is captured before parseLoginResult and set back on the
						// application after the JSON is copied.
						UserSession session5 =HitFitApplication.getInstance().getSession();
						LoginManager.getInstance().parseLoginResult(msg);
						LoginManager accountHelper = LoginManager.getInstance();
						AccountState account = accountHelper.getAccount();
						// The user record is the stored current user, or a default profile if none
						// exists. It is saved together with the account only when the reply has an
						// Email. A JSON error is logged and navigation still follows.
						account.setAccountState(4);
						UserInfo newUser = HealthDbManager.getInstance().loadCurrentUser();
						if (newUser == null) {
							newUser = LoginManager.createDefaultProfile();
						}
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							if (jsonObject.has("Login_token")) {
								account.setLoginToken(jsonObject.getString("Login_token"));
							}
							if (jsonObject.has("Email")) {
								newUser.setUserId(jsonObject.getString("Email"));
								if (newUser.getLastName() == null)
									newUser.setLastName("");
								account.setUserId(jsonObject.getString("Email"));
								accountHelper.saveAccount();
								HealthDbManager.getInstance().saveUser(newUser);
								Log.d("dev0322account", "register or reset "+newUser.toString());
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.d("dev1106", "注册登录异常：" + e.toString());
						}
						HitFitApplication.getInstance().setSession(session5);
						//注册成功的欢迎界面
						final Activity mActivity = activityRef.get();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(mActivity, FirstUseActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								HitFitApplication.getInstance().startActivity(intent);
							}
						}, 500);
					} else {
						obj = (String) msg.obj;
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}

					break;

				case LOGIN_AFTER_RESET_BEFORE_GUIDE_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到7");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					if (arg1 == 0) {

						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							LoginManager.getInstance().parseLoginResult(msg);
							jsonObject.has("Login_token");
							// Email becomes the session's current user id. Only a reply with a
							// userinfo object applies the profile, posts the update event, opens
							// MainActivity and finishes this activity.
							if (jsonObject.has("Email")) {
								session.setCurrentUserId(jsonObject.getString("Email"));
							}

							HitFitApplication.getInstance().setSession(session);
							if (jsonObject.has("userinfo")) {
								jsonObject.getJSONObject("userinfo").toString();
								JSONObject userinfo = jsonObject.getJSONObject("userinfo");
								try {
									// A JSONException from applyUserInfo is caught here, so the
									// event and navigation still run with whatever fields were
									// applied before it.
									applyUserInfo(userinfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Posted after applyUserInfo has saved the user, so subscribers
								// read the updated record.
								EventBus.getDefault().post(MessageEvent.create("user info update"));
								Intent mainAct = new Intent(HitFitApplication.getInstance(), MainActivity.class);
								mainAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								HitFitApplication.getInstance().startActivity(mainAct);
								activity.finish();
							} else {
								obj = (String) msg.obj;
								Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.d("dev1106", "修改密码登录异常：" + e.toString());
						}
					} else {
						obj = (String) msg.obj;
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}
					break;

				case LOGIN_AFTER_RESET_BEFORE_BIND_MSG_WHAT:
					Log.d("dev1106", "Register Reset handle Message 成功收到8");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					obj = String.valueOf(msg.obj); // a JSONObject after a successful login
					if (arg1 == 0) {
						// 获取登录信息
						LoginManager.getInstance().parseLoginResult(msg);
						// The credentials travel under email4Bind and password4Bind, and this
						// activity finishes so back does not return to it.
						Intent intent=new Intent(HitFitApplication.getInstance(), BindOldAct.class);
						intent.putExtra(email4Bind,email);
						intent.putExtra(password4Bind,password);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						HitFitApplication.getInstance().startActivity(intent);
						activity.finish();

					} else {
						Toast.makeText(HitFitApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
					}
					Log.d("dev1106", "arg1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj);
					break;

				case CHECK_EMAIL:
					// Re-enabled for every reply code, so a failed or refused check lets the user
					// try again.
					activity.btnGetVerify.setClickable(true);
					Log.d("dev0228", "parse check email handler msg");
					arg1 = msg.arg1;
					arg2 = msg.arg2;
					//邮箱不存在：注册时发送验证码，重设密码时提示
					if (arg1 == 0) {
						Log.d("dev0228", "arg1 = 0");
						// Uses the static mode set in onStart, not destination. An arg1 other than
						// 0 or 1 is only logged.
						if (mode == FROM_LOGIN_TO_REGISTER)
							new Thread(new Runnable() {
								@Override
								public void run() {
									ApiClient.getInstance().sendVerify(email, ResultHandler.this, VERIFY_MSG_WHAT);
								}
							}).start();
						else if (mode == FROM_LOGIN_TO_RESET || mode == FROM_BIND_TO_RESET) {
							obj = (String) msg.obj;
							Toast.makeText(HitFitApplication.getInstance(), "mail not exists. ", Toast.LENGTH_LONG).show();
						}
					}
					//邮箱已存在：注册时提示，重设密码时发送验证码
					else if (arg1 == 1) {
						Log.d("dev0228", "arg1 = 1");
						if (mode == FROM_LOGIN_TO_REGISTER) {
							obj = (String) msg.obj;
							Toast.makeText(HitFitApplication.getInstance(), "mail " + obj, Toast.LENGTH_LONG).show();
						} else if (mode == FROM_LOGIN_TO_RESET || mode == FROM_BIND_TO_RESET) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									ApiClient.getInstance().sendVerify(email, ResultHandler.this, VERIFY_MSG_WHAT);
								}
							}).start();
						}

					} else {
						Log.d("dev0228", "case: CHECK_EMAIL arg1=" + arg1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Copies each field present in the userinfo JSON into both the session and a UserInfo, which
	 * is the stored current user or a default profile. It then saves that user under the
	 * database's current user id. Absent keys leave the earlier values in place. Non-numeric
	 * Gender, Height, Weight, Max_heart or Exercise_type values throw number-format exceptions
	 * that reach the caller's catch.
	 */
	private static void applyUserInfo(JSONObject obj) throws JSONException {
		HitFitApplication application = HitFitApplication.getInstance();
		UserSession session = application.getSession();
		HealthDbManager manager = HealthDbManager.getInstance();
		UserInfo newUser=manager.loadCurrentUser();
		if(newUser==null)
			newUser = LoginManager.createDefaultProfile();
		if (obj.has("Login_token")) {
			session.setLoginToken(obj.get("Login_token").toString());
		}
		if (obj.has("First_name")) {
			newUser.setFirstName(obj.get("First_name").toString());
		}
		if (obj.has("Last_name")) {
			newUser.setLastName(obj.get("Last_name").toString());
		}
		if (obj.has("Head_url")) {
			session.setUrl(obj.get("Head_url").toString());
			newUser.setIconUrl(obj.get("Head_url").toString());
		}
		if (obj.has("Gender")) {
			session.setSex(obj.get("Gender").toString());
			// Gender "1" maps to true; any other integer maps to false.
			newUser.setGender(Integer.parseInt(obj.get("Gender").toString())==1);
			Log.d("dev0126loginx", "login from server sex=" + obj.get("Gender").toString());
		}
		if (obj.has("Birth")) {
			Log.d("dev0126loginx", "login from server birth=" + obj.get("Birth").toString());
			session.setBirth(obj.get("Birth").toString());
			String birth = obj.get("Birth").toString();
			String[] tempBirth = new String[3];
			// Accepts "1990-05-17" by splitting on '-' or "19900517" by fixed substrings 0-4, 4-6,
			// 6-8. Either way the result is year 1990, month 05, day 17.
			if (birth.contains("-"))
				tempBirth = birth.split("-");
			else if (!birth.contains("-"))
				tempBirth = new String[] { birth.substring(0, 4), birth.substring(4, 6), birth.substring(6, 8) };
			// The deprecated Date constructor takes year minus 1900 and a zero-based month, so
			// 1990, 5, 17 becomes Date(90, 4, 17), which is 17 May 1990 at local midnight.
			Date date =new Date(Integer.parseInt(tempBirth[0])-1900, Integer.parseInt(tempBirth[1])-1, Integer.parseInt(tempBirth[2]));
			newUser.setBirthday(date);
		}
		if (obj.has("Height")) {
			session.setHeight(obj.get("Height").toString());
			newUser.setHeight(Float.parseFloat(obj.get("Height").toString()));
		}
		if (obj.has("Weight")) {
			session.setWeight(obj.get("Weight").toString());
			newUser.setWeight(Float.parseFloat(obj.get("Weight").toString()));
		}
		if (obj.has("Max_heart")) {
			session.setHeartrate(obj.get("Max_heart").toString());
			newUser.setMax_heart(Integer.parseInt(obj.get("Max_heart").toString()));
		}
		if (obj.has("Exercise_type")) {
			session.setExercie_type(Integer.parseInt(obj.get("Exercise_type").toString()));
			newUser.setExerciseType(Integer.parseInt(obj.get("Exercise_type").toString()));
		}
		obj.has("Phone");
		obj.has("OS");
		obj.has("App_name");
		obj.has("App_ver");
		// The last name is made non-null before saving, as in the register branch.
		if(newUser.getLastName()==null)
			newUser.setLastName("");
		application.setSession(session);
		// The user id comes from the database's current user id, not from the JSON.
		newUser.setUserId(manager.getCurrentUserId());
		manager.saveUser(newUser);
		Log.d("dev0322account", "register or reset handle user info\t"+newUser.toString());
		Log.d("dev0126login", "login to session sex=" + application.getSession().getSex());
		Log.d("dev0126login", "login to db isMale=" + newUser.getGender());
	}
}
