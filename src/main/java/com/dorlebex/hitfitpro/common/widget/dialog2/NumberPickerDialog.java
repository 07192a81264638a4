/*
 * Shows a fixed-size, centred dialog with two NumberPickerView wheels, one in metric and one in
 * imperial units; only the wheel for the current unit is visible. The working value is always held
 * in cm or kg: applyValue pushes it into both wheels, and pickedValue reads it back from the
 * visible one. Switching tabs reads the shown wheel, stores the chosen unit, refills both wheels
 * and then swaps visibility, so the new wheel opens at the converted reading. Confirm reports
 * pickedValue, while the cancel icon and back key write the opening unit back to the preferences.
 */
package com.dorlebex.hitfitpro.common.widget.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.profile.BirthdayListener;
import com.dorlebex.hitfitpro.common.widget.profile.UserInfoField;

/**
 * Profile height (type 0) or weight (type 1) picker with a metric and an imperial wheel. It opens
 * on the unit of the SETTING_UNIT preference. As in HeightPickerDialog, a tab writes the preference
 * at once (UnitUtil converts only in imperial mode) and cancel restores it. Confirm hands the value
 * in centimetres or kilograms (a Float) to the listener as HEIGHT or WEIGHT.
 */
public class NumberPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Row index into the range and convert-mode tables; the constructor treats any value other
     * than TYPE_WEIGHT as TYPE_HEIGHT.
     */
    public static final int TYPE_HEIGHT = 0;
    public static final int TYPE_WEIGHT = 1;

    /**
     * Ranges per type: metric (cm, kg) and imperial (in, lb) minimum and maximum.
     */
    private static final int[][] METRIC_RANGE = {{120, 249}, {20, 199}};
    /**
     * Column 0 of a row is the wheel minimum and column 1 the maximum, so the metric height wheel
     * runs from 120 to 249.
     */
    private static final int[][] IMPERIAL_RANGE = {{45, 99}, {45, 438}};
    /**
     * UnitUtil.convert modes per type: metric to imperial, imperial to metric.
     */
    private static final int[] TO_IMPERIAL = {2, 3};
    private static final int[] TO_METRIC = {7, 8};

    private final Context context;
    private final BirthdayListener listener;
    private final int type;
    private float value;
    private boolean imperial;
    /**
     * Unit preference when the dialog was made, written back on cancel.
     */
    private final boolean savedImperial;
    private NormalTextView tvMetric;
    private NormalTextView tvImperial;
    private NormalTextView tvUnit;
    private View lineMetric;
    private View lineImperial;
    private NumberPickerView pickerMetric;
    private NumberPickerView pickerImperial;

    public NumberPickerDialog(Context context, int themeResId, BirthdayListener listener, int type) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // Clamping to 0 or 1 keeps the two-row tables in range; for example, type 5 becomes
        // height.
        this.type = type == TYPE_WEIGHT ? TYPE_WEIGHT : TYPE_HEIGHT;
        // Until setValue is called, the wheels open on the metric minimum, such as 120 cm or 20
        // kg.
        this.value = METRIC_RANGE[this.type][0];
        this.imperial = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
        this.savedImperial = imperial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(context, R.layout.dialog_height_weight, null));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window is fixed at 251 by 372 dp, converted to pixels for this device.
        lp.height = DensityUtils.getInstance().dpToPx(372, context);
        lp.width = DensityUtils.getInstance().dpToPx(251, context);
        window.setAttributes(lp);
        // Outside taps don't close the dialog, which leaves the cancel icon, the back key and
        // confirm as the only ways out.
        setCanceledOnTouchOutside(false);

        tvMetric = (NormalTextView) findViewById(R.id.tv_metric);
        tvImperial = (NormalTextView) findViewById(R.id.tv_imperial);
        tvUnit = (NormalTextView) findViewById(R.id.tv_unitText);
        lineMetric = findViewById(R.id.view_metricLine);
        lineImperial = findViewById(R.id.view_imperialLine);
        pickerMetric = (NumberPickerView) findViewById(R.id.picker_viewMetric);
        pickerImperial = (NumberPickerView) findViewById(R.id.picker_viewImetric);
        tvMetric.setOnClickListener(this);
        tvImperial.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        pickerMetric.setMinValue(METRIC_RANGE[type][0]);
        pickerMetric.setMaxValue(METRIC_RANGE[type][1]);
        pickerImperial.setMinValue(IMPERIAL_RANGE[type][0]);
        pickerImperial.setMaxValue(IMPERIAL_RANGE[type][1]);
        // Order matters: applyValue needs the wheels found above, and showUnit then hides the
        // wheel not in use.
        applyValue();
        showUnit(imperial);
    }

    /**
     * The value the wheels open on, in centimetres or kilograms.
     */
    public void setValue(float value) {
        this.value = value;
        // Before onCreate this only stores the value, because applyValue returns early while
        // pickerMetric is null; onCreate applies it later.
        applyValue();
    }

    public NumberPickerView getMetricHeightPicker() {
        // Each of these getters returns null when the dialog is of the other type, and also before
        // onCreate has found the wheels.
        return type == TYPE_HEIGHT ? pickerMetric : null;
    }

    public NumberPickerView getImperialHeightPicker() {
        return type == TYPE_HEIGHT ? pickerImperial : null;
    }

    public NumberPickerView getMetricWeightPicker() {
        return type == TYPE_WEIGHT ? pickerMetric : null;
    }

    public NumberPickerView getImperialWeightPicker() {
        return type == TYPE_WEIGHT ? pickerImperial : null;
    }

    private void applyValue() {
        if (pickerMetric == null) {
            return;
        }
        // Both wheels are filled from the same cm or kg value, the imperial one through UnitUtil
        // with this type's to-imperial mode, and each is rounded to a whole wheel step.
        pickerMetric.setValue(Math.round(value));
        pickerImperial.setValue(Math.round(UnitUtil.convert(value, TO_IMPERIAL[type])));
    }

    /**
     * The value of the wheel shown, in cm or kg.
     */
    private float pickedValue() {
        // A reading from the imperial wheel is converted back with this type's to-metric mode and
        // so can be fractional, while a reading from the metric wheel is the wheel's integer.
        return imperial ? UnitUtil.convert((float) pickerImperial.getValue(), TO_METRIC[type]) : pickerMetric.getValue();
    }

    private void showUnit(boolean imperialUnit) {
        imperial = imperialUnit;
        // The selected tab's text is white and the other grey, and only the selected tab's
        // underline and wheel are shown.
        tvImperial.setTextColor(context.getResources().getColor(imperialUnit ? R.color.mainWhite : R.color.mainGray));
        tvMetric.setTextColor(context.getResources().getColor(imperialUnit ? R.color.mainGray : R.color.mainWhite));
        lineImperial.setVisibility(imperialUnit ? View.VISIBLE : View.GONE);
        lineMetric.setVisibility(imperialUnit ? View.GONE : View.VISIBLE);
        pickerImperial.setVisibility(imperialUnit ? View.VISIBLE : View.GONE);
        pickerMetric.setVisibility(imperialUnit ? View.GONE : View.VISIBLE);
        int unit;
        if (type == TYPE_HEIGHT) {
            unit = imperialUnit ? R.string.commonUnit_in : R.string.commonUnit_cm;
        } else {
            unit = imperialUnit ? R.string.commonUnit_lbs : R.string.commonUnit_kg;
        }
        tvUnit.setText(context.getString(unit));
    }

    @Override
    public void onBackPressed() {
        // Back acts like the cancel icon: the unit read at construction is written back before the
        // dialog closes.
        PreferenceUtils.putBoolean(context, Constants.settingUnit, savedImperial);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_metric || id == R.id.tv_imperial) {
            // The other wheel takes over the value of the one shown so far.
            value = pickedValue();
            // pickedValue has to run first, while imperial still names the wheel being left. The
            // new unit is then stored at once, and applyValue writes the converted value into both
            // wheels before showUnit flips which one is visible.
            PreferenceUtils.putBoolean(context, Constants.settingUnit, id == R.id.tv_imperial);
            applyValue();
            showUnit(id == R.id.tv_imperial);
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                // The listener gets the visible wheel's value in cm or kg; unlike on cancel, the
                // unit chosen in the dialog stays saved.
                listener.refreshUserInfo(type == TYPE_HEIGHT ? UserInfoField.HEIGHT : UserInfoField.WEIGHT, pickedValue());
            }
            dismiss();
        } else if (id == R.id.iv_cancel) {
            // Writes back the unit preference read at construction, undoing any tab switches made
            // in the dialog.
            PreferenceUtils.putBoolean(context, Constants.settingUnit, savedImperial);
            cancel();
        }
    }
}
