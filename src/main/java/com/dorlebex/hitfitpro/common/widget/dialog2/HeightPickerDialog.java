/*
 * A modal dialog that lets the user pick a height either on a centimetre picker (80–249) or an
 * inch picker (31–97), switched by two tabs. onCreate sizes the window, then bindViews wires the
 * clicks and picker listeners and reads any height extra from the host Activity's intent. After
 * that, initPickers fills the labels and hands off to loadSessionHeight, which positions both
 * pickers and shows the unit stored in preferences. Each tab click writes the unit preference at
 * once; cancel and back restore the value captured when the dialog was built. Confirm posts a
 * HeightWeightEvent on the default EventBus and closes the dialog.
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
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class HeightPickerDialog extends Dialog implements View.OnClickListener {

    private NormalTextView tvMetric, tvImperial;
    private NumberPickerView pickerMetric, pickerImperial;
    private View lineMetric, lineImperial;
    private ImageView ivCancel;
    private NormalButton confirmButton;
    private List<String> inchItems = new ArrayList<>();
    private List<String> cmItems = new ArrayList<>();
    /**
     * The array sizes equal the label counts: 249 - 80 + 1 = 170 and 97 - 31 + 1 = 67. Throughout
     * the dialog, a picker index is the label value minus 80 or minus 31.
     */
    private String[] cmLabels = new String[170];
    private String[] inchLabels = new String[67];
    private NormalTextView tvUnit;
    private Context context;
    /**
     * Besides being the fallback, a selectedHeight equal to this that was not picked is read as
     * unchanged, and initialHeight is reported instead.
     */
    private int defaultCm = 175;
    private int unusedDefaultInch = 69;
    /**
     * Field initializers run before the constructor body, so selectedHeight always starts at 175
     * whatever height is passed in, while initialHeight is then replaced by the constructor
     * argument.
     */
    private float initialHeight = defaultCm;
    private float selectedHeight = defaultCm;
    private boolean imperialSelected = false;
    /**
     * Set only by the picker listeners. Together with the 175 check, it decides whether
     * initialHeight or selectedHeight is shown and reported.
     */
    private boolean heightPicked = false;
    /**
     * Read once, when the dialog object is built, so cancel and back can undo any unit change made
     * by tapping the tabs.
     */
    private boolean savedImperial = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit,
            false);
    Bundle extras;

    public HeightPickerDialog(@NonNull Context context, int themeResId, float initialHeight) {
        super(context, themeResId);
        this.context = context;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(context, R.layout.dialog_height_weight, null);
        setContentView(v);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With outside touches disabled, the only ways out are the cancel icon, back and confirm,
        // and each of these handles the unit preference itself.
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
        pickerMetric = (NumberPickerView) findViewById(R.id.picker_viewMetric);
        pickerImperial = (NumberPickerView) findViewById(R.id.picker_viewImetric);
        lineMetric = (View) findViewById(R.id.view_metricLine);
        lineImperial = (View) findViewById(R.id.view_imperialLine);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        confirmButton = (NormalButton) findViewById(R.id.btn_confirm);
        tvUnit = (NormalTextView) findViewById(R.id.tv_unitText);
        tvMetric.setOnClickListener(HeightPickerDialog.this);
        tvImperial.setOnClickListener(HeightPickerDialog.this);
        ivCancel.setOnClickListener(HeightPickerDialog.this);
        confirmButton.setOnClickListener(HeightPickerDialog.this);
        // The cast requires the dialog to be created with an Activity context. A height extra
        // replaces selectedHeight, though an extra of exactly 175 still counts as unchanged,
        // because heightPicked is false.
        extras = ((Activity) context).getIntent().getExtras();
        if (extras != null && extras.containsKey(Constants.bundleHeight))
            selectedHeight = (float) extras.getDouble(Constants.bundleHeight);
        setPickerListeners();
    }

    private void setPickerListeners() {
        pickerImperial.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // The inch label (index + 31) is passed through UnitUtil.convert with mode 7 and
                // stored in the same field that the metric listener fills with newVal + 80.
                selectedHeight = UnitUtil.convert((float) (newVal + 31), 7);
                heightPicked = true;
            }
        });

        pickerMetric.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                selectedHeight = newVal + 80;
                heightPicked = true;
            }
        });
    }


    private void initPickers() {
        for (int i = 80; i < 250; i++) {
            cmItems.add(String.valueOf(i));
        }
        // toArray fills these exactly sized arrays in place and returns them, so the max index is
        // the label count minus one.
        pickerMetric.setDisplayedValues(cmItems.toArray(cmLabels));
        pickerMetric.setMinValue(0);
        pickerMetric.setMaxValue(cmLabels.length - 1);

        for (int i = 31; i < 98; i++) {
            inchItems.add(String.valueOf(i));
        }
        pickerImperial.setDisplayedValues(inchItems.toArray(inchLabels));
        pickerImperial.setMinValue(0);
        pickerImperial.setMaxValue(inchLabels.length - 1);
        // Has to run after the labels and ranges are set, because it positions the pickers by
        // index.
        loadSessionHeight();
    }

    private void loadSessionHeight() {
        if (StringUtils.isEmpty(HitFitApplication.getInstance().getSession().getHeight())) {
            // These fallback positions are 175 cm and 69 in. They stay if the conversions below
            // throw; for example, a NaN initialHeight makes the BigDecimal constructor throw
            // NumberFormatException.
            pickerMetric.setValue(defaultCm - 80);
            pickerImperial.setValue(69 - 31);
            try {
                // Rounds half-up: an initialHeight of 172.6 becomes 173, which is index 93.
                int intValue = new BigDecimal(initialHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 80);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                int intValue = new BigDecimal(UnitUtil.convert(initialHeight, 2))
                        .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 31);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvUnit.setText(context.getString(R.string.commonUnit_cm));
        } else {
            try {
                // If the stored session string fails to parse, the exception is printed and both
                // pickers keep whatever positions they already had.
                float f = Float.parseFloat(HitFitApplication.getInstance().getSession().getHeight());
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 80);
                f = UnitUtil.convert((float) intValue, 2);
                // Here the converted value is rounded with RoundingMode.UP, so 68.1 becomes 69,
                // while every other path in this dialog rounds half-up.
                intValue = new BigDecimal(f).setScale(0, RoundingMode.UP).intValue();
                pickerImperial.setValue(intValue - 31);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // switchUnit then positions the visible picker again from selectedHeight or initialHeight,
        // so the session-based value is kept only on the hidden picker.
        switchUnit(PreferenceUtils.getBoolean(getContext(), Constants.settingUnit, false));
    }

    @Override
    public void onBackPressed() {
        // Restores the unit preference captured at construction, undoing any tab clicks made while
        // the dialog was open.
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
                // The preference is written immediately. confirm reads it back from here rather
                // than from imperialSelected.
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
            tvUnit.setText(getContext().getResources().getString(R.string.commonUnit_in));

            // Unchanged state: the inch position is derived from initialHeight through
            // UnitUtil.convert mode 2 and half-up rounding. Otherwise it comes from the current
            // selectedHeight.
            if (selectedHeight == defaultCm && !heightPicked) {
                float f = UnitUtil.convert(initialHeight, 2);
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 31);
            } else {
                float f = UnitUtil.convert(selectedHeight, 2);
                int intValue = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerImperial.setValue(intValue - 31);
            }
        } else {
            tvImperial.setTextColor(getContext().getResources().getColor(R.color.mainGray));
            lineImperial.setVisibility(View.GONE);
            tvMetric.setTextColor(getContext().getResources().getColor(R.color.mainWhite));
            lineMetric.setVisibility(View.VISIBLE);
            pickerImperial.setVisibility(View.GONE);
            pickerMetric.setVisibility(View.VISIBLE);
            tvUnit.setText(getContext().getResources().getString(R.string.commonUnit_cm));

            if (selectedHeight == defaultCm && !heightPicked) {
                int intValue = new BigDecimal(initialHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 80);
            } else {
                int intValue = new BigDecimal(selectedHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                pickerMetric.setValue(intValue - 80);
            }
        }
    }

    private void confirm() {
        // The preference written by the last tab click, or the stored value if no tab was clicked,
        // decides the unit flag sent with the event.
        imperialSelected = PreferenceUtils.getBoolean(getContext(), Constants.settingUnit, false);
        // The third argument is true in this dialog. An unchanged state reports initialHeight;
        // otherwise the last picked value is reported.
        HeightWeightEvent event = selectedHeight == defaultCm && !heightPicked ? new HeightWeightEvent(initialHeight,
                imperialSelected, true) :
                new HeightWeightEvent(selectedHeight, imperialSelected, true);
        EventBus.getDefault().post(event);
        // cancel runs after the post, so subscribers receive the event even though the dialog
        // closes through its cancel path.
        cancel();
    }

}
