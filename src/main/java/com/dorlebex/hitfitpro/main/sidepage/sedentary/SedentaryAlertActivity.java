/*
 * Reuses the reminder-window screen with the sedentary title and preference keys, swaps the
 * interval row for a noon-rest switch, and stores that switch under its own key.
 */
package com.dorlebex.hitfitpro.main.sidepage.sedentary;

import android.view.View;
import android.widget.Switch;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.ReminderWindowActivity;

/**
 * Sedentary reminder of the band: on/off, the window and the noon-rest switch; saved, then pushed
 * with setSedentaryAlert.
 */
public class SedentaryAlertActivity extends ReminderWindowActivity {
    Switch noonRestSwitch;

    /**
     * Title and the on/off, start and end keys that the base screen reads and writes.
     */
    public SedentaryAlertActivity() {
        super(R.string.deviceCenter_sedentary, Constants.sedentarySwitch, Constants.sedentaryStartTime, Constants.sedentaryEndTime);
    }

    @Override
    protected void setupExtraRow() {
        // The noon-rest row is shown and the interval row hidden; the switch starts off when
        // nothing is stored.
        noonRestSwitch = findViewById(R.id.sw_noonRest);
        findViewById(R.id.rlay_interval).setVisibility(View.GONE);
        findViewById(R.id.rlay_noonRest).setVisibility(View.VISIBLE);
        noonRestSwitch.setChecked(PreferenceUtils.getBoolean(this, Constants.sedentaryNotDisturbEnable, false));
    }

    @Override
    protected void saveExtraRow() {
        // Only the noon-rest switch is saved here; the base screen keeps the other values.
        PreferenceUtils.putBoolean(this, Constants.sedentaryNotDisturbEnable, noonRestSwitch.isChecked());
    }

    @Override
    protected void pushToBand() {
        // Passes null as the argument.
        DeviceSyncManager.getInstance().getDeviceHandler().setSedentaryAlert(null);
    }
}
