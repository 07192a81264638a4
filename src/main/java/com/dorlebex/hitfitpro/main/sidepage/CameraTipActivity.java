/*
 * Shows an animated guide for the device's photo-switch mode. Its button puts the connected device
 * into camera mode through DeviceSyncManager, opens MirrorActivity, and closes this screen.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.camera.MirrorActivity;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class CameraTipActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.gif1)
    GifView gif1;
    @BindView(R.id.btn_camera)
    NormalTextView btnCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_tip);
        ButterKnife.bind(this);
        tvSetup.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.deviceCenter_photoSwitch));

        // start gif...
        if (!gif1.isPlaying()) {
            gif1.play();
        }

    }

    @OnClick({R.id.iv_back, R.id.btn_camera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_camera:
                // Camera mode is switched on before MirrorActivity starts, so the device is
                // already in that mode when the camera screen appears.
                DeviceSyncManager.getInstance().getDeviceHandler().setCameraMode(true);

                startActivity(new Intent(CameraTipActivity.this, MirrorActivity.class));
                // Finishing here takes this guide off the back stack, so leaving MirrorActivity
                // skips past it.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止播放
        if (gif1.isPlaying()) {
            gif1.pause();
        }
    }

    @OnClick(R.id.btn_camera)
    public void onViewClicked() {
    }
}
