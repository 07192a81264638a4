/*
 * Shows the policy text and turns the two buttons into a stored true or false under
 * Constants.authorization, then closes. The back arrow closes without writing, so the earlier
 * choice, or none, stays.
 */
package com.dorlebex.hitfitpro.main.sidepage.privacypolicy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;

/**
 * Privacy policy: shows the statement and stores the user's choice under Constants.authorization,
 * which the home screen's side menu shows as agreed / not agreed.
 */
public class AuthorizationAct extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate; the fields are null until then.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_policyContent)
    TextView tvPolicyContent;
    @BindView(R.id.btn_agree)
    Button btnAgree;
    @BindView(R.id.btn_disagree)
    Button btnDisagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        // Must follow setContentView, because the views are looked up in the layout set there.
        ButterKnife.bind(this);
        tvTitle.setText(R.string.privacy_title);
        tvPolicyContent.setText(R.string.privacy_content);
    }

    /**
     * One handler for all three views; the view id picks the branch.
     */
    @OnClick({R.id.iv_back, R.id.btn_agree, R.id.btn_disagree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                // Only a tap on a button writes the choice; each write replaces the previous one.
                PreferenceUtils.putBoolean(this, Constants.authorization, true);
                finish();
                break;
            case R.id.btn_disagree:
                PreferenceUtils.putBoolean(this, Constants.authorization, false);
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
