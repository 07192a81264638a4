/*
 * Configures the band's drink-water reminder on top of ReminderWindowActivity, which is given the
 * title and the keys for the switch, start time and end time; this class adds only the interval
 * row. setupExtraRow fills the picker from the stored interval, saveExtraRow writes the picked
 * interval back, and pushToBand asks the device handler to send the stored settings to the band.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.drinkwater;

import android.view.View;
import android.widget.NumberPicker;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.ReminderWindowActivity;

/**
 * Drink-water reminder of the band: on/off, the window and the interval.
 */
public class DrinkingWaterM1 extends ReminderWindowActivity {
    /**
     * Allowed intervals in minutes. The picker's value is an index into this array, so a saved
     * interval is one of these four values.
     */
    static final int[] INTERVALS = {30, 60, 90, 120};

    NumberPicker intervalPicker;

    public DrinkingWaterM1() {
        super(R.string.deviceCenter_drinkWater, Constants.waterSwitch, Constants.waterStartTime, Constants.waterEndTime);
    }

    @Override
    protected void setupExtraRow() {
        intervalPicker = findViewById(R.id.np_interval);
        findViewById(R.id.rlay_interval).setVisibility(View.VISIBLE);
        findViewById(R.id.rlay_noonRest).setVisibility(View.GONE);
        String[] intervals = new String[INTERVALS.length];
        int intervalIndex = 0;
        // With no stored value the default 60 selects index 1. A stored value that is not in
        // INTERVALS, such as 45, leaves intervalIndex at 0, which is 30 minutes.
        int stored = PreferenceUtils.getInt(this, Constants.waterIntervalTime, 60);
        for (int i = 0; i < INTERVALS.length; i++) {
            intervals[i] = INTERVALS[i] + " " + getString(R.string.deviceCenter_minuteUnit);
            if (INTERVALS[i] == stored) {
                intervalIndex = i;
            }
        }
        // The picker works on the indexes 0..3 and shows one label per index, such as "90 min" for
        // index 2.
        intervalPicker.setDisplayedValues(intervals);
        intervalPicker.setMinValue(0);
        intervalPicker.setMaxValue(intervals.length - 1);
        intervalPicker.setValue(intervalIndex);
    }

    @Override
    protected void saveExtraRow() {
        // Stores the minutes, not the index: picker value 2 saves 90.
        PreferenceUtils.putInt(this, Constants.waterIntervalTime, INTERVALS[intervalPicker.getValue()]);
    }

    @Override
    protected void pushToBand() {
        // The HTSmart handler pushes the drink-water config from these preferences in syncDrinkWater.
        DeviceSyncManager.getInstance().getDeviceHandler().syncDrinkWater();
    }
}
