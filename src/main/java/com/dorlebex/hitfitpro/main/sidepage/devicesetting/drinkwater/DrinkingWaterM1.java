package com.dorlebex.hitfitpro.main.sidepage.devicesetting.drinkwater;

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
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * Drink-water reminder of the band: on/off, the window and the interval. The window is stored as
 * half-hour indexes counted from 08:00 (start index i = slot i + 16, end index i = slot i + 17),
 * the encoding the band handler reads when it pushes the drink-water config.
 */
public class DrinkingWaterM1 extends BaseActivity {
    static final int SLOTS = 32;
    static final int[] INTERVALS = {30, 60, 90, 120};

    Switch enableSwitch;
    NumberPicker startPicker;
    NumberPicker endPicker;
    NumberPicker intervalPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_window);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.deviceCenter_drinkWater));
        enableSwitch = findViewById(R.id.sw_reminder);
        startPicker = findViewById(R.id.np_startTime);
        endPicker = findViewById(R.id.np_endTime);
        intervalPicker = findViewById(R.id.np_interval);
        findViewById(R.id.rlay_interval).setVisibility(View.VISIBLE);
        findViewById(R.id.rlay_noonRest).setVisibility(View.GONE);

        setupSlots(startPicker, 16, PreferenceUtils.getInt(this, Constants.waterStartTime, 0));
        setupSlots(endPicker, 17, PreferenceUtils.getInt(this, Constants.waterEndTime, 27));
        String[] intervals = new String[INTERVALS.length];
        int intervalIndex = 0;
        int stored = PreferenceUtils.getInt(this, Constants.waterIntervalTime, 60);
        for (int i = 0; i < INTERVALS.length; i++) {
            intervals[i] = INTERVALS[i] + " " + getString(R.string.deviceCenter_minuteUnit);
            if (INTERVALS[i] == stored) {
                intervalIndex = i;
            }
        }
        intervalPicker.setDisplayedValues(intervals);
        intervalPicker.setMinValue(0);
        intervalPicker.setMaxValue(intervals.length - 1);
        intervalPicker.setValue(intervalIndex);
        enableSwitch.setChecked(PreferenceUtils.getBoolean(this, Constants.waterSwitch, false));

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

    /**
     * Index i shows slot i + firstSlot as HH:mm; slot 48 shows 24:00.
     */
    public static void setupSlots(NumberPicker picker, int firstSlot, int value) {
        String[] times = new String[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            int slot = i + firstSlot;
            times[i] = DateUtils.formatTwoDigits(slot / 2) + ":" + DateUtils.formatTwoDigits(slot % 2 * 30);
        }
        picker.setDisplayedValues(times);
        picker.setMinValue(0);
        picker.setMaxValue(SLOTS - 1);
        picker.setValue(Math.max(0, Math.min(SLOTS - 1, value)));
    }

    private void save() {
        // The end must come after the start: end index i ends slot i + 17, start index j begins slot j + 16.
        if (endPicker.getValue() < startPicker.getValue()) {
            Toast.makeText(this, R.string.deviceCenter_windowTip, Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceUtils.putBoolean(this, Constants.waterSwitch, enableSwitch.isChecked());
        PreferenceUtils.putInt(this, Constants.waterStartTime, startPicker.getValue());
        PreferenceUtils.putInt(this, Constants.waterEndTime, endPicker.getValue());
        PreferenceUtils.putInt(this, Constants.waterIntervalTime, INTERVALS[intervalPicker.getValue()]);
        // The HTSmart handler pushes the drink-water config from these preferences in onConnected.
        if (WearableBleManager.getInstance().isAvailable2()) {
            DeviceSyncManager.getInstance().getDeviceHandler().onConnected();
        }
        Toast.makeText(this, R.string.commonUI_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
