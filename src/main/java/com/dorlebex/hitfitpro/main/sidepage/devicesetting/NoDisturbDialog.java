/*
 * Dialog that edits a do-not-disturb window: an on/off switch plus start and end pickers in
 * half-hour steps, stored as slot indices under the bright* preference keys. setupPickers loads
 * the stored indices into both the saved fields (startValue, endValue) and the pending fields
 * (tempStart, tempEnd); the picker listeners update only the pending pair. Confirm stores the
 * switch state. When the switch is on and the range is valid, it also stores the pending pair,
 * asks the device handler to sync its alert schedule and calls listener.refreshAlarmTime. Cancel
 * restores the pickers to the saved pair and closes without writing anything.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import java.util.ArrayList;
import java.util.List;

public class NoDisturbDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangedListener {
    Context            context;
    /**
     * Notified through refreshAlarmTime only after an accepted, enabled range has been stored.
     */
    AlarmTimeCallback  listener;

    SwitchButton disturbSwitch;
    NumberPickerView   startPicker;
    NumberPickerView   endPicker;

    NormalTextView     startUnitText;
    NormalTextView     startCenterText;
    NormalTextView     endUnitText;
    NormalTextView     endCenterText;
    NormalButton       confirmButton;
    ImageView          cancelIcon;

    /**
     * startValue and endValue are the indices read from preferences; tempStart and tempEnd hold
     * the unsaved picker choices.
     */
    int startValue;
    int endValue;
    int tempStart;
    int tempEnd;

    public NoDisturbDialog(@NonNull Context context, int themeResId, AlarmTimeCallback listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = View.inflate(context, R.layout.dialog_no_disturb_picker, null);
        ButterKnife.bind(inflate);
        setContentView(inflate);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog has a fixed size of 251 by 350 dp, is centred, and cannot be dismissed by a
        // tap outside it.
        setCanceledOnTouchOutside(false);

        lp.gravity = Gravity.CENTER;
        lp.height = DensityUtils.getInstance().dpToPx(350.0F, context);
        lp.width = DensityUtils.getInstance().dpToPx(251.0F, context);
        window.setAttributes(lp);

        disturbSwitch = findViewById(R.id.swbtn_sedentary);
        startPicker = findViewById(R.id.picker_disturb_start_time);
        endPicker = findViewById(R.id.picker_disturb_end_time);
        startUnitText = findViewById(R.id.tv_unitTextStart);
        startCenterText = findViewById(R.id.tv_centerTextStart);
        endUnitText = findViewById(R.id.tv_unitTextEnd);
        endCenterText = findViewById(R.id.tv_centerTextEnd);

        confirmButton = findViewById(R.id.btn_confirm);
        cancelIcon = findViewById(R.id.iv_cancel);

        confirmButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);

        setupPickers();
        // The switch starts from the stored flag, or off if none was saved.
        boolean startDisturb = PreferenceUtils.getBoolean(this.context, Constants.brightSwitch, false);
        disturbSwitch.setChecked(startDisturb);
    }

    private void setupPickers() {
        // Both default to 0, which shows 00:00 on the start picker and 00:30 on the end picker.
        int start = PreferenceUtils.getInt(this.context, Constants.brightStartTime, 0);
        int end = PreferenceUtils.getInt(this.context, Constants.brightEndTime, 0);
        startValue = start;
        endValue = end;
        tempStart = startValue;
        tempEnd = endValue;

        // 48 half-hour slots; the end list is shifted forward by one slot
        List<String> times = new ArrayList<>();
        times.clear();
        // Start index i is minute 30*i of the day: index 0 is "00:00", 17 is "08:30" and 47 is
        // "23:30".
        for (int first = 0; first < 48; first++) {
            int hour = (first / 2) % 24;
            int min = (first % 2) * 30;
            times.add(DateUtils.formatTwoDigits(hour) + ":" + DateUtils.formatTwoDigits(min));
        }
        String[] state = new String[times.size()];
        startPicker.setDisplayedValues(times.toArray(state));
        startPicker.setMinValue(0);
        startPicker.setMaxValue(state.length - 1);
        startPicker.setOnValueChangedListener(startChangeListener);
        startPicker.setValue(startValue);

        times.clear();
        // End index i shows slot i+1, so index 0 is "00:30". Index 47 computes hour 24 % 24 and
        // shows "00:00", which lets a window run to midnight.
        for (int first = 1; first <= 48; first++) {
            int hour = (first / 2) % 24;
            int min = (first % 2) * 30;
            times.add(DateUtils.formatTwoDigits(hour) + ":" + DateUtils.formatTwoDigits(min));
        }
        String[] state2 = new String[times.size()];
        endPicker.setDisplayedValues(times.toArray(state2));
        endPicker.setMinValue(0);
        endPicker.setMaxValue(state2.length - 1);
        endPicker.setOnValueChangedListener(endChangeListener);
        endPicker.setValue(endValue);

        disturbSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            }
        });
    }

    /**
     * Records the choice without saving; nothing is written until confirm.
     */
    NumberPickerView.OnValueChangedListener startChangeListener = new NumberPickerView.OnValueChangedListener() {
        @Override
        public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
            Log.d("yht_0311", "start oldVal=" + oldVal + "\tnewVal=" + newVal);
            tempStart = newVal;
        }
    };

    NumberPickerView.OnValueChangedListener endChangeListener = new NumberPickerView.OnValueChangedListener() {
        @Override
        public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
            Log.d("yht_0311", "end oldVal=" + oldVal + "\tnewVal=" + newVal);
            tempEnd = newVal;
        }
    };

    /**
     * The pickers are wired to startChangeListener and endChangeListener, so this method gets no
     * picker events from this class.
     */
    @Override
    public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The switch value is stored before the range is checked. It is therefore saved
                // even when the range below is rejected and the dialog stays open.
                PreferenceUtils.putBoolean(this.context, Constants.brightSwitch, disturbSwitch.isChecked());
                if (disturbSwitch.isChecked()) {
                    // Start and end pointing at the same time of day is rejected
                    if (tempStart == (tempEnd + 1) % 48) {
                        Toast.makeText(context, context.getResources().getString(R.string.deviceCenter_disturbTip), Toast.LENGTH_SHORT).show();
                    } else {
                        PreferenceUtils.putInt(context, Constants.brightStartTime, tempStart);
                        PreferenceUtils.putInt(context, Constants.brightEndTime, tempEnd);
                        // false is passed when the window is enabled and true on the switched-off
                        // path below.
                        DeviceSyncManager.getInstance().getDeviceHandler().syncAlertSchedule(false);

                        listener.refreshAlarmTime();
                        dismiss();
                    }
                } else {
                    // Switching off neither writes the times nor calls the listener.
                    DeviceSyncManager.getInstance().getDeviceHandler().syncAlertSchedule(true);
                    dismiss();
                }
                break;
            case R.id.iv_cancel:
                // Puts the pickers back to the stored indices; the pending pair is not stored.
                startPicker.setValue(startValue);
                endPicker.setValue(endValue);
                dismiss();
                break;
        }
    }
}
