/*
 * Dialog for the sedentary reminder: a switch and a picker with six idle-minute choices, 30, 60,
 * 90, 120, 150 and 180. onCreate gives the window a fixed centred size, reads sedentaryTime and
 * sedentaryTimeOpen from preferences, and turns the stored minutes into a picker index. On
 * confirm, onClick turns the index back into minutes, stores both values, and sends them to the
 * device handler as text such as "1|60". It then posts AlertTimeEvent and calls the callback. Both
 * buttons close the dialog.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.event.AlertTimeEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Sedentary reminder: on/off (sedentaryTimeOpen) and the idle minutes (sedentaryTime, 30 to 180
 * in steps of 30). Confirm stores both, sends "on|minutes" to the band, posts AlertTimeEvent and
 * tells the caller.
 */
public class SedentaryDialog extends Dialog implements View.OnClickListener {
    /**
     * Minutes between picker choices; the choice at index i is (i + 1) * STEP.
     */
    static final int STEP = 30;
    /**
     * Number of picker choices, so the largest value is STEPS * STEP = 180 minutes.
     */
    static final int STEPS = 6;

    Context context;
    AlarmTimeCallback listener;
    SwitchButton sedentarySwitch;
    NumberPickerView picker;
    /**
     * Picker index from 0 to STEPS - 1, kept in step with the picker by the value listener and
     * read on confirm.
     */
    int selectedIndex;

    public SedentaryDialog(@NonNull Context context, int themeResId, AlarmTimeCallback listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sedentary_picker);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Converts dp to pixels so the dialog has the same physical size on any screen density.
        lp.height = DensityUtils.getInstance().dpToPx(350.0F, context);
        lp.width = DensityUtils.getInstance().dpToPx(251.0F, context);
        window.setAttributes(lp);
        // Only the two buttons close the dialog; a touch outside it does nothing.
        setCanceledOnTouchOutside(false);

        sedentarySwitch = findViewById(R.id.swbtn_sedentary);
        picker = findViewById(R.id.picker_sedentary_time);
        NormalTextView unitText = findViewById(R.id.tv_unitText);
        unitText.setText(context.getString(R.string.deviceCenter_minuteUnit));
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);

        String[] values = new String[STEPS];
        for (int i = 0; i < STEPS; i++) {
            values[i] = String.valueOf((i + 1) * STEP);
        }
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(STEPS - 1);
        int minutes = PreferenceUtils.getInt(context, Constants.sedentaryTime, 30);
        // Minutes to index, clamped to the range: 90 gives 90/30 - 1 = 2 (shows 90); 45 gives 0
        // (shows 30); 0 gives -1, clamped to 0; 300 gives 9, clamped to 5 (shows 180).
        selectedIndex = Math.max(0, Math.min(STEPS - 1, minutes / STEP - 1));
        picker.setValue(selectedIndex);
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView view, int oldVal, int newVal) {
                // Without this listener, confirm would save the value that was showing when the
                // dialog opened.
                selectedIndex = newVal;
            }
        });
        sedentarySwitch.setChecked(PreferenceUtils.getBoolean(context, Constants.sedentaryTimeOpen, false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            boolean open = sedentarySwitch.isChecked();
            // Index to minutes: index 3 gives (3 + 1) * 30 = 120.
            int minutes = (selectedIndex + 1) * STEP;
            PreferenceUtils.putBoolean(context, Constants.sedentaryTimeOpen, open);
            PreferenceUtils.putInt(context, Constants.sedentaryTime, minutes);
            // Sends the flag and the minutes joined by "|": switch on with 60 minutes sends
            // "1|60"; switch off with 180 minutes sends "0|180".
            DeviceSyncManager.getInstance().getDeviceHandler().setSedentaryAlert((open ? "1" : "0") + "|" + minutes);
            EventBus.getDefault().post(new AlertTimeEvent(String.valueOf(minutes)));
            // Called without a null check, so the constructor needs a non-null callback.
            listener.refreshAlarmTime();
        }
        // Runs for both confirm and cancel, so cancel closes the dialog without saving.
        dismiss();
    }
}
