package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * A reminder of the band set on activity_reminder_window: on/off and the window, plus one extra row.
 * The window is stored as half-hour indexes counted from 08:00 (start index i = slot i + 16,
 * end index i = slot i + 17), the encoding the band handler reads when it pushes the reminder.
 */
public abstract class ReminderWindowActivity extends BaseActivity {
    static final int SLOTS = 32;

    private final int titleId;
    private final String switchKey;
    private final String startKey;
    private final String endKey;

    protected Switch enableSwitch;
    protected NumberPicker startPicker;
    protected NumberPicker endPicker;

    protected ReminderWindowActivity(int titleId, String switchKey, String startKey, String endKey) {
        this.titleId = titleId;
        this.switchKey = switchKey;
        this.startKey = startKey;
        this.endKey = endKey;
    }

    /** Shows this reminder's extra row (hiding the other one) and fills it from the preferences. */
    protected abstract void setupExtraRow();

    /** Stores the extra row's value. */
    protected abstract void saveExtraRow();

    /** Pushes the stored reminder to the connected band. */
    protected abstract void pushToBand();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_window);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(titleId));
        enableSwitch = findViewById(R.id.sw_reminder);
        startPicker = findViewById(R.id.np_startTime);
        endPicker = findViewById(R.id.np_endTime);

        setupSlots(startPicker, 16, PreferenceUtils.getInt(this, startKey, 0));
        setupSlots(endPicker, 17, PreferenceUtils.getInt(this, endKey, 27));
        setupExtraRow();
        enableSwitch.setChecked(PreferenceUtils.getBoolean(this, switchKey, false));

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
    private static void setupSlots(NumberPicker picker, int firstSlot, int value) {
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
        PreferenceUtils.putBoolean(this, switchKey, enableSwitch.isChecked());
        PreferenceUtils.putInt(this, startKey, startPicker.getValue());
        PreferenceUtils.putInt(this, endKey, endPicker.getValue());
        saveExtraRow();
        if (WearableBleManager.getInstance().isConnected()) {
            pushToBand();
        }
        Toast.makeText(this, R.string.commonUI_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
