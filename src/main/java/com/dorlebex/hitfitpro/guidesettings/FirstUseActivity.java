/*
 * Welcome screen of first-run setup. It shows the intro title followed by the app name, picks its
 * background according to the v2 API flag, and keeps whatever extras it was started with. The
 * confirm button forwards those extras unchanged to ExerciseReasonActivity. The back press is
 * ignored and onKeyDown skips the base key handling, so the confirm button is the intended way
 * forward.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.CheckPermissionsActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;

public class FirstUseActivity extends CheckPermissionsActivity {

    @BindView(R.id.tv_intro_privacy_btn_confirm)
    NormalTextView tvIntroPrivacyBtnConfirm;
    @BindView(R.id.tv_intro_privacy_statement_title)
    NormalTextView tvIntroPrivacyStatementTitle;
    @BindView(R.id.fly_firstUse)
    FrameLayout flyFirstUse;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.text)
    LinearLayout text;
    @BindView(R.id.btn_confirm)
    NormalTextView btnConfirm;

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_use);
        ButterKnife.bind(this);

        if (Constants.isV2Api) {
            flyFirstUse.setBackground(getDrawable(R.drawable.login));
        } else {
            flyFirstUse.setBackgroundColor(getResources().getColor(R.color.mainBg));
        }

        String app_name = getResources().getString(R.string.app_name);
        String intro_title = getResources().getString(R.string.introStart_title);
        // The title is the intro string, a space, then the app name.
        intro_title+=" "+app_name;
        tvIntroPrivacyStatementTitle.setText(intro_title);

        // The extras may be null; they are never read here, only forwarded on confirm.
        extras = getIntent().getExtras();
        StringUtils.logBundle(extras);


    }


    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onResume() {
        super.onResume();


        AccountState before_account = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "first use act account state \n" + before_account.toString());

        UserSession before_session = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "first use act session state \n" + before_session.toString() + "\n\n");
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.btn_confirm:

                // This screen is not finished here. ExerciseReasonActivity's back path starts a
                // new instance of this screen rather than returning to this one.
                Intent intent = new Intent(this, ExerciseReasonActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);

                break;
        }

    }

    /**
     * Returns false without calling super, so the base class never sees any key press on this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不交给父类处理，按键在此页面不起作用
        return false;
    }
}
