/*
 * Shows and edits the current user's profile: nickname, gender, birthday, height, weight and
 * portrait. It reads the profile from HealthDbManager into the userInfo field on create and on
 * resume. Dialogs are given this activity as their listener, and the refreshUserInfo and
 * refreshUserPortrait overrides take their results. refreshUserInfo updates the field, the shared
 * UserSession and the views, then saves to the database, syncs the band when connected, pushes to
 * the server on a worker thread and posts an EventBus event. A portrait change runs a permission
 * check, then gallery or camera, then a crop with request code 162, and that crop result is stored
 * in onActivityResult.
 */
package com.dorlebex.hitfitpro.main.sidepage.userpersonalcenter.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.EventFactory;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.dialog.BirthdayDialog;
import com.dorlebex.hitfitpro.common.widget.dialog2.NumberPickerDialog;
import com.dorlebex.hitfitpro.common.widget.profile.BirthdayListener;
import com.dorlebex.hitfitpro.common.widget.profile.NicknameDialog;
import com.dorlebex.hitfitpro.common.widget.profile.PortraitDialog;
import com.dorlebex.hitfitpro.common.widget.profile.UserInfoField;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.photo.PhotoPicker;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.login.LoginAct;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.main.sidepage.BindCenterAct;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderListener;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderPickerDialog;
import com.dorlebex.hitfitpro.main.sidepage.dialog.UserPortraitEvent;
import com.dorlebex.hitfitpro.startpage.StartPageAct;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps one UserInfo snapshot in userInfo. Every edit path changes that object and then saves it
 * whole, so each path reloads or reuses it and never builds a partial copy.
 */
