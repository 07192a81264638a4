/*
 * A modal dialog for choosing a weight on either a kilogram picker (30–149) or a pound picker
 * (66–331), switched by two tabs, with the same life cycle as the height dialog. onCreate sizes
 * the window, bindViews wires the clicks and picker listeners and reads a weight extra from the
 * host Activity's intent, and initPickers fills the labels before loadSessionWeight positions the
 * pickers and applies the stored unit. Tab clicks persist the unit preference straight away,
 * cancel and back put back the value read at construction, and confirm posts a HeightWeightEvent
 * on the default EventBus before closing.
 */
package com.dorlebex.hitfitpro.common.widget.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.HeightWeightEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WeightPickerDialog extends Dialog implements View.OnClickListener {

    private NormalTextView tvMetric;
    private NormalTextView tvImperial;
    private NumberPickerView pickerMetric;
    private NumberPickerView pickerImperial;
    private View lineMetric;
    private View lineImperial;
    private ImageView ivCancel;
    private NormalButton confirmButton;
    private List<String> lbsItems = new ArrayList<>();
    private List<String> kgItems = new ArrayList<>();
    /**
     * Each array is one slot larger than its label list. The picker max value is taken from the
     * list size, so the kilogram picker's indexes run 0..119 and the pound picker's run 0..265.
     */
    private String[] kgLabels = new String[121];
    private String[] lbsLabels = new String[267];
    private NormalTextView tvUnit;

    private Context context;
    private float initialKg = 70;
    /**
     * Field initializers run before the constructor body, so this field and selectedWeight start
     * at 70 whatever weight is passed to the constructor.
     */
    private int unusedDefaultKg = (int) initialKg;
    private int unusedDefaultLbs = 154;
    private float selectedWeight = initialKg;
    private boolean imperialSelected = false;
    /**
     * Set to true only by the picker listeners. Until then, a selectedWeight of exactly 70 is
     * treated as "nothing chosen".
     */
    private boolean weightPicked = false;
    /**
     * Captured once, when the object is built. cancel and back write it back to undo unit changes
     * made through the tabs.
     */
    private boolean savedImperial = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
    Bundle extras;


    public WeightPickerDialog(@NonNull Context context, int themeResId, float initialKg) {
        super(context, themeResId);
        this.context = context;
        this.initialKg = initialKg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(context, R.layout.dialog_height_weight, null);
        setContentView(v);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Outside touches do not close the dialog, so every exit goes through cancel, back or
        // confirm, and each of them settles the unit preference.
        setCanceledOnTouchOutside(false);
        lp.gravity = Gravity.CENTER;
        lp.height = DensityUtils.getInstance().dpToPx(372, context);
        lp.width = DensityUtils.getInstance().dpToPx(251, context);
        window.setAttributes(lp);

        bindViews();
        initPickers();
    }

    private void bindViews() {
        tvMetric = (NormalTextView) findViewById(R.id.tv_metric);
        tvImperial = (NormalTextView) findViewById(R.id.tv_imperial);
        tvUnit = (NormalTextView) findViewById(R.id.tv_unitText);
        pickerMetric = (NumberPickerView) findViewById(R.id.picker_viewMetric);
        pickerImperial = (NumberPickerView) findViewById(R.id.picker_viewImetric);
        lineMetric = (View) findViewById(R.id.view_metricLine);
        lineImperial = (View) findViewById(R.id.view_imperialLine);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        confirmButton = (NormalButton) findViewById(R.id.btn_confirm);
        tvMetric.setOnClickListener(WeightPickerDialog.this);
        tvImperial.setOnClickListener(WeightPickerDialog.this);
        ivCancel.setOnClickListener(WeightPickerDialog.this);
        confirmButton.setOnClickListener(WeightPickerDialog.this);
        // Needs an Activity context because of the cast. A weight extra overrides selectedWeight,
        // but an extra of exactly 70 still counts as unchanged until a picker moves.
        extras = ((Activity) context).getIntent().getExtras();
        if (extras != null && extras.containsKey(Constants.bundleWeight))
            selectedWeight = (float) extras.getDouble(Constants.bundleWeight);
        setPickerListeners();
    }

    private void setPickerListeners() {
        pickerImperial.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // The pound label (index + 66) goes through UnitUtil.convert with mode 8 and is
                // stored in the field that the metric listener fills with newVal + 30.
                selectedWeight = UnitUtil.convert((float) (newVal + 66), 8);
                weightPicked = true;
            }
        });

        pickerMetric.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                selectedWeight = newVal + 30;
                weightPicked = true;
            }
        });
    }

    private void initPickers() {
        for (int i = 30; i < 150; i++) {
            kgItems.add(String.valueOf(i));
        }
        pickerMetric.setDisplayedValues(kgItems.toArray(kgLabels));
        pickerMetric.setMinValue(0);
        // Indexes map to labels by offset: index 40 shows 70 and index 0 shows 30.
        pickerMetric.setMaxValue(kgItems.size() - 1);

        for (int i = 66; i < 332; i++) {
            lbsItems.add(String.valueOf(i));
        }
        pickerImperial.setDisplayedValues(lbsItems.toArray(lbsLabels));
        pickerImperial.setMinValue(0);
        pickerImperial.setMaxValue(lbsItems.size() - 1);
        // Must follow the label setup, because loading positions the pickers by index.
        loadSessionWeight();
    }

    private void loadSessionWeight() {
        if (StringUtils.isEmpty(HitFitApplication.getInstance().getSession().getWeight())) {
            // These fallback indexes show 70 kg and 154 lbs. They remain if a conversion below
            // throws, for example when a NaN weight makes the BigDecimal constructor fail.
            pickerMetric.setValue(40);
            pickerImperial.setValue(88);
            try {
                // Half-up rounding: an initialKg of 68.4 gives 68, which is index 38.
                int intValue = new BigDecimal(initialKg).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 30);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final int intValue = new BigDecimal(UnitUtil.convert(initialKg, 3))
                        .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 66);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvUnit.setText(R.string.commonUnit_kg);
        } else {
            try {
                // The session weight is parsed and rounded half-up for kilograms. That rounded
                // integer, not the raw value, is converted with mode 3 for the pound picker. On a
                // parse failure the exception is printed and the current positions stay.
                float f = Float.parseFloat(HitFitApplication.getInstance().getSession().getWeight());
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 30);
                f = UnitUtil.convert((float) intValue, 3);
                intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 66);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // switchUnit afterwards resets the visible picker from selectedWeight or initialKg, so the
        // session-derived position survives only on the hidden picker.
        switchUnit(PreferenceUtils.getBoolean(getContext(), Constants.settingUnit, false));
    }

    @Override
    public void onBackPressed() {
        // Puts back the unit preference read at construction before the normal back handling
        // dismisses the dialog.
        PreferenceUtils.putBoolean(context, Constants.settingUnit, savedImperial);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                PreferenceUtils.putBoolean(context, Constants.settingUnit, savedImperial);
                cancel();
                break;
            case R.id.tv_metric:
                // Writes the preference immediately; confirm later reads the unit from
                // preferences, not from imperialSelected.
                PreferenceUtils.putBoolean(context, Constants.settingUnit, false);
                switchUnit(imperialSelected = false);
                break;
            case R.id.tv_imperial:
                PreferenceUtils.putBoolean(context, Constants.settingUnit, true);
                switchUnit(imperialSelected = true);
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    private void switchUnit(boolean imperialUnit) {
        if (imperialUnit) {
            tvImperial.setTextColor(getContext().getResources().getColor(R.color.mainWhite));
            lineImperial.setVisibility(View.VISIBLE);
            tvMetric.setTextColor(getContext().getResources().getColor(R.color.mainGray));
            lineMetric.setVisibility(View.GONE);
            pickerImperial.setVisibility(View.VISIBLE);
            pickerMetric.setVisibility(View.GONE);
            tvUnit.setText(getContext().getResources().getString(R.string.commonUnit_lbs));

            // The check compares against the literal 70.0F, not initialKg, so the unchanged test
            // works the same whatever weight the caller passed in.
            if (selectedWeight == 70.0F && !weightPicked) {
                float f = UnitUtil.convert(initialKg, 3);
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 66);
            } else {
                // Picked state: the current selectedWeight is converted with mode 3 and rounded
                // half-up to find the pound index.
                float f = UnitUtil.convert(selectedWeight, 3);
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 66);
            }
        } else {
            tvImperial.setTextColor(getContext().getResources().getColor(R.color.mainGray));
            lineImperial.setVisibility(View.GONE);
            tvMetric.setTextColor(getContext().getResources().getColor(R.color.mainWhite));
            lineMetric.setVisibility(View.VISIBLE);
            pickerImperial.setVisibility(View.GONE);
            pickerMetric.setVisibility(View.VISIBLE);
            tvUnit.setText(getContext().getResources().getString(R.string.commonUnit_kg));

            if (selectedWeight == 70.0F && !weightPicked) {
                int intValue = new BigDecimal(initialKg).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 30);
            } else {
                // Picked state: selectedWeight is rounded half-up and offset by 30 to find the
                // kilogram index.
                int intValue = new BigDecimal(selectedWeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 30);
            }
        }
    }

    private void confirm() {
        // The unit flag in the event follows the stored preference, which reflects the last tab
        // tapped or the value set outside the dialog.
        imperialSelected = PreferenceUtils.getBoolean(getContext(), Constants.settingUnit, false);
        // The third argument false marks a weight; the height dialog passes true. A value of
        // exactly 70 that was not picked by the user reports initialKg.
        HeightWeightEvent event = selectedWeight == 70.0F && !weightPicked ? new HeightWeightEvent(initialKg, imperialSelected,
                false) : new HeightWeightEvent(selectedWeight, imperialSelected, false);
        EventBus.getDefault().post(event);
        // Dismisses after posting, so subscribers get the event before the dialog goes away
        // through its cancel path.
        cancel();
    }

}
