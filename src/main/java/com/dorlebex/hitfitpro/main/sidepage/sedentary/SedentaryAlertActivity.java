package com.dorlebex.hitfitpro.main.sidepage.sedentary;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.drinkwater.DrinkingWaterM1;

/**
 * Sedentary reminder of the band: on/off, the window (same half-hour indexes from 08:00 as the
 * drink-water window) and the noon-rest switch; saved, then pushed with setSedentaryAlert.
 */
public class SedentaryAlertActivity extends BaseActivity {
    Switch enableSwitch;
    Switch noonRestSwitch;
    NumberPicker startPicker;
    NumberPicker endPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_window);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.deviceCenter_sedentary));
        enableSwitch = findViewById(R.id.sw_reminder);
        noonRestSwitch = findViewById(R.id.sw_noonRest);
        startPicker = findViewById(R.id.np_startTime);
        endPicker = findViewById(R.id.np_endTime);
        findViewById(R.id.rlay_interval).setVisibility(View.GONE);
        findViewById(R.id.rlay_noonRest).setVisibility(View.VISIBLE);

        DrinkingWaterM1.setupSlots(startPicker, 16, PreferenceUtils.getInt(this, Constants.sedentaryStartTime, 0));
        DrinkingWaterM1.setupSlots(endPicker, 17, PreferenceUtils.getInt(this, Constants.sedentaryEndTime, 27));
        enableSwitch.setChecked(PreferenceUtils.getBoolean(this, Constants.sedentarySwitch, false));
        noonRestSwitch.setChecked(PreferenceUtils.getBoolean(this, Constants.sedentaryNotDisturbEnable, false));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (endPicker.getValue() < startPicker.getValue()) {
            Toast.makeText(this, R.string.deviceCenter_windowTip, Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceUtils.putBoolean(this, Constants.sedentarySwitch, enableSwitch.isChecked());
        PreferenceUtils.putBoolean(this, Constants.sedentaryNotDisturbEnable, noonRestSwitch.isChecked());
        PreferenceUtils.putInt(this, Constants.sedentaryStartTime, startPicker.getValue());
        PreferenceUtils.putInt(this, Constants.sedentaryEndTime, endPicker.getValue());
        if (WearableBleManager.getInstance().isAvailable2()) {
            DeviceSyncManager.getInstance().getDeviceHandler().setSedentaryAlert(null);
        }
        Toast.makeText(this, R.string.commonUI_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
