/*
 * Lets the user view and set their height and weight, then moves on to the steps-goal screen or
 * back to the user-info screen. On start, height and weight come from the launching intent's
 * extras, with string-resource defaults for missing values, and are shown in pounds/inches or
 * kg/cm depending on the unit preference. Tapping a row opens a picker dialog, and the chosen
 * value arrives as a HeightWeightEvent on the main thread. The event handler updates the fields,
 * the extras bundle, the shared session and the stored user record. The same extras bundle is
 * handed to whichever screen opens next, so the values travel between the setup screens.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.HeightWeightEvent;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.dialog2.HeightPickerDialog;
import com.dorlebex.hitfitpro.common.widget.dialog2.WeightPickerDialog;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHWeightActivity extends BaseActivity {

    /**
     * Set from the unit flag of the last HeightWeightEvent handled.
     */
    private boolean imperialUnit = false;
    /**
     * The last height and weight handled; they are also the initial values given to the picker
     * dialogs. The initializers are replaced in updateDisplayValues before first use.
     */
    private float height = 175, weight = 70;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rlay_userHeight)
    RelativeLayout rlayUserHeight;
    @BindView(R.id.tv_userHeight)
    NormalTextView tvUserHeight;
    @BindView(R.id.tv_unitOfHeight)
    NormalTextView tvUnitOfHeight;
    @BindView(R.id.rlay_userWeight)
    RelativeLayout rlayUserWeight;
    @BindView(R.id.tv_userWeight)
    NormalTextView tvUserWeight;
    @BindView(R.id.tv_unitOfWeight)
    NormalTextView tvUnitOfWeight;
    @BindView(R.id.rly_confirm)
    RelativeLayout rlyConfirm;
    @BindView(R.id.lly_userHeight)
    LinearLayout llyUserHeight;
    @BindView(R.id.tv_confirm)
    NormalTextView tvConfirm;
    @BindView(R.id.lly_userWeight)
    LinearLayout llyUserWeight;

    /**
     * Kept between taps so an open dialog can be reused; the show methods decide when to rebuild
     * one with the current value.
     */
    private WeightPickerDialog weightDialog;
    private HeightPickerDialog heightDialog;

    /**
     * Application-wide session, read once when the activity is constructed; the unit, height and
     * weight strings written here are stored back with setSession on confirm or back.
     */
    UserSession session = HitFitApplication.getInstance().getSession();
    private CommonDialog commonDialog;
    UserInfo userProfile;
    /**
     * Carries bundleHeight and bundleWeight as doubles to the next screen; updateDisplayValues and
     * the event handler make sure it is non-null and holds both keys.
     */
    Bundle extras ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_hweight);
        ButterKnife.bind(this);

        // Must stay paired with the unregister in onDestroy, or events would keep reaching a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Extras are loaded from the launching intent on the first start, then filled with defaults
        // in updateDisplayValues.
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        if (StringUtils.isEmpty(extras)) {
        }

        updateDisplayValues();
    }

    /**
     * Runs on every onStart, so returning to the screen resets the fields from extras and redraws
     * all four text views.
     */
    private void updateDisplayValues() {

        // The fields are set from the extras, so the pickers open at the values shown.
        height = Float.parseFloat(getString(R.string.commonUI_defaultHeightValueMetric));
        weight = Float.parseFloat(getString(R.string.commonUI_defaultWeightValueMetric));


        // A missing key is filled with the default, so the bundle always holds both values before
        // it is passed on.
        if (extras != null) {
            if (extras.containsKey(Constants.bundleHeight)) {
                height = (float) extras.getDouble(Constants.bundleHeight);
            } else {
                extras.putDouble(Constants.bundleHeight, Double.parseDouble(getString(R.string.commonUI_defaultHeightValueMetric)));
            }

            if (extras.containsKey(Constants.bundleWeight)) {
                weight = (float) extras.getDouble(Constants.bundleWeight);
            } else {
                extras.putDouble(Constants.bundleWeight, Double.parseDouble(getString(R.string.commonUI_defaultWeightValueMetric)));
            }


        } else {

            // Without any extras a fresh bundle holding both defaults is created, so later code
            // can rely on extras being non-null.
            extras = new Bundle();
            extras.putDouble(Constants.bundleHeight, Double.parseDouble(getString(R.string.commonUI_defaultHeightValueMetric )));
            extras.putDouble(Constants.bundleWeight, Double.parseDouble(getString(R.string.commonUI_defaultWeightValueMetric )));

        }

        userProfile=HealthDbManager.getInstance().loadCurrentUser();

        // Unit code "1" means the preference flag is set (pounds and inches) and "2" means metric;
        // every display branch below compares against these strings.
        if (PreferenceUtils.getBoolean(this, Constants.settingUnit,false)){
            session.setUnit("1");
        } else {
            session.setUnit("2");
        }

        String tmpWeight = "";
        String tmpHeight = "";

        // ********************************     Weight *************************************************************
        if (userProfile != null && userProfile.getWeight() != 0) {
            // User profile exist and weight exist:
            tmpWeight = "" + weight;

            // Converts to pounds and rounds to the nearest whole number, e.g. 70 × 2.2046226 =
            // 154.32 → "154".
            if ( session.getUnit().equals("1")) {
                tvUnitOfWeight.setText(R.string.commonUnit_LBS);
                tmpWeight = String.valueOf((int) Math.round((Double.parseDouble(tmpWeight) * 2.2046226) ));

            } else {
                tvUnitOfWeight.setText(R.string.commonUnit_KG);

                // RoundingMode.UP always rounds away from zero, so any fraction raises the shown
                // kilograms, e.g. 70.2f (held as 70.1999…) → 71.
                BigDecimal dec = new BigDecimal(Float.parseFloat(tmpWeight));
                tmpWeight = String.valueOf(dec.setScale(0, RoundingMode.UP).intValue());
            }

            tvUserWeight.setText(tmpWeight);
        } else if ( session.getUnit().equals("1")) {
            // No user profile? Show default:
            tvUserWeight.setText(String.valueOf((int) Math.round(
                    Integer.parseInt(getString(R.string.commonUI_defaultWeightValueMetric)) * 2.2046226)));
        } else {
            // Without a stored non-zero weight the default resource is shown. In the pounds branch
            // above it is parsed with Integer.parseInt, so that resource must be a whole number.
            tvUserWeight.setText(getString(R.string.commonUI_defaultWeightValueMetric));
        }



        // ********************************     Height *************************************************************
        if (userProfile != null && userProfile.getHeight() != 0) {
            // User profile exist and height exist:
            tmpHeight =  "" + height;

            if ( session.getUnit().equals("1")) {
                tvUnitOfHeight.setText(R.string.commonUnit_IN);
                // Converts to inches, e.g. 175 × 0.3937008 = 68.897… → "69".
                tmpHeight = String.valueOf( (int) Math.round((Double.parseDouble(tmpHeight) * 0.3937008)) );
            } else {
                tvUnitOfHeight.setText(R.string.commonUnit_CM);

                // Rounds up like the weight, e.g. 170.3f → 171.
                BigDecimal dec = new BigDecimal(Float.parseFloat(tmpHeight));
                tmpHeight = String.valueOf(dec.setScale(0, RoundingMode.UP).intValue());
            }
            tvUserHeight.setText(tmpHeight);
        } else {
            // No user profile? Show default:
            session.setHeight(getString(R.string.commonUI_defaultHeightValueMetric));
            // The session height is reset to the metric default before the default is shown,
            // converted to inches if the unit is "1".
            if ( session.getUnit().equals("1")) {
                tvUserHeight.setText(String.valueOf((int) Math.round(
                        Integer.parseInt(getString(R.string.commonUI_defaultHeightValueMetric)) * 0.3937008)));
            } else {
                tvUserHeight.setText(getString(R.string.commonUI_defaultHeightValueMetric));
            }
        }

        // The unit is always "1" or "2" at this point, so both labels are set here whatever the
        // branches above did.
        if (!StringUtils.isEmpty(session.getUnit())){
            if( session.getUnit().equals("1")){
                tvUnitOfHeight.setText(R.string.commonUnit_IN);
                tvUnitOfWeight.setText(R.string.commonUnit_LBS);
            } else {
                tvUnitOfHeight.setText(R.string.commonUnit_CM);
                tvUnitOfWeight.setText(R.string.commonUnit_KG);

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AccountState account = LoginManager.getInstance().getAccount();
        // Logs account and session state each time the screen resumes; the local session shadows
        // the field.
        Log.d(Constants.tmpTag,"Height and weight act before account state \n" + account.toString());

        UserSession session = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag,"Height and weight act before account state\n" + session.toString()+"\n\n" );
    }

    /**
     * Every height view opens the height picker and every weight view opens the weight picker;
     * back and confirm navigate with the current extras.
     */
    @OnClick({R.id.iv_back,  R.id.rlay_userHeight, R.id.tv_unitOfHeight, R.id.rlay_userWeight,
            R.id.tv_userWeight, R.id.tv_userHeight, R.id.lly_userHeight, R.id.lly_userWeight, R.id.rly_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {

                UserSession session = HitFitApplication.getInstance().getSession();

                // The unit is re-read from the preference before going back, so the stored session
                // matches the setting, not the last event.
                if (PreferenceUtils.getBoolean(this, Constants.settingUnit,false)){
                    session.setUnit("1");
                } else {
                    session.setUnit("2");
                }

                HitFitApplication.getInstance().setSession(session);

                // Returns to the user-info screen with the extras, so values picked here are kept
                // there; finish removes this screen from the stack.
                Intent backIntent = new Intent(UserHWeightActivity.this, UserInfoSettingActivity.class);
                if (extras != null) {
                    backIntent.putExtras(extras);
                }
                startActivity(backIntent);
                finish();
                break;
            }
            case R.id.rlay_userHeight:
                showHeightDialog();
                break;
            case R.id.tv_userHeight:
                showHeightDialog();

                break;
            case R.id.rlay_userWeight:
                showWeightDialog();

                break;
            case R.id.tv_userWeight:
                showWeightDialog();

                break;
            case R.id.lly_userHeight:
                showHeightDialog();
                break;
            case R.id.lly_userWeight:
                showWeightDialog();
                break;
            case R.id.rly_confirm:
                // Warns if either displayed value is empty. Both checks read the same text, so at
                // most one of the two branches runs.
                if (StringUtils.isEmpty(tvUserWeight.getText().toString()) ||StringUtils.isEmpty(tvUserHeight.getText().toString())){
                    showTipDialog(getResources().getString(R.string.introBody_tip));
                }
                // Navigation happens only when both fields show text; the session with any picked
                // values is stored first.
                if (!StringUtils.isEmpty(tvUserWeight.getText().toString()) &&!StringUtils.isEmpty(tvUserHeight.getText().toString())) {
                    HitFitApplication.getInstance().setSession(session);
                    Intent confirmIntent = new Intent(UserHWeightActivity.this, StepsGoalsSettingsActivity.class);
                    if (extras != null) {
                        confirmIntent.putExtras(extras);
                    }
                    startActivity(confirmIntent);
                    finish();
                }

                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHWMessage(HeightWeightEvent event) {
        // Called on the main thread for each picker result, so the views can be updated directly;
        // the bundle is created if a result arrives before onStart filled it.
        if (extras == null) {
            extras = new Bundle();
        }

        float mHeightWeight = event.getValue();

        // The record to update is the current user id from preferences, falling back to the temp
        // id, or a default profile if nothing is stored under that id.
        String userId = PreferenceUtils.getString(HitFitApplication.getInstance(),
                Constants.currentUserId, Constants.tempUserId);
        UserInfo userInfo = HealthDbManager.getInstance().loadUser(userId);

        if( userInfo == null ){
            userInfo = LoginManager.createDefaultProfile();
        }


        // Only the field and bundle key named by the event change; the other value keeps what was
        // shown before.
        if (event.isHeight()) {

            height=mHeightWeight;
            extras.putDouble(Constants.bundleHeight, mHeightWeight);
        } else {

            weight=mHeightWeight;
            extras.putDouble(Constants.bundleWeight, mHeightWeight);
        }

        Float tmpValue;

        if (event.isImperial()){
            // measurement is imperial
            tvUnitOfHeight.setText(R.string.commonUnit_IN);
            tvUnitOfWeight.setText(R.string.commonUnit_LBS);

            if (event.isHeight()) {
                // The height is converted to inches rounded to two decimals first, then rounded
                // half-up to whole inches for display. The session keeps the centimetres.
                float roundedHeight = UnitUtil.roundFloat(mHeightWeight, 2);
                // The event value is stored unconverted; only the text shown is rounded.
                userInfo.setHeight(mHeightWeight);
                BigDecimal dec = new BigDecimal(roundedHeight);
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserHeight.setText("" + tmpValue.intValue());
                session.setHeight(mHeightWeight + "");

                // The weight field is shown again too, so both numbers refresh after one pick;
                // String.valueOf of a float is never empty, so it is parsed as is.
                String strweight = String.valueOf(weight);
                Float newWeight = Float.parseFloat(StringUtils.isEmpty(strweight) ? "70" : strweight);

                tmpValue = UnitUtil.roundFloat(newWeight, 3);
                dec = new BigDecimal(tmpValue.floatValue());
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserWeight.setText("" + tmpValue.intValue());
            } else {
                // Weight picks are rounded to three decimals, then half-up to a whole number, e.g.
                // 154.5 → 155.
                tmpValue = UnitUtil.roundFloat(mHeightWeight, 3);
                userInfo.setWeight(mHeightWeight);
                BigDecimal dec = new BigDecimal(tmpValue.floatValue());
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserWeight.setText("" + tmpValue.intValue());
                session.setWeight(mHeightWeight + "");

                String strheight = String.valueOf(height);
                Float newHeight = Float.parseFloat(StringUtils.isEmpty(strheight) ? "175" : strheight);

                tmpValue = UnitUtil.roundFloat(newHeight, 2);
                dec = new BigDecimal(tmpValue.floatValue());
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserHeight.setText("" + tmpValue.intValue());
            }

        } else {
            // unit is metric
            tvUnitOfWeight.setText(R.string.commonUnit_KG);
            tvUnitOfHeight.setText(R.string.commonUnit_CM);

            // Metric values are rounded half-up straight from the event, e.g. 175.5 → "176" and
            // 175.4 → "175".
            if (event.isHeight()){
                BigDecimal dec = new BigDecimal(mHeightWeight);
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserHeight.setText("" + tmpValue.intValue());
                session.setHeight(mHeightWeight + "");
                userInfo.setHeight(mHeightWeight);

                String strweight = String.valueOf(weight);
                Float newWeight = Float.parseFloat(StringUtils.isEmpty(strweight) ? "70" : strweight);


                dec = new BigDecimal(newWeight);
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserWeight.setText("" + tmpValue.intValue());
            } else {

                BigDecimal dec = new BigDecimal(mHeightWeight);
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserWeight.setText("" + tmpValue.intValue());
                session.setWeight(mHeightWeight + "");
                userInfo.setWeight(mHeightWeight);

                String strheight = String.valueOf(height);

                Float newHeight = Float.parseFloat(StringUtils.isEmpty(strheight) ? "175" : strheight);

                dec = new BigDecimal(newHeight);
                tmpValue = dec.setScale(0, RoundingMode.HALF_UP).floatValue();
                tvUserHeight.setText("" + tmpValue.intValue());
            }
        }

        // Persists the updated record on every pick, not only on confirm.
        HealthDbManager.getInstance().saveUser(userInfo);
        Log.d("dev0322account", "height weight act" + userInfo.toString());
        imperialUnit = event.isImperial();
    }


    /**
     * A hidden weight dialog is dropped and rebuilt with the current weight only when a height
     * dialog also exists; otherwise an existing weight dialog is shown again as it is.
     */
    private void showWeightDialog() {
        if (weightDialog != null && heightDialog != null) {
            if (!weightDialog.isShowing()) {
                weightDialog = null;
            }

        }

        if (weightDialog == null) {
            weightDialog = new WeightPickerDialog(this,
                    R.style.Dialog, weight);
        }

        weightDialog.show();

    }

    /**
     * On the first call heightDialog is null, so isShowing throws and the catch prints the trace;
     * the dialog is then built below. Later, a hidden dialog is replaced by one opened at the
     * current height.
     */
    private void showHeightDialog() {
        try {
            if (!heightDialog.isShowing()) {
                if (heightDialog != null) {
                    heightDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (heightDialog == null) {
            heightDialog = new HeightPickerDialog(this,
                    R.style.Dialog, height);
        }
        heightDialog.show();
    }

    /**
     * Builds a non-cancelable dialog with only an OK button (divider and cancel hidden), so the
     * user must tap OK to close it.
     */
    private void showTipDialog(String message){
        commonDialog = new CommonDialog.CommonDialogBuilder(UserHWeightActivity.this)
                .setStyle(R.style.Dialog)
                .setHeight(R.dimen.common_dialog_height)
                .setWidth(R.dimen.common_dialog_width)
                .setCancelable(false)
                .setLayout(R.layout.commondialog)
                .setText(R.id.tv_tipMessageMain, message)
                .setText(R.id.tv_confirm, getResources().getString(R.string.commonUI_okUpCase))
                .setViewVisible(R.id.view_line, false)
                .setViewVisible(R.id.rlay_cancel, false)
                .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                }).build();
        commonDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the user-info screen is opened with the current extras,
        // as the back icon does, but without resetting the session unit.
        Intent confirmIntent = new Intent(UserHWeightActivity.this, UserInfoSettingActivity.class);
        if (extras != null) {
            confirmIntent.putExtras(extras);
        }
        startActivity(confirmIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
