/*
 * A guide screen where the user types a nickname, picks a gender and chooses a birthday. Each
 * choice is written to the current user record in HealthDbManager (a default profile is created
 * when none exists), to the shared UserSession, and to the intentExtras bundle. Confirming carries
 * that bundle forward to UserHWeightActivity, and both back paths carry it to
 * ExerciseReasonActivity. The birthday goes through BirthdayDialog, which reports the picked date
 * by calling refreshUserInfo on this activity as its BirthdayListener. Touches outside the focused
 * text field hide the soft keyboard.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.dialog.BirthdayDialog;
import com.dorlebex.hitfitpro.common.widget.profile.BirthdayListener;
import com.dorlebex.hitfitpro.common.widget.profile.UserInfoField;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalEditText;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoSettingActivity extends BaseActivity implements BirthdayListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_male)
    ImageView ivMale;
    @BindView(R.id.iv_female)
    ImageView ivFemale;
    @BindView(R.id.tv_intro_person_info_gender_male)
    NormalTextView tvIntroPersonInfoGenderMale;
    @BindView(R.id.tv_intro_person_info_gender_female)
    NormalTextView tvIntroPersonInfoGenderFemale;
    @BindView(R.id.rlay_intro_person_info_gender_male)
    RelativeLayout rlayIntroPersonInfoGenderMale;
    @BindView(R.id.rlay_intro_person_info_gender_female)
    RelativeLayout rlayIntroPersonInfoGenderFemale;
    @BindView(R.id.edt_userName)
    NormalEditText edtUserName;

    @BindView(R.id.rly_confirm)
    RelativeLayout rlyConfirm;

    @BindView(R.id.tv_confirm)
    NormalTextView tvConfirm;

    @BindView(R.id.tv_userBirth)
    NormalTextView tvUserBirth;

    @BindView(R.id.tv_userBirthPicker)
    NormalTextView tvUserBirthPicker;

    @BindView(R.id.rlay_userBirth)
    RelativeLayout rlayUserBirth;

    /**
     * Taken once in the constructor from the application singleton; saveUserName hands the same
     * object back through setSession.
     */
    UserSession session;
    /**
     * Reloaded from the database before each use, so it holds the last saved record rather than a
     * value cached at start.
     */
    UserInfo userInfo;

    /**
     * Carries name, gender (1 male, 0 female) and the birth string in dd/MM/yyyy between guide
     * screens; every method that writes to it first creates it if it is null.
     */
    Bundle intentExtras;

    CommonDialog dialog;
    /**
     * Built on the first birthday tap and reused afterwards.
     */
    BirthdayDialog birthdayDialog;

    /**
     * Runs before onCreate, so the application instance must already hold its session at
     * construction time.
     */
    public UserInfoSettingActivity() {
        session = HitFitApplication.getInstance().getSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        ButterKnife.bind(this);
    }

    /**
     * The extras are read from the intent on the first start only. Missing gender and birth defaults are put back
     * into the bundle, so later screens always receive both keys.
     */
    @Override
    public void onStart() {
        super.onStart();

        // After the first start the bundle is kept, so a later onStart does not re-read the intent
        // and overwrite choices made on this screen.
        if (intentExtras == null) {
            intentExtras = this.getIntent().getExtras();
            StringUtils.prepareExtras(intentExtras);
        }

        // Defaults used when a key is absent: male, and no birth or name until the bundle supplies
        // them.
        boolean isMale = true;
        String birthString = null;
        String userNickname = null;

        if (intentExtras != null) {

            if (intentExtras.containsKey(Constants.bundleName)) {
                userNickname = intentExtras.getString(Constants.bundleName);
            }

            if (intentExtras.containsKey(Constants.bundleGender)) {
                // Any stored value other than 1 counts as female, so 0 selects the female icon.
                isMale = (intentExtras.getInt(Constants.bundleGender) == 1);
            } else {
                intentExtras.putInt(Constants.bundleGender, 1);
            }

            if (intentExtras.containsKey(Constants.bundleBirth)) {
                birthString = intentExtras.getString(Constants.bundleBirth);
            } else {
                intentExtras.putString(Constants.bundleBirth,
                        this.getString(R.string.side_defaultBirth));
                birthString = this.getString(R.string.side_defaultBirth);
            }

        } else {
            // With no extras at all the bundle is filled with the default name, male and the
            // default birth. userNickname stays null on this path, so the name field is not filled
            // from the default name.
            intentExtras = new Bundle();
            intentExtras.putString(Constants.bundleName,
                    this.getString(R.string.commonPeople_name));
            intentExtras.putInt(Constants.bundleGender, 1);
            intentExtras.putString(Constants.bundleBirth,
                    this.getString(R.string.side_defaultBirth));
            isMale = (intentExtras.getInt(Constants.bundleGender) == 1);
            birthString = intentExtras.getString(Constants.bundleBirth);
        }

        if (userNickname != null) edtUserName.setText(userNickname);
        edtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clears the hint on focus so it does not sit behind the text being typed.
                    edtUserName.setHint("");
                }
            }
        });

        userInfo = HealthDbManager.getInstance().loadCurrentUser();

        // Only the selected gender's icon is switched to its pressed image; the other keeps the
        // image from the layout.
        if (isMale) {
            ivMale.setImageDrawable(getResources()
                    .getDrawable(R.drawable.male_btn_pressed));
        } else {
            ivFemale.setImageDrawable(getResources()
                    .getDrawable(R.drawable.female_btn_pressed));
        }
        tvUserBirth.setText(birthString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the current account state and session; nothing on screen changes here.
        AccountState accountState = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "user info setting act before account state \n" +
                accountState.toString());
        UserSession userSession = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "user info setting act before account state \n" +
                userSession.toString()+"\n\n");
    }

    @OnClick({R.id.iv_back, R.id.iv_male, R.id.iv_female, R.id.tv_userBirth,
            R.id.rlay_userBirth, R.id.rly_confirm,
            R.id.rlay_intro_person_info_gender_male, R.id.rlay_intro_person_info_gender_female})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                // Forwards the current bundle so the previous screen keeps the choices, then
                // finishes so this screen is not left on the stack. Unlike system back, the typed
                // name is not saved here.
                intent = new Intent(UserInfoSettingActivity.this, ExerciseReasonActivity.class);
                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.iv_male:
                ivMale.setImageDrawable(getResources()
                        .getDrawable(R.drawable.male_btn_pressed));
                ivFemale.setImageDrawable(getResources()
                        .getDrawable(R.drawable.female_btn_normal));
                // A gender choice updates three places together: the bundle (1), the stored record
                // (gender true) and the session sex ("1"). The female branch mirrors this with 0,
                // false and "0".
                if (intentExtras == null) intentExtras = new Bundle();
                intentExtras.putInt(Constants.bundleGender, 1);

                // With no current user in the database, a default profile is created and then
                // saved, so the gender is never lost.
                UserInfo info = HealthDbManager.getInstance().loadCurrentUser();
                if (info == null) {
                    info = LoginManager.createDefaultProfile();
                }
                info.setGender(true);
                HealthDbManager.getInstance().saveUser(info);
                session.setSex("1");
                Log.d("yht0322account", "guide sex male\t"+info.toString());
                break;
            case R.id.iv_female:
                ivFemale.setImageDrawable(getResources()
                        .getDrawable(R.drawable.female_btn_pressed));
                ivMale.setImageDrawable(getResources()
                        .getDrawable(R.drawable.male_btn_normal));
                if (intentExtras == null) intentExtras = new Bundle();
                intentExtras.putInt(Constants.bundleGender, 0);

                UserInfo userInfo1 = HealthDbManager.getInstance().loadCurrentUser();
                if (userInfo1 == null) {
                    userInfo1 = LoginManager.createDefaultProfile();
                }
                userInfo1.setGender(false);
                HealthDbManager.getInstance().saveUser(userInfo1);
                session.setSex("0");
                Log.d("yht0322account", "guide sex female\t"+userInfo1.toString());
                break;
            case R.id.rly_confirm:

                String userName = edtUserName.getText().toString();
                // An empty name opens a one-button dialog with cancel hidden and outside
                // cancelling off; the user stays on this screen until a name is entered.
                if (StringUtils.isEmpty(userName)) {
                    dialog = new CommonDialog.CommonDialogBuilder(this)
                            .setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height)
                            .setWidth(R.dimen.common_dialog_width).setCancelable(false)
                            .setLayout(R.layout.commondialog)
                            .setText(R.id.tv_tipMessageMain,
                                    getResources().getString(R.string.introID_msgNoNickname))
                            .setText(R.id.tv_confirm, getResources().getString(R.string.commonUI_okUpCase))
                            .setViewVisible(R.id.view_line, false).setViewVisible(R.id.rlay_cancel, false)
                            .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).build();
                    dialog.show();
                } else {
                    // Saved before the intent is built so the forwarded bundle already holds the
                    // typed name.
                    saveUserName();
                    intent = new Intent(UserInfoSettingActivity.this, UserHWeightActivity.class);
                    if (intentExtras != null) {
                        intent.putExtras(intentExtras);
                    }
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_userBirth:
            case R.id.rlay_userBirth:
                showBirthdayPicker();
                break;
            default:
                break;
        }
    }

    private void showBirthdayPicker() {
        if (birthdayDialog == null) {
            birthdayDialog = new BirthdayDialog(this,
                    R.style.Dialog, this);
        }

        try {
            String dataStr;
            // The picker opens on the stored birthday in dd/MM/yyyy. Calendar.MONTH counts from 0,
            // hence the +1. For 5 March 1990: DATE 5 gives "05", MONTH 2 gives "03", and the
            // string is "05/03/1990".
            userInfo = HealthDbManager.getInstance().loadCurrentUser();
            if (userInfo != null && userInfo.getBirthday() != null) {
                Calendar birthdayCalendar = Calendar.getInstance();
                birthdayCalendar.setTime(userInfo.getBirthday());
                dataStr = DateUtils.padTwoDigits(birthdayCalendar.get(Calendar.DATE)) + "/" +
                        DateUtils.padTwoDigits(birthdayCalendar.get(Calendar.MONTH) + 1) + "/" +
                        birthdayCalendar.get(Calendar.YEAR);
            } else {
                dataStr = this.getResources().getString(R.string.side_defaultBirth);
            }
            // A null or blank string falls back to the default birth so the parse below has input.
            if (dataStr == null || dataStr.replace(" ", "").equals("")) {
                dataStr = getString(R.string.side_defaultBirth);
            }
            // If parsing fails, the stack trace is printed and the dialog still opens with
            // whatever date it held before.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dataStr);
            birthdayDialog.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        birthdayDialog.show();
    }

    @Override
    public void refreshUserInfo(UserInfoField field, Object object) {
        switch (field) {
            case BIRTHDAY:
                Date date = (Date) object;
                Log.e("dialog选完后的日期", date + "");

                String str1 = DateUtils.formatDate(date.getTime(), "dd/MM/yyyy");
                if (intentExtras == null) {
                    intentExtras = new Bundle();
                }
                intentExtras.putString(Constants.bundleBirth, str1);
                Log.e("dialog选完后的生日", str1 + "");
                tvUserBirth.setText(DateUtils.formatDate(date.getTime(), "dd/MM/yyyy"));

                Log.e("dialog选完后设置导入生日", DateUtils.formatDate(date.getTime(), "dd/MM/yyyy") + "");
                // As with gender, a missing user is replaced by a default profile before the
                // birthday is set and saved.
                userInfo = HealthDbManager.getInstance().loadCurrentUser();
                if (userInfo == null) {
                    userInfo = LoginManager.createDefaultProfile();
                }
                userInfo.setBirthday(date);
                HealthDbManager.getInstance().saveUser(userInfo);
                session.setBirth(DateUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
                Log.d("yht0322account", "refresh user info\t"+userInfo.toString());

                break;
        }
        Log.e("dialog选完后存入session", HealthDbManager.getInstance().loadCurrentUser().getBirthday().toString());
    }

    @Override
    public void refreshUserPortrait(int portrait) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window bounds. The
     * comparisons are strict, so a touch on the edge counts as outside. Example: a field at left
     * 40 and top 300, sized 200 by 50, spans to right 240 and bottom 350; a touch at (100, 320)
     * returns false, and one at (100, 400) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. The name is then saved and
        // ExerciseReasonActivity started with the bundle, so system back keeps the typed name
        // while the back icon does not.
        super.onBackPressed();
        saveUserName();
        Intent intent = new Intent(UserInfoSettingActivity.this, ExerciseReasonActivity.class);
        if (intentExtras != null) {
            intent.putExtras(intentExtras);
        }
        startActivity(intent);
    }

    /**
     * Writes the current text, even when empty, to the bundle, to the stored record's last name
     * and to the session's nick_name, then sets the session back on the application.
     */
    private void saveUserName() {
        String userName = edtUserName.getText().toString();
        if (intentExtras == null) intentExtras = new Bundle();
        intentExtras.putString(Constants.bundleName, userName);
        Log.d("yht0322",userName);
        userInfo = HealthDbManager.getInstance().loadCurrentUser();

        if (userInfo == null) {
            userInfo = LoginManager.createDefaultProfile();
        }
        userInfo.setLastName(userName);
        HealthDbManager.getInstance().saveUser(userInfo);
        // Name, gender and birthday also go to the session, which the goal screen copies into the
        // account.
        session.setNick_name(userName);
        HitFitApplication.getInstance().setSession(session);

        // Called only after the database record and the session have both been updated.
        ApiClient.getInstance().updateUserInfo(null, 0);
        Log.d("yht0322account", "save user name\t"+userInfo.toString());
    }

}