public class UserInfoActivity extends BaseActivity implements BirthdayListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_userIcon)
    CircleImageView ivUserIcon;
    @BindView(R.id.rlay_userNickname)
    RelativeLayout rlayUserNickname;
    @BindView(R.id.tv_userBirthday)
    NormalTextView tvUserBirthday;
    @BindView(R.id.rlay_userGender)
    RelativeLayout rlayUserGender;
    @BindView(R.id.tv_useGender)
    NormalTextView tvUseGender;
    @BindView(R.id.rlay_userHeight)
    RelativeLayout rlayUserHeight;
    @BindView(R.id.rlay_userWeight)
    RelativeLayout rlayUserWeight;
    @BindView(R.id.btn_login_in_or_out)
    NormalTextView btnLoginInOrOut;
    @BindView(R.id.rlay_userBirthday)
    RelativeLayout rlayUserBirthday;
    @BindView(R.id.tv_userHeight)
    NormalTextView tvUserHeight;
    @BindView(R.id.tv_userWeight)
    NormalTextView tvUserWeight;
    @BindView(R.id.tv_heightUnit)
    NormalTextView tvHeightUnit;
    @BindView(R.id.tv_weightUnit)
    NormalTextView tvWeightUnit;
    @BindView(R.id.tv_userNickName)
    NormalTextView tvUserNickName;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;

    /**
     * Created on first use and then reused; showGenderDialog replaces its listener on every show.
     */
    GenderPickerDialog genderDialog;
    private Uri photoUri;   // the uri from camera
    private Uri cropUri;    // the output uri of crop
    private final int sourceType = 1;
    /**
     * The path is fixed when the activity is constructed, from the external storage root and the
     * current time. Every camera capture in one activity instance writes to this same file.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg");
    /**
     * Target of every crop in this instance. It is read back in the request-code-162 branch, and
     * its absolute path becomes the stored portrait path.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "IMG_" + System.currentTimeMillis() + "_crop" + ".jpg");
    /**
     * Must equal the 0x400 case label in onRequestPermissionsResult, which opens the gallery once
     * access is granted.
     */
    private int readStorageRequestCode = 0x400;
    /**
     * Must equal the 0x401 case label in onRequestPermissionsResult, which opens the camera once
     * every requested permission is granted.
     */
    private int cameraRequestCode = 0x401;
    /**
     * The camera opens only when both of these are granted; any missing one is requested.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Cleared and rebuilt on each camera attempt, so it holds only the permissions still missing
     * at that moment.
     */
    private List<String> deniedPermissions = new ArrayList<>();
    private boolean permissionsGranted = false;
    private UserInfo userInfo = null;
    /**
     * Bound to the main looper so the toast runs on the UI thread, even though checkServerUpdate
     * hands this handler over from a worker thread. It handles only messages with what equal to 1,
     * the value checkServerUpdate passes.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // An arg1 of 0 gives the success toast; any other value is only logged together
                // with msg.obj.
                if (msg.arg1 == 0) {
                    Toast.makeText(HitFitApplication.getInstance(), "update success.", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(Constants.tmpTag, "server user info update msg.arg1=" + msg.arg1 + "\t" + msg.obj);
                }
                // Both outcomes then log the account and session state.
                AccountState account = LoginManager.getInstance().getAccount();
                Log.d(Constants.tmpTag, "server user info update before account state \n" + account.toString());
                UserSession session = HitFitApplication.getInstance().getSession();
                Log.d(Constants.tmpTag, "server user info update before account state\n" + session.toString() + "\n\n");

            }
        }
    };
    /**
     * Both labels are read once in onCreate; onStart, which runs after it, picks between them.
     */
    String signOutText;
    String signInText;
    @BindView(R.id.tv_account_bind)
    TextView tvAccountBind;
    @BindView(R.id.rlay_userAccountManagement)
    RelativeLayout rlayAccountManage;
    @BindView(R.id.llay_user_account)
    LinearLayout llayUserAccount;

    @Override
    protected void onResume() {
        // The profile is reloaded on every return to this screen, so changes saved elsewhere show
        // up here.
        super.onResume();
        loadUserInfo();
        AccountState account = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "user info act before account state \n" + account.toString());
        UserSession session = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "user info act before account state \n" + session.toString() + "\n\n");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ButterKnife.bind(this);
        // The labels must be loaded before onStart reads them; onCreate always runs first.
        signOutText = getResources().getString(R.string.userInfo_signOut);
        signInText = getResources().getString(R.string.userInfo_signIn);
        loadUserInfo();

        // Hides the account views. onStart runs afterwards and makes three of them visible again
        // for account states 3 and 4.
        if (Constants.isV2Api) {
            rlayAccountManage.setVisibility(View.GONE);
            tvAccountBind.setVisibility(View.GONE);
            btnLoginInOrOut.setVisibility(View.GONE);
            llayUserAccount.setVisibility(View.GONE);
        }
        // The literal always starts with itself, so this branch always runs. onStart repeats the
        // same check at its end, after it may have made the button visible.
        if ("com.dorlebex.swissfitpro".startsWith("com.dorlebex.swissfitpro")) {
            btnLoginInOrOut.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces userInfo with a fresh copy from the database. When there is no current user, every
     * view keeps its previous text.
     */
    private void loadUserInfo() {
        tvTitle.setText(getResources().getString(R.string.userInfo_title));
        tvSetup.setText("");
        userInfo = HealthDbManager.getInstance().loadCurrentUser();
        if (userInfo != null) {
            tvUserNickName.setText(userInfo.getLastName());
            // A gender of true shows the male label; false shows the female label.
            tvUseGender.setText(getString(userInfo.getGender() ? R.string.commonPeople_genderM : R.string.commonPeople_genderF));
            Date birthday = userInfo.getBirthday();
            // A null birthday leaves the birthday text as it was.
            if (birthday != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);
                tvUserBirthday.setText(DateUtils.format(Long.valueOf(calendar.getTimeInMillis()), "dd/MM/yyyy"));
            }
            // The converted value is cast to int, which drops the fraction: a converted 175.9
            // shows as 175. Height uses conversion mode 2 and weight uses mode 3.
            tvUserHeight.setText(String.valueOf((int) UnitUtil.convert(userInfo.getHeight(), 2)));
            tvUserWeight.setText(String.valueOf((int) UnitUtil.convert(userInfo.getWeight(), 3)));

            // A unit type of 1 picks in and lbs; any other value picks cm and kg. These labels
            // come from the same UnitUtil setting as the numbers above.
            tvHeightUnit.setText(getString(UnitUtil.getUnitType(this) == 1 ? R.string.commonUnit_in : R.string.commonUnit_cm));
            tvWeightUnit.setText(getString(UnitUtil.getUnitType(this) == 1 ? R.string.commonUnit_lbs : R.string.commonUnit_kg));
            // Does nothing when the path is empty or the bitmap cannot be loaded.
            loadIconFromUrl(userInfo.getIconUrl());
        }
    }

    @Override
    protected void onStart() {
        // Runs after onCreate and again each time the activity returns to the foreground, so the
        // labels and visibility follow the latest account state.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {// EventBus.getDefault()返回一个EventBus实例，register()将订阅者和订阅方法进行注册
            EventBus.getDefault().register(this);
        }
        // Only state 4 gets the sign-out label; every other state gets sign-in.
        AccountState account = LoginManager.getInstance().getAccount();
        if (account.getAccountState() == 4) {
            btnLoginInOrOut.setText(signOutText);
        } else {
            btnLoginInOrOut.setText(signInText);
        }
        // States 3 and 4 show the account rows and the button, undoing the GONE that onCreate sets
        // in the V2 case.
        if (account.getAccountState() == 3 || account.getAccountState() == 4) {
            rlayAccountManage.setVisibility(View.VISIBLE);
            btnLoginInOrOut.setVisibility(View.VISIBLE);
            llayUserAccount.setVisibility(View.VISIBLE);
        }
        if ("com.dorlebex.swissfitpro".startsWith("com.dorlebex.swissfitpro")) {
            btnLoginInOrOut.setVisibility(View.GONE);
        }
    }

    /**
     * Empty paths are skipped before any decoding. A failed decode returns null and leaves the
     * current icon in place.
     */
    private void loadIconFromUrl(String imgPath) {
        if (!StringUtils.isEmpty(imgPath)) {
            Bitmap bitmap = PhotoPicker.loadBitmap(imgPath, this);
            if (bitmap != null) {
                showIcon(bitmap);
            }
        }
    }

    /**
     * Does nothing when no user is loaded. The band sync runs only when isConnected() is true at
     * save time.
     */
    private void saveUserInfo() {
        if (userInfo != null) {
            Log.d("yht0322account", "user info act\t" + userInfo.toString());
            HealthDbManager.getInstance().saveUser(userInfo);
            if (WearableBleManager.getInstance().isConnected()) {
                DeviceSyncManager.getInstance().syncUserProfile();
            }
        }
    }

    /**
     * One handler serves every bound view and switches on the view id. The session, account and
     * unit preference are read before the switch, even for branches that don't use them.
     */
    @OnClick({R.id.iv_back, R.id.rlay_userNickname, R.id.rlay_userGender, R.id.rlay_userBirthday,
            R.id.rlay_userHeight, R.id.rlay_userWeight, R.id.btn_login_in_or_out, R.id.iv_userIcon,
            R.id.rlay_userAccountManagement})
    public void onViewClicked(View view) {
        UserSession session = HitFitApplication.getInstance().getSession();
        AccountState account = LoginManager.getInstance().getAccount();
        // Defaults to false. When true, the branches below use the imperial picker check and the
        // imperial bounds.
        boolean setUnit = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
        NicknameDialog nicknameDialog;
        NumberPickerDialog numberPickerDialog;
        double doubleValueH;
        double doubleValueW;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_userNickname:
                nicknameDialog = new NicknameDialog(this, R.style.Dialog, this);
                // Pre-fills an empty string when no user is loaded.
                nicknameDialog.setNickname(userInfo == null ? "" : userInfo.getLastName());
                nicknameDialog.show();
                break;
            case R.id.rlay_userGender:
                showGenderDialog();
                break;
            case R.id.rlay_userBirthday:
                // Birthday, height and weight open their dialogs only when a user is loaded;
                // otherwise the click is ignored.
                if (userInfo == null) {
                    break;
                }
                BirthdayDialog birthdayDialog = new BirthdayDialog(this, R.style.Dialog, this);
                birthdayDialog.setDate(userInfo.getBirthday());
                birthdayDialog.show();
                break;
            case R.id.rlay_userHeight:
                if (userInfo == null) {
                    break;
                }
                numberPickerDialog = new NumberPickerDialog(this, R.style.Dialog, this, 0);
                if (setUnit) {
                    // These getter checks only write log lines; they do not change the dialog.
                    if (numberPickerDialog.getImperialHeightPicker() != null) {
                        Log.d("yht0402", "height im");
                    }
                } else {
                    if (numberPickerDialog.getMetricHeightPicker() != null) {
                        Log.d("yht0402", "height me");
                    }
                }
                // This raw value is replaced by the clamped value passed to the second setValue
                // below.
                numberPickerDialog.setValue(userInfo.getHeight());
                // 加载上一次的数据，做一个限制
                float defaultHeight = userInfo.getHeight();
                // The imperial bounds go through Float.intValue, so they become 114 and 251, while
                // the tests still compare against 114.3 and 251.46. For example, 100 gives 114,
                // 114.2 gives 114 and 260 gives 251. In metric, 100 gives 120 and 260 gives 249.
                if (setUnit) {
                    doubleValueH = defaultHeight;
                    if (doubleValueH < 114.3) {
                        defaultHeight = new Float(114.3).intValue();
                    } else if (doubleValueH > 251.46) {
                        defaultHeight = new Float(251.46).intValue();
                    }
                } else {
                    if (defaultHeight < 120.0F) {
                        defaultHeight = 120.0F;
                    } else if (defaultHeight > 249.0F) {
                        defaultHeight = 249.0F;
                    }
                }
                numberPickerDialog.setValue(defaultHeight);
                numberPickerDialog.show();
                break;
            case R.id.rlay_userWeight:
                if (userInfo == null) {
                    break;
                }
                numberPickerDialog = new NumberPickerDialog(this, R.style.Dialog, this, 1);
                if (setUnit) {
                    if (numberPickerDialog.getImperialWeightPicker() != null) {
                        Log.d("yht0402", "weight im");
                    }
                } else {
                    if (numberPickerDialog.getMetricWeightPicker() != null) {
                        Log.d("yht0402", "weight me");
                    }
                }
                numberPickerDialog.setValue(userInfo.getWeight());
                // clamp the previous value to the picker's range
                float defaultWeight = userInfo.getWeight();
                // The imperial bounds likewise become 20 and 198, while the tests compare against
                // 20.394 and 198.9548. For example, 10 gives 20 and 250 gives 198. In metric, the
                // clamp keeps the value between 20 and 199.
                if (setUnit) {
                    doubleValueW = defaultWeight;
                    if (doubleValueW < 20.394) {
                        defaultWeight = new Float(20.394).intValue();
                    } else if (doubleValueW > 198.9548) {
                        defaultWeight = new Float(198.9548).intValue();
                    }
                } else {
                    if (defaultWeight < 20.0F) {
                        defaultWeight = 20.0F;
                    } else if (defaultWeight > 199.0F) {
                        defaultWeight = 199.0F;
                    }
                }
                numberPickerDialog.setValue(defaultWeight);
                numberPickerDialog.show();
                break;
            case R.id.rlay_userAccountManagement:
                session.getLoginType();
                // Only account state 4 opens BindCenterAct; every other state gets the login
                // toast.
                if (account.getAccountState() == 4) {
                    Intent bindIntent = new Intent(this, BindCenterAct.class);
                    startActivity(bindIntent);
                } else {
                    Toast.makeText(this, "Please login first.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_login_in_or_out:
                Intent startIntent = new Intent(this, StartPageAct.class);
                Intent loginIntent = new Intent(this, LoginAct.class);

                // The current user id is cleared and every activity is closed before LoginAct
                // starts, so LoginAct is left as the only screen.
                PreferenceUtils.putString(HitFitApplication.getInstance(), Constants.currentUserId, "");
                BaseActivity.clearAllAct();

                startActivity(loginIntent);
                break;
            case R.id.iv_userIcon:
                // The portrait dialog gets this activity as its listener; the chosen source
                // arrives as the type argument of refreshUserPortrait.
                PortraitDialog photoPickerDialog = new PortraitDialog(this, R.style.Dialog, this);
                photoPickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Writes gender through its own listener, not through refreshUserInfo. This path updates
     * LoginManager's account and the database row, but does not change UserSession, run the server
     * push or post the event.
     */
    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new GenderPickerDialog(this, R.style.Dialog, getResources().getString(R.string.commonPeople_genderM),
                    getResources().getString(R.string.commonPeople_genderF));
        }
        // A new listener is installed on each call, replacing the one from the previous show.
        genderDialog.setListener(new GenderListener() {
            @Override
            public void onSelected(boolean isMan) {
                LoginManager loginManager = LoginManager.getInstance();
                AccountState account = loginManager.getAccount();
                // The account stores gender as a code: 1 for male and 0 for female.
                account.setGenderCode(isMan ? 1 : 0);
                loginManager.saveAccount();

                // A fresh copy is loaded from the database into the activity's own userInfo
                // field, so later edits keep the new gender.
                userInfo = HealthDbManager.getInstance().loadCurrentUser();
                // With no current user, only the account and the label change.
                if (userInfo != null) {
                    userInfo.setGender(isMan);
                    HealthDbManager.getInstance().saveUser(userInfo);
                }
                tvUseGender.setText(isMan ? UserInfoActivity.this.getResources().getString(R.string.commonPeople_genderM) : UserInfoActivity.this.getResources()
                        .getString(R.string.commonPeople_genderF));
            }
        });
        genderDialog.show();
    }

    @Override
    public void refreshUserInfo(UserInfoField field, Object content) {
        UserSession session = HitFitApplication.getInstance().getSession();
        switch (field) {
            case USERNAME:
                String nickName = ((String) content);
                session.setNick_name(nickName);
                userInfo = HealthDbManager.getInstance().loadCurrentUser();
                // With no current user, the label shows the placeholder string, yet the session
                // still receives the new name.
                tvUserNickName.setText(userInfo == null ? getString(R.string.userInfo_NickName) : nickName);
                if (userInfo != null) {
                    userInfo.setLastName(nickName);
                }
                break;
            case GENDER:
                boolean gender = ((boolean) content);
                userInfo.setGender(gender);
                tvUseGender.setText(getString(gender ? R.string.commonPeople_genderM : R.string.commonPeople_genderF));
                // The session stores sex as the string "1" for male and "0" for female.
                session.setSex(gender ? "1" : "0");
                break;
            case BIRTHDAY:
                Date date = ((Date) content);
                userInfo.setBirthday(date);
                tvUserBirthday.setText(DateUtils.format(Long.valueOf(date.getTime()), "dd/MM/yyyy"));
                // The deprecated Date getters count years from 1900 and months from 0. For 15
                // March 1990, getYear returns 90 and getMonth returns 2, giving 1990, 3 and 15,
                // which are joined as "1990" + pad(3) + pad(15).
                int year = date.getYear() + 1900;
                int month = date.getMonth() + 1;
                int day = date.getDate();
                session.setBirth(year + DateUtils.pad(month) + DateUtils.pad(day));
                break;
            case HEIGHT:
                float height = ((float) content);
                // The raw picker value is stored as given; only the displayed number is converted
                // (mode 2) and cut to an int.
                userInfo.setHeight(height);
                tvUserHeight.setText(String.valueOf((int) UnitUtil.convert(height, 2)));
                tvHeightUnit.setText(getString(UnitUtil.getUnitType(this) == 1 ? R.string.commonUnit_in : R.string.commonUnit_cm));
                break;
            case WEIGHT:
                float weight = ((float) content);
                userInfo.setWeight(weight);
                tvUserWeight.setText(String.valueOf((int) UnitUtil.convert(weight, 3)));
                tvWeightUnit.setText(getString(UnitUtil.getUnitType(this) == 1 ? R.string.commonUnit_lbs : R.string.commonUnit_kg));
                break;
            default:
                break;
        }
        // Order matters here. The session is stored first, then the local save and band sync, then
        // the server push on its own thread, and last the event. This activity is itself
        // registered, so onUserInfoUpdate also receives that event.
        HitFitApplication.getInstance().setSession(session);

        saveUserInfo();
        checkServerUpdate();
        EventBus.getDefault().post(EventFactory.create("user info update"));

    }

    @Override
    public void refreshUserPortrait(int type) {
        switch (type) {
            case PortraitDialog.FROM_GALLERY: // the icon from gallery
                // Without read access, the branch requests it and stops. The 0x400 case in
                // onRequestPermissionsResult then opens the gallery.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequestCode);
                    break;
                }
                PhotoPicker.openGallery(this, PortraitDialog.FROM_GALLERY);
                break;
            case PortraitDialog.FROM_CAMERA:  // the icon from camera
                // Collects every permission from the array that is not yet granted and requests
                // only those, under request code 0x401.
                deniedPermissions.clear();
                for (int i = 0; i < permissions.length; i++) {
                    int result = ContextCompat.checkSelfPermission(this, permissions[i]);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (!deniedPermissions.isEmpty()) {
                    String[] req = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    ActivityCompat.requestPermissions(this, req, cameraRequestCode);
                    break;
                }
                if (hasSdcard()) {
                    photoUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= 24) {
                        photoUri = FileProvider.getUriForFile(UserInfoActivity.this, getPackageName() + ".fileprovider", photoFile);
                    }
                    PhotoPicker.openCamera(this, photoUri, PortraitDialog.FROM_CAMERA);
                } else {
                    Toast.makeText(this, getString(R.string.userInfo_noSdCare), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Runs right away, before any picture is chosen, so it saves userInfo as it stands. The
        // new portrait is saved later, in the 162 branch.
        saveUserInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x400:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PhotoPicker.openGallery(this, PortraitDialog.FROM_GALLERY);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.commonPermission_deny), Toast.LENGTH_SHORT).show();
                }
                break;
            case 0x401:
                // Starts true only when results exist, then ANDs in every grant. For example,
                // GRANTED followed by DENIED gives false.
                permissionsGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    permissionsGranted = permissionsGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionsGranted) {
                    // Repeats the camera launch from refreshUserPortrait, now that the permissions
                    // are granted.
                    if (hasSdcard()) {
                        photoUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= 24) {
                            photoUri = FileProvider.getUriForFile(UserInfoActivity.this, getPackageName() + ".fileprovider", photoFile);
                        }
                        PhotoPicker.openCamera(this, photoUri, PortraitDialog.FROM_CAMERA);
                    } else {
                        Toast.makeText(this, getString(R.string.userInfo_noSdCare), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.commonPermission_deny), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the icon stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PortraitDialog.FROM_GALLERY: // picked from gallery
                    // The picked Uri is turned into a file path by PhotoPicker.getPath and parsed
                    // back. Any exception, such as a null data Intent, is printed, and nothing is
                    // cropped.
                    try {
                        if (hasSdcard()) {
                            cropUri = Uri.fromFile(cropFile);
                            Uri tempUri = data.getData();
                            String selectedImagePath = PhotoPicker.getPath(this, tempUri);
                            tempUri = Uri.parse(selectedImagePath);
                            // On API 24 and later, the path is wrapped in a FileProvider Uri with
                            // a fixed authority string, unlike the camera path, which builds its
                            // authority from the package name. Both crop calls use request code
                            // 162, which the branch below handles.
                            if (Build.VERSION.SDK_INT >= 24) {
                                PhotoPicker.crop(this, FileProvider.getUriForFile(UserInfoActivity.this,
                                        "com.dorlebex.swissfitpro.fileprovider", new File(tempUri.getPath())),
                                        cropUri, 1.0, 1.0, 480, 480, 162);
                            } else {
                                PhotoPicker.crop(this, tempUri, cropUri, 1.0, 1.0, 480, 480, 162);
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.userInfo_noSdCare), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PortraitDialog.FROM_CAMERA: // taken with camera
                    cropUri = Uri.fromFile(cropFile);
                    // Crops from photoUri, which was set just before the camera opened in this
                    // same activity instance.
                    PhotoPicker.crop(this, photoUri, cropUri, 1.0, 1.0, 480, 480, 162);
                    break;
                case 162: // cropped result
                    // Reads the crop output back from cropFile; if the bitmap cannot be loaded,
                    // the old icon stays.
                    Bitmap portraitBitmap = PhotoPicker.loadBitmap(cropFile.getAbsolutePath(), this);
                    if (portraitBitmap != null) {
                        showIcon(portraitBitmap);
                    }
                    UserSession session = HitFitApplication.getInstance().getSession();
                    try {
                        // The new path is set in the session and the UserPortraitEvent is posted
                        // before userInfo is touched. If userInfo is null, the exception is caught
                        // after those two steps have already happened.
                        session.setUserPortraitUri(cropFile.getAbsolutePath());
                        HitFitApplication.getInstance().setSession(session);
                        EventBus.getDefault().post(new UserPortraitEvent(session.getUserPortraitUri()));

                        userInfo.setIconUrl(session.getUserPortraitUri());
                        saveUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The standard media scanner broadcast, so the cropped file gets indexed.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(cropUri);
                    sendBroadcast(intent);
                default:
                    break;
            }
        }
    }

    private void showIcon(Bitmap portraitBitmap) {
        // Logs the session URL before showing the bitmap.
        Log.d("yht0126", HitFitApplication.getInstance().getSession().getUrl());
        ivUserIcon.setImageBitmap(portraitBitmap);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or missing storage returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Starts a new thread on every call. The push is skipped when the database's current user id
     * equals Constants.tempUserId. The outcome reaches updateHandler with what set to 1.
     */
    private void checkServerUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Constants.tempUserId.equals(HealthDbManager.getInstance().getCurrentUserId())) {
                    ApiClient.getInstance().updateUserInfo(updateHandler, 1);
                }
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 将onUserInfoUpdate方法绑定到了MainThread主线程
    public void onUserInfoUpdate(EventFactory event) {
        UserSession session = HitFitApplication.getInstance().getSession();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);  // 解除订阅
        }
        super.onDestroy();
    }
}
