/*
 * Lets the user pick one of three exercise goals during first-run setup, highlights the chosen
 * card, and carries the choice to the next screen. The choice is held in exerciseType and copied
 * into the extras Bundle. That Bundle travels with the user both ways: to FirstUseActivity on
 * back, and to UserInfoSettingActivity on confirm. onStart redraws the highlight from extras,
 * falling back to type 3 when none is present. Confirm refuses to continue while no type is set;
 * otherwise it writes the type into the shared session and the stored user record before moving
 * on.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;

public class ExerciseReasonActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_intro_sport_mode_option_shaping)
    NormalTextView tvIntroSportModeOptionShaping;
    @BindView(R.id.rlay_intro_sport_mode_option_shaping)
    RelativeLayout rlayIntroSportModeOptionShaping;
    @BindView(R.id.rlay_intro_sport_mode_option_slimming)
    RelativeLayout rlayIntroSportModeOptionSlimming;
    @BindView(R.id.tv_intro_sport_mode_option_slimming)
    NormalTextView tvIntroSportModeOptionSlimming;
    @BindView(R.id.tv_intro_sport_mode_option_keeping_healthy)
    NormalTextView tvIntroSportModeOptionKeepingHealthy;
    @BindView(R.id.rlay_intro_sport_mode_option_keeping_healthy)
    RelativeLayout rlayIntroSportModeOptionKeepingHealthy;
    @BindView(R.id.rly_confirm)
    RelativeLayout rlyConfirm;
    /**
     * 0 means nothing chosen yet; the option clicks set 1, 2 or 3, which are the only values the
     * restore switch highlights.
     */
    private int exerciseType = 0;//保存选择的运动类型。
    UserInfo userInfo;
    /**
     * Fetched once when the activity is constructed; confirm changes this same instance and then
     * hands it back through setSession.
     */
    UserSession session = HitFitApplication.getInstance().getSession();

    /**
     * Once created, this Bundle is reused, so later selections overwrite the exercise-type key in
     * place and any other keys from the launching intent are passed along unchanged.
     */
    Bundle extras;
    /**
     * Held as a field so the anonymous click listener inside the dialog can dismiss it.
     */
    CommonDialog dialog;
    @BindView(R.id.tv_confirm)
    NormalTextView tvConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_reason);
        // Binding has to follow setContentView, otherwise the @BindView ids cannot be found in the
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Extras are read from the launching intent on the first start only, and the highlight is
        // redrawn from them each time the screen becomes visible.
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        StringUtils.logBundle(extras);

        restoreSelectedOption();
    }

    /**
     * Resolves exerciseType from extras and highlights the matching card. For example, with no
     * intent extras a new Bundle holding 3 is created, so the keeping-healthy card is lit. If the
     * launching intent carried a value outside 1–3, nothing is highlighted and exerciseType keeps
     * that value.
     */
    private void restoreSelectedOption() {

        if (extras != null) {
            if (extras.containsKey(Constants.bundleExerciseType)) {
                exerciseType = extras.getInt(Constants.bundleExerciseType);
            } else {
                //如果不包含预期的值就恢复默认值 3
                extras.putInt(Constants.bundleExerciseType,3);
                exerciseType = extras.getInt(Constants.bundleExerciseType);
            }
        } else {
            //如果是空的就恢复默认值 3
            extras = new Bundle();
            extras.putInt(Constants.bundleExerciseType,3);
            exerciseType = extras.getInt(Constants.bundleExerciseType);
        }

        //无论从哪里过来都优先从数据库中加载已经存在的参数
        userInfo = HealthDbManager.getInstance().loadCurrentUser();



        switch (exerciseType) {
            case 1:
                highlightOption(rlayIntroSportModeOptionShaping, tvIntroSportModeOptionShaping);
                break;
            case 2:
                highlightOption(rlayIntroSportModeOptionSlimming, tvIntroSportModeOptionSlimming);
                break;
            case 3:
                highlightOption(rlayIntroSportModeOptionKeepingHealthy, tvIntroSportModeOptionKeepingHealthy);
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        AccountState before_account = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "exercise reason act before account state \n" + before_account.toString());


        UserSession before_session = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "exercise reason act before account state \n" + before_session.toString() + "\n\n");

    }

    /**
     * Each option click does three things: it highlights its card, records the type, and writes
     * the type into extras, so leaving by either back or confirm carries the latest choice.
     */
    @OnClick({R.id.rlay_intro_sport_mode_option_shaping, R.id.rlay_intro_sport_mode_option_slimming, R.id.rlay_intro_sport_mode_option_keeping_healthy, R.id.iv_back, R.id.rly_confirm})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.rlay_intro_sport_mode_option_shaping:
                highlightOption(rlayIntroSportModeOptionShaping, tvIntroSportModeOptionShaping);
                exerciseType = 1;
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt(Constants.bundleExerciseType, exerciseType);
                break;
            case R.id.rlay_intro_sport_mode_option_slimming:
                highlightOption(rlayIntroSportModeOptionSlimming, tvIntroSportModeOptionSlimming);
                exerciseType = 2;
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt(Constants.bundleExerciseType, exerciseType);
                break;
            case R.id.rlay_intro_sport_mode_option_keeping_healthy:
                highlightOption(rlayIntroSportModeOptionKeepingHealthy, tvIntroSportModeOptionKeepingHealthy);
                exerciseType = 3;
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt(Constants.bundleExerciseType, exerciseType);
                break;
            // Back starts a fresh FirstUseActivity with the current extras and closes this screen,
            // so the choice is restored if the user comes forward again.
            case R.id.iv_back:
                Intent intent_back = new Intent(this, FirstUseActivity.class);
                if (extras != null) {
                    intent_back.putExtras(extras);
                }
                startActivity(intent_back);
                finish();
                break;
            case R.id.rly_confirm:
                // Confirm is blocked by a non-cancelable, single-button dialog while exerciseType
                // is still 0.
                if (exerciseType == 0) {
                    dialog = new CommonDialog.CommonDialogBuilder(this)
                            .setStyle(R.style.Dialog)
                            .setHeight(R.dimen.common_dialog_height)
                            .setWidth(R.dimen.common_dialog_width)
                            .setCancelable(false)
                            .setLayout(R.layout.commondialog)
                            .setText(R.id.tv_tipMessageMain, getResources().getString(R.string.introWhy_noSportReason))
                            .setText(R.id.tv_confirm, getResources().getString(R.string.commonUI_okUpCase))
                            .setViewVisible(R.id.view_line, false)
                            .setViewVisible(R.id.rlay_cancel, false)
                            .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                    return;
                }
                // The session is updated first and stored back into the application object, so
                // later screens read the chosen type from it.
                session.setExercie_type(exerciseType);
                HitFitApplication.getInstance().setSession(session);

                userInfo = HealthDbManager.getInstance().loadCurrentUser();
                // When no user is stored yet, a default profile is created so that the exercise
                // type can still be saved.
                if (userInfo == null) {
                    userInfo = LoginManager.createDefaultProfile();
                }
                // When the v2 API flag is set, the record's user id is replaced with
                // Constants.tempUserId before it is saved.
                if(Constants.isV2Api){
                    userInfo.setUserId(Constants.tempUserId);
                }
                userInfo.setExerciseType(exerciseType);
                HealthDbManager.getInstance().saveUser(userInfo);
                Log.d("yht0322account","reason confirm\t"+userInfo.toString());

                Intent intent_confirm = new Intent(this, UserInfoSettingActivity.class);
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt(Constants.bundleExerciseType, exerciseType);
                intent_confirm.putExtras(extras);
                startActivity(intent_confirm);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Resets all three cards to gray text and the normal background, then lights only the given
     * pair, so exactly one card is highlighted at a time. Callers must pass a layout and the text
     * view that belong to the same option.
     */
    private void highlightOption(RelativeLayout rlayForHighlight, NormalTextView normalTextView) {

        tvIntroSportModeOptionShaping.setTextColor(getResources().getColor(R.color.mainGray));
        tvIntroSportModeOptionSlimming.setTextColor(getResources().getColor(R.color.mainGray));
        tvIntroSportModeOptionKeepingHealthy.setTextColor(getResources().getColor(R.color.mainGray));

        rlayIntroSportModeOptionShaping.setBackground(getResources().getDrawable(R.drawable.shape_guide_settings_button_normal));
        rlayIntroSportModeOptionSlimming.setBackground(getResources().getDrawable(R.drawable.shape_guide_settings_button_normal));
        rlayIntroSportModeOptionKeepingHealthy.setBackground(getResources().getDrawable(R.drawable.shape_guide_settings_button_normal));


        rlayForHighlight.setBackground(getResources().getDrawable(R.drawable.shape_retangle_red_fill_conncer_22));
        normalTextView.setTextColor(getResources().getColor(R.color.mainWhite));
    }

    /**
     * Calls super first, then opens FirstUseActivity with the extras, matching the path taken by
     * the on-screen back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent_backpressed = new Intent(this, FirstUseActivity.class);
        if (extras != null) {
            intent_backpressed.putExtras(extras);
        }
        startActivity(intent_backpressed);
    }
}
