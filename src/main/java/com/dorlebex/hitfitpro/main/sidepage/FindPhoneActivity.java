/*
 * Full-screen prompt shown while the phone is being located. The "find_it" preference is true for
 * as long as this activity exists: onCreate sets it and onDestroy clears it. The confirm area
 * stops PhoneFinder before closing.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.manager.PhoneFinder;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class FindPhoneActivity extends Activity {
    @BindView(R.id.tv_tipMessageMain)
    NormalTextView tvTipMessageMain;
    @BindView(R.id.rlay_confirm)
    RelativeLayout rlayConfirm;
    @BindView(R.id.button_bar)
    LinearLayout buttonBar;
    @BindView(R.id.tv_confirm)
    NormalTextView tvConfirm;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_phone);
        ButterKnife.bind(this);
        //记录当前正在查找手机
        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "find_it", true);
    }

    @Override
    protected void onDestroy() {
        // Leaving by back or any other route also ends here, so the flag is reset whether or not
        // the confirm area was tapped.
        super.onDestroy();
        //清除查找手机的标记
        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "find_it", false);
    }

    @OnClick(R.id.rlay_confirm)
    public void onViewClicked() {
        // Stopping comes before finish because onDestroy only clears the flag and does not touch
        // PhoneFinder.
        PhoneFinder.getInstance().stopFinding();
        finish();
    }
}
