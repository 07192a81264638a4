/*
 * Dialog that chooses a duration of 3 to 15 seconds on one picker and stores the picker index
 * under Constants.brightDuration. The stored index is loaded into both the picker and
 * selectedValue, and the picker listener updates selectedValue. Confirm stores it and calls
 * listener.refreshAlarmTime before closing; cancel closes without writing.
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

import butterknife.ButterKnife;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import java.util.ArrayList;
import java.util.List;

public class SedentaryTimeDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangedListener {
    Context            context;
    AlarmTimeCallback  listener;
    NumberPickerView   picker;
    NormalTextView     unitText;
    NormalTextView     centerText;
    NormalButton       confirmButton;
    ImageView          cancelIcon;

    /**
     * A picker index from 0 to 12, not a number of seconds: index i stands for i + 3 seconds.
     */
    int selectedValue;

    public SedentaryTimeDialog(@NonNull Context context, int themeResId, AlarmTimeCallback listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = View.inflate(context, R.layout.dialog_bright_picker, null);
        ButterKnife.bind(inflate);
        setContentView(inflate);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed size and centred; a tap outside does not close it.
        setCanceledOnTouchOutside(false);

        lp.gravity = Gravity.CENTER;
        lp.height = DensityUtils.getInstance().dpToPx(350.0F, context);
        lp.width = DensityUtils.getInstance().dpToPx(251.0F, context);
        window.setAttributes(lp);

        picker = findViewById(R.id.picker_sedentary_time);
        unitText = findViewById(R.id.tv_unitText);
        centerText = findViewById(R.id.tv_centerText);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelIcon = findViewById(R.id.iv_cancel);

        confirmButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);

        setupPicker();
    }

    private void setupPicker() {
        List<String> hours = new ArrayList<>();
        hours.clear();
        unitText.setText("s");
        // Values from 3 to 15 seconds
        for (int first = 0; first <= 12; first++) {
            int fiveFirst = (first + 3);
            hours.add(DateUtils.formatTwoDigits(fiveFirst));
        }
        String[] state = new String[hours.size()];
        picker.setDisplayedValues(hours.toArray(state));
        picker.setMinValue(0);
        picker.setMaxValue(state.length - 1);
        picker.setOnValueChangedListener(this);

        // Defaults to index 0, that is 3 seconds, when nothing was stored.
        selectedValue = PreferenceUtils.getInt(this.context, Constants.brightDuration, 0);
        picker.setValue(selectedValue);
    }

    @Override
    public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
        Log.d("dorlebex5", "onValueChange: old " + oldVal + "  new " + newVal);
        selectedValue = newVal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The index is stored as is, so choosing "10" saves 7 and "15" saves 12.
                PreferenceUtils.putInt(this.context, Constants.brightDuration, selectedValue);
                listener.refreshAlarmTime();
                dismiss();
                break;
            case R.id.iv_cancel:
                // Leaves the stored value unchanged and does not notify the listener.
                dismiss();
                break;
        }
    }
}
