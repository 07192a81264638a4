/*
 * Keeps the current account in a singleton, saves it to preferences, and routes the app to the
 * login, first-use or main screen. The account field stays null until restoreAccount,
 * createGuestAccount or setAccount fills it, and routeByAccountState and loginWithThirdParty read
 * it without a null check. A third-party login puts the token on the account and calls ApiClient
 * on a worker thread. The reply reaches the handler on the main looper. A successful reply goes
 * through parseLoginResult and applyUserInfo, which copy the server fields into the account, the
 * UserSession and the stored UserInfo before MainActivity starts.
 */
package com.dorlebex.hitfitpro.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.EventFactory;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.guidesettings.FirstUseActivity;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.login.model.LoginUserInfo;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.dorlebex.hitfitpro.main.sidepage.BindCenterAct;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginManager {

    /**
     * loginWithThirdParty copies this into the account and uses it to pick the token slot: 1
     * Google, 2 Facebook, 4 Instagram. Any other value only sets the generic third token.
     */
    private int                      loginType;           // 本次1-google, 2-facebook/登陆源
    /**
     * parseLoginResult overwrites this from the Login_token field of a successful reply.
     */
    private String                   loginToken;          // 登陆/绑定token 返回
    /**
     * A null value is sent as an empty string by loginWithThirdParty.
     */
    private String                   thirdToken;          // 本次登陆 绑定用的token
    /**
     * parseLoginResult clears this as soon as it starts handling a success reply.
     */
    private boolean                  loginInProgress;     // 是否在登陆状态
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LoginManager      instance;            // 单例
    /**
     * Callers that change the object returned by getAccount must call setAccount or saveAccount to
     * write the change to preferences.
     */
    public  AccountState	         account;             // 当前用户账号信息

    /**
     * Working copy of the stored user; parseLoginResult loads it from HealthDbManager and saves it
     * back.
     */
    UserInfo profile;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
    }

    public AccountState getAccount() {
        return account;
    }

    /**
     * Replaces the account and saves it to preferences at once.
     */
    public void setAccount(AccountState account) {
        this.account = account;
        saveAccount();
    }

    public void setLoginInProgress(boolean progress) {
        this.loginInProgress = progress;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginToken() {
        return (loginToken);
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getThirdToken() {
        return (thirdToken);
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    /**
     * Loads the account from preferences, or builds and saves a default one. Call this before any
     * code that reads getAccount().
     */
    public void restoreAccount() {
        loadAccount();
    }

    /**
     * 校验用户登录状态，进行路由跳转
     */
    public void routeByAccountState() {
        // The account is read before the API mode is checked, so it must be loaded even on the V2
        // path, which ignores its state.
        int accountState = getAccount().getAccountState();


        Log.d("yht0322account", "route state = " + accountState);
        // With the V2 API only the database matters: if it holds any user the app opens
        // MainActivity, otherwise first-use setup.
        if (Constants.isV2Api) {

            Log.d("yht0322account", "login excluded\t" + HealthDbManager.getInstance().hasUser());

            if (HealthDbManager.getInstance().hasUser()) {
                launchActivity(MainActivity.class);
            } else {
                launchActivity(FirstUseActivity.class);
            }

        } else {

            // 根据用户的账户状态跳转界面
            Log.d("yht0322account", "login included\t" + HealthDbManager.getInstance().hasUser());
            // Without the V2 API, the login screen opens first in three cases, before the account
            // state is checked: no stored user, a null user id, or a placeholder id (the temporary
            // id or "default").
            UserInfo userInfo = HealthDbManager.getInstance().loadCurrentUser();

            if (userInfo == null) {
                launchActivity(LoginAct.class);
            } else if (userInfo.getUserId() == null) {
                launchActivity(LoginAct.class);
            }
            else if (userInfo.getUserId().equals(Constants.tempUserId) || userInfo.getUserId().equals("default")) {
                launchActivity(LoginAct.class);
            }
            else {
                // With a real user id, state 0 goes to login, states 1 and 3 to first-use setup,
                // and states 2 and 4 to the main screen. Any other state only logs and opens
                // nothing. For example, state 4 with a stored email as the id opens MainActivity.
                switch (accountState) {
                    case 0:
                        launchActivity(LoginAct.class);
                        Log.d("yht0322account", "004 user id = \t" + userInfo.getUserId());
                        break;
                    case 1:
                    case 3:
                        launchActivity(FirstUseActivity.class);
                        Log.d("yht0322account", "005 user id = \t" + userInfo.getUserId());
                        break;
                    case 2:
                    case 4:
                        launchActivity(MainActivity.class);
                        Log.d("yht0322account", "006 user id = \t" + userInfo.getUserId());
                        break;

                    default:
                        Log.d("yht0322account", "007 user id = \t" + userInfo.getUserId());
                        break;

                }
            }

        }
    }

    /**
     * 第三方绑定账号界面，直接登录或绑定账号
     *
     */
    public void loginWithThirdParty() {
        Log.d("yht0302", "direct3rdLoginOrBind !!!!!!!!!!!!!!!!!");
        // A null third token becomes an empty string, so neither the account nor the API call
        // receives null.
        String token = "";
        if (getThirdToken() != null) {
            token = getThirdToken();
        }
        // The worker thread below captures this local copy, so a setLoginType call after this
        // point doesn't change the type that is sent.
        int loginType = getLoginType();

        // 记录当前登录类型
        LoginManager manager = LoginManager.getInstance();
        AccountState account = manager.getAccount();
        account.setLoginType(loginType);
        account.setThirdToken(token);
        // The token goes into the slot for the matching provider. Types other than 1, 2 and 4
        // leave every provider slot as it was.
        switch (loginType) {
            case 1:
                account.setGoogleToken(token);
                break;
            case 2:
                account.setFacebookToken(token);
                break;
            case 4:
                account.setInstagramToken(token);
                break;
        }
        // The account is saved before the request starts, so the stored copy already holds the
        // provider and token while the reply is pending.
        manager.setAccount(account);
        Log.d("yht0302", getInstance().getAccount().toString());
        final String tokenCopy = token;
        // The network call runs off the main thread. ApiClient sends its reply to handler with
        // what 6, and the main looper handles it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("yht0302", "loginType"+loginType);
                Log.d("yht0302", "thirdToken=<hidden>");
                Log.d("yht0302", "");
                // API 第三方登录，结果由handler的what==6分支处理
                ApiClient.getInstance().login("", "", loginType, tokenCopy, LoginManager.this.handler, 6);
            }
        }).start();
    }

    /**
     * 静默登录
     *
     */
    public void createGuestAccount() {
        // Replaces any current account with a new one in state 1 under the temporary user id, then
        // saves it. On the non-V2 path that id still routes to the login screen.
        this.account = new AccountState();
        this.account.setAccountState(1);
        this.account.setUserId(Constants.tempUserId);
        saveAccount();
    }

    /**
     * 跳转到指定Activity
     * @param mainActivity 目标Activity
     */
    public void launchActivity(Class mainActivity) {

        // An application context is used here, not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start the activity.
        Context context = HitFitApplication.getInstance();
        Intent intent = new Intent(context, mainActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 恢复用户登录状态
     *
     */
    private void loadAccount() {
        // If nothing usable comes back, the default depends on the API mode. V2 starts in state 1
        // with the temporary user id; otherwise the state is 0, which routes to the login screen.
        account = (AccountState) PreferenceUtils.readObject(HitFitApplication.getInstance(), Constants.currentAccount);
        if (account != null) {
            Log.d("app_account", account.toString());
        } else {
            Log.d("app_account", "account == null");
            account = new AccountState();
            if (Constants.isV2Api) {
                account.setAccountState(1);
                account.setUserId(Constants.tempUserId);
            } else {
                account.setAccountState(0);
            }

            // Saved at once so the next load finds this default and doesn't build it again.
            saveAccount();
        }
    }

    /**
     * save account info
     *
     */
    public void saveAccount() {
        // Writes the whole account object under the current-account key. account must not be null
        // here.
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentAccount, account);

        UserInfo userInfo = new UserInfo();

        userInfo.setUserId(account.getUserId());
        userInfo.setEmail(account.getUserId());
        userInfo.setFirstName(account.getFirstName());
        userInfo.setExerciseType(account.getExerciseType());
        userInfo.setLastName(account.getLastName());
        userInfo.setMax_heart(account.getMaxHeart());
        userInfo.setWeight(account.getWeight());
        userInfo.setHeight(account.getHeight());
        try {
            // Birth is parsed only when it contains '-', in year-month-day order. For "1990-05-17"
            // the Date gets year 1990-1900=90, month 5-1=4 and day 17. A missing or non-numeric
            // part throws, the catch logs it, and the birthday stays unset.
            if (StringUtils.isNotEmpty(account.getBirth()) && account.getBirth().contains("-")) {
                String[] birth = account.getBirth().split("-");
                Date date = new Date();
                date.setYear(Integer.parseInt(birth[0]) - 1900);
                date.setMonth(Integer.parseInt(birth[1]) - 1);
                date.setDate(Integer.parseInt(birth[2]));
                Log.d("yht_0315", date.toString());
                userInfo.setBirthday(date);
            }
        }catch (Exception e){
            Log.d("yht_0315", e.toString());
        }
        // Gender code 1 maps to true; any other code, including 0, maps to false.
        userInfo.setGender(account.getGenderCode() == 1 ? true : false);
        userInfo.setIconUrl(account.getHeadUrl());
    }

    /**
     * Bound to the main looper so replies posted from the ApiClient worker thread can show toasts
     * and start activities. msg.what selects the request type and msg.arg1 carries its outcome.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 6: // 第三方登录结果
                        // On arg1 0 the reply is parsed and the main screen opens. On 3 the bind
                        // screen opens. On 4 the error text in obj is shown, then the bind screen
                        // opens. Other codes do nothing.
                        if (msg.arg1 == 0) {
                            parseLoginResult(msg);
                            Intent intent = new Intent(HitFitApplication.getInstance(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HitFitApplication.getInstance().startActivity(intent);
                            Log.d("yht0302", "");

                        } else if (msg.arg1 == 3) {
                            Intent intent = new Intent(HitFitApplication.getInstance(), BindNewAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HitFitApplication.getInstance().startActivity(intent);

                        } else if (msg.arg1 == 4) {
                            String error = (String) msg.obj;
                            Toast.makeText(HitFitApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HitFitApplication.getInstance(), BindNewAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HitFitApplication.getInstance().startActivity(intent);
                        }
                        break;
                    case 1: // instagram绑定结果
                        // On success the bind center opens and a toast confirms the bind. On any
                        // other arg1 the stored Instagram token is blanked and saved, so a failed
                        // bind leaves no token behind.
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        if (arg1 == 0) {
                            String obj = (String) msg.obj;
                            // 开启设置界面
                            Intent intent = new Intent(HitFitApplication.getInstance(), BindCenterAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HitFitApplication.getInstance().startActivity(intent);
                            // 弹框绑定成功
                            Toast.makeText(HitFitApplication.getInstance(), R.string.bindCenter_instagrambindOk, Toast.LENGTH_SHORT).show();
                            String message = "instagram\targ1=" + arg1 + "\targ2=" + arg2 + "\tobj=" + obj;
                            Log.d("yht0302", message);
                        }else{
                            // 异常 清除缓存
                            LoginManager.getInstance().getAccount().setInstagramToken("");
                            LoginManager.getInstance().saveAccount();
                        }
                        break;
                    case 0: { // 直接登录结果
                        Log.d("yht1106", "LoginAct handleMessage 成功收到3");
                        // Result 0 parses the reply, posts a "user info update" event so listeners
                        // refresh, and opens the main screen. Results 1 and 3 show the text in
                        // obj. Result 2 shows the mismatch string from resources.
                        int result = msg.arg1;
                        Log.d("yht1106", "arg1=" + result + "\targ2=" + msg.arg2);
                        try {
                            if (result == 0) {
                                parseLoginResult(msg);
                                EventBus.getDefault().post(EventFactory.create("user info update"));
                                Intent intent = new Intent(HitFitApplication.getInstance(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                HitFitApplication.getInstance().startActivity(intent);
                                return;
                            }
                            if (result == 1) {
                                Toast.makeText(HitFitApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (result == 2) {
                                Toast.makeText(HitFitApplication.getInstance(),
                                        HitFitApplication.getInstance().getResources().getString(R.string.login_errorMatch),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (result == 3) {
                                Toast.makeText(HitFitApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.d("yht1106", "直接登录异常：" + e.toString());
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as obj of an unexpected type, is printed and the message
                // dropped, so the main thread keeps running.
                ex.printStackTrace();
            }
        }
    };

    public void parseLoginResult(Message msg){
        try {
            Log.d(Constants.tmpTag, "parse login success \n" + msg.obj.toString());
            Log.d("yht0228", "parseLoginSuccessJson");
            UserSession session = HitFitApplication.getInstance().getSession();
            LoginManager manager = LoginManager.getInstance();
            AccountState tmp = manager.getAccount();

            // The flag is cleared before anything can throw. State 3 is set only in memory, and it
            // is saved only if parsing reaches the state-4 step below.
            setLoginInProgress(false); // 封闭登陆状态
            tmp.setAccountState(3);

            JSONObject resObj = null;
            if (msg.obj instanceof  JSONObject) {
                Log.d("yht0228", "instance true");
            }else {
                Log.d("yht0228", "instance false");
            }
            Log.d("yht0228", "parseLoginSuccessJson  ** " + msg.obj);
            // The cast throws if obj is not a JSONObject. The catch at the end then logs it, and
            // the handler still opens the main screen.
            resObj = (JSONObject) msg.obj;

            // With an Email field, the email becomes both the user id and the email of the stored
            // user. If the database holds no user, a default profile is used. The user is saved,
            // then reloaded, so profile holds the stored copy.
            if(resObj.has("Email")) {
                String email = resObj.getString("Email");
                HitFitApplication.getInstance().setSession(session);
                PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, email);

                profile = HealthDbManager.getInstance().loadCurrentUser();
                if (profile != null) {
                    Log.d("yht0322account", "account manager parse before\t" + profile.toString());
                }else {
                    profile = LoginManager.createDefaultProfile();
                }

                profile.setEmail(email);
                profile.setUserId(email);
                HealthDbManager.getInstance().saveUser(profile);
                profile = HealthDbManager.getInstance().loadCurrentUser();

                Log.d("yht0228", "userid mail=" + email);
                tmp.setUserId(email);
            }

            // Without this key the previous token stays on both the field and the account.
            if(resObj.has("Login_token")) {
                loginToken = resObj.getString("Login_token");
                setLoginToken(loginToken);
                Log.d("yht0228", "loginToken=<hidden>");
                tmp.setLoginToken(loginToken);
            }

            // On the non-V2 path, routeByAccountState sends state 4 to the main screen, provided
            // the user id is a real one.
            tmp.setAccountState(4);
            manager.setAccount(tmp);
            manager.saveAccount();
            HealthDbManager.getInstance().saveUser(profile);
            Log.d("yht0322account", "account manager parse \t" + profile.toString());

            // The nested userinfo is applied after the account has been saved. applyUserInfo then
            // saves the account again for several of the fields it copies.
            if(resObj.has("userinfo")) {
                JSONObject jsonUserInfo = resObj.getJSONObject("userinfo");
                applyUserInfo(jsonUserInfo);
            }

            //  解析UserInfo
            parseUserInfo(resObj);

            session = HitFitApplication.getInstance().getSession();
            HitFitApplication.getInstance().setSession(session);

            AccountState account = LoginManager.getInstance().getAccount();
            Log.d(Constants.tmpTag, "parse json  account state \n" + account.toString());

            UserSession mSession = HitFitApplication.getInstance().getSession();
            Log.d(Constants.tmpTag, "parse json  account state \n" + mSession.toString() + "\n\n");

        }catch (Exception e) {
            e.printStackTrace();
            Log.d("yht0228", "parse exception" + e.toString());
        }
    }

    /**
     * 解析profile导入到session和account下
     *
     */
    public void applyUserInfo(JSONObject session) throws Exception{

        // Each key is copied on its own into the session, the stored user (or a default profile
        // when none is stored) and the account. A missing key leaves the existing value.
        UserSession userSession = HitFitApplication.getInstance().getSession();
        UserInfo userInfo = HealthDbManager.getInstance().loadCurrentUser();
        if (userInfo == null) {
            // create an account of new user.
            userInfo = createDefaultProfile();
        }

        if(session.has("Email")) {
            String email = session.get("Email").toString();

            Log.d("yht0228", "email" + email);
            // The account is saved after each of these fields: email, token, names, head URL,
            // gender and birth. Height, weight, max heart and exercise type are set on the account
            // without a save in this method.
            LoginManager.getInstance().getAccount().setUserId(email);
            LoginManager.getInstance().saveAccount();
            userInfo.setUserId(email);
            userInfo.setEmail(email);
        }

        if(session.has("Login_token")) {
            String loginToken = session.get("Login_token").toString();

            Log.d("yht0228", "loginToken=<hidden>");
            LoginManager.getInstance().getAccount().setLoginToken(loginToken);
            LoginManager.getInstance().saveAccount();
        }

        if(session.has("First_name")) {
            String firstName = session.get("First_name").toString();
            Log.d("yht0228", "firstName=" + firstName);
            userInfo.setFirstName(firstName);
            LoginManager.getInstance().getAccount().setFirstName(firstName);
            LoginManager.getInstance().saveAccount();
        }

        if(session.has("Last_name")) {
            String lastName = session.get("Last_name").toString();
            Log.d("yht0228", "lastName=" + lastName);
            userInfo.setLastName(lastName);
            LoginManager.getInstance().getAccount().setLastName(lastName);
            LoginManager.getInstance().saveAccount();
        }

        if(session.has("Head_url")) {
            String headUrl = session.get("Head_url").toString();
            Log.d("yht0228", "headUrl=" + headUrl);
            userInfo.setIconUrl(session.get("Head_url").toString());
            LoginManager.getInstance().getAccount().setHeadUrl(headUrl);
            LoginManager.getInstance().saveAccount();
        }

        if(session.has("Gender")) {
            String gender = session.get("Gender").toString();
            Log.d("yht0227account", "gender=" + gender);
            userSession.setSex(gender);
            // Gender must be an integer string: 1 gives true, any other number false. A non-number
            // throws out of this method.
            userInfo.setGender(Integer.parseInt(session.get("Gender").toString()) == 1 ? true : false);
            Log.d("yht0228", "genderCode=" + session.get("Gender").toString());
            Log.d("yht0126loginx", "login from server sex" + session.get("Gender").toString());

            LoginManager.getInstance().getAccount().setGenderCode(Integer.parseInt(session.get("Gender").toString()));
            LoginManager.getInstance().saveAccount();
        }

        if(session.has("Birth")) {
            Log.d("yht0126loginx", "login from server birth=" + session.get("Birth").toString());
            String birth = session.get("Birth").toString();
            userSession.setBirth(birth);
            Log.d("yht0228", "birth=" + birth);
            LoginManager.getInstance().getAccount().setBirth(birth);
            LoginManager.getInstance().saveAccount();
            String[] date = new String[3];
            // Birth is accepted as yyyymmdd, y/m/d or y-m-d. For "19900517" the substrings give
            // 1990, 05 and 17, and Calendar gets month 5-1=4 because its months start at 0. A
            // compact string shorter than eight characters throws.
            if (!birth.contains("-")) {
                if (!birth.contains("/")) {
                    // 格式化日期
                    date[0] = birth.substring(0, 4);
                    date[1] = birth.substring(4, 6);
                    date[2] = birth.substring(6, 8);
                }else {
                    date = birth.split("/");
                }
            }else {
                // 格式化日期
                date = birth.split("-");
            }
            // Only the date fields are set, so the birthday keeps the current time of day.
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            userInfo.setBirthday(c.getTime());
        }

        // Height and weight must parse as floats, and max heart and exercise type as ints. A bad
        // value throws out of the method, which skips the later fields and the database save.
        if(session.has("Height")){
            userSession.setHeight(session.get("Height").toString());
            userInfo.setHeight(Float.parseFloat(session.get("Height").toString()));
            Log.d("yht0228", "height=" + Float.parseFloat(session.get("Height").toString()));
            LoginManager.getInstance().getAccount().setHeight(Float.parseFloat(session.get("Height").toString()));
        }

        if(session.has("Weight")){
            userSession.setWeight(session.get("Weight").toString());
            userInfo.setWeight(Float.parseFloat(session.get("Weight").toString()));
            Log.d("yht0228", "weight=" + Float.parseFloat(session.get("Weight").toString()));
            LoginManager.getInstance().getAccount().setWeight(Float.parseFloat(session.get("Weight").toString()));
        }

        if(session.has("Max_heart")){
            userInfo.setMax_heart(Integer.parseInt(session.get("Max_heart").toString()));
            Log.d("yht0228", "maxHeart=" + Integer.parseInt(session.get("Max_heart").toString()));
            LoginManager.getInstance().getAccount().setMaxHeart(Integer.parseInt(session.get("Max_heart").toString()));
        }

        if(session.has("Exercise_type")) {
            userSession.setExercie_type(Integer.parseInt(session.get("Exercise_type").toString()));
            userInfo.setExerciseType(Integer.parseInt(session.get("Exercise_type").toString()));
            Log.d("yht0228", "exercise type=" + Integer.parseInt(session.get("Exercise_type").toString()));
            LoginManager.getInstance().getAccount().setExerciseType(Integer.parseInt(session.get("Exercise_type").toString()));
        }

        session.has("Phone");
        session.has("OS");
        session.has("App_name");
        session.has("App_ver");

        // The session fetched at the start has been changed in place, and is now stored back on
        // the application.
        HitFitApplication.getInstance().setSession(userSession);

        // A missing last name is stored as an empty string, not null.
        if(userInfo.getLastName() == null){
            // not set null String.
            userInfo.setLastName("");
        }
        HealthDbManager.getInstance().saveUser(userInfo);
        Log.d("yht0322account", "account manager handle\t" + userInfo.toString());
        Log.d("yht0126login", "login to session sex="+HitFitApplication.getInstance().getSession().getSex());
        Log.d("yht0126login", "login to db isMale="+userInfo.getGender());
    }

    /**
     * 解析返回的userinfo
     */
    private void parseUserInfo(JSONObject resObj) throws Exception{
        // Throws JSONException if the reply lacks userinfo or Email; parseLoginResult's catch
        // handles it.
        LoginUserInfo loginUserInfo = new Gson().fromJson(resObj.getJSONObject("userinfo").toString(), LoginUserInfo.class);
        String email = resObj.getString("Email");

        UserSession session = HitFitApplication.getInstance().getSession();

        HitFitApplication.getInstance().setSession(session);
    }



    /**
     * Fallback profile used when no user is stored: exercise type 3, gender true, birthday 1
     * January 1990 (Calendar month 0, current time of day), weight 70 and height 175. Other fields
     * keep UserInfo's defaults.
     */
    public static UserInfo createDefaultProfile(){
        UserInfo tmp = new UserInfo();

        //  Injected default value here
        tmp.setExerciseType(3);
        tmp.setGender(true);

        Calendar calendar = Calendar.getInstance();
        calendar.set(1990, 0, 1);
        tmp.setBirthday(calendar.getTime());

        tmp.setWeight(70);
        tmp.setHeight(175);

        return tmp;
    }
}
