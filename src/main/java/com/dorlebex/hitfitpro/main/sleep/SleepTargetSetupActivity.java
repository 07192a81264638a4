/*
 * Lets the user pick a sleep start and end time on two pickers in half-hour steps, then checks the
 * span and stores both times in the daily goal. onCreate binds the views and calls initPickers,
 * which loads any stored times (keeping 22:00 and 08:00 when none are set), fills both pickers
 * with the same labels and selects the stored slots. The picker listeners keep sleepStart and
 * sleepEnd current in minutes since midnight. The confirm click checks that the span is between 4
 * and 12 hours, saves or updates the goal through HealthDbManager and posts it on EventBus.
 */
package com.dorlebex.hitfitpro.main.sleep;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 睡眠时间设置页面。
 */
public class SleepTargetSetupActivity extends BaseActivity {


    @BindView(R.id.picker_sleepStart)
    NumberPicker pickerSleepStart;
    @BindView(R.id.picker_sleepEnd)
    NumberPicker pickerSleepEnd;

    /**
     * Both values are minutes since midnight; the picker listeners overwrite them, and so does a
     * stored goal when one is set.
     */
    int sleepStart = 1320;//22:00
    int sleepEnd = 480;//08:00

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_target_setup);

        // Binding must come before initPickers, which uses the picker fields.
        ButterKnife.bind(this);
        initPickers();
    }

    private void initPickers(){
        DailyGoal dailyGoal = HealthDbManager.getInstance().loadGoal();
        if ( dailyGoal != null ) {
            // A stored pair of zero and zero counts as unset, so the defaults stay; any other pair
            // replaces both values, even if one side is zero.
            if ( dailyGoal.getDayStartSleep() != 0 || dailyGoal.getDayEndSleep() != 0) {
                sleepStart = dailyGoal.getDayStartSleep();
                sleepEnd = dailyGoal.getDayEndSleep();
            }
        }
        List<String> times = new ArrayList<>();
        // 从00:00按30分钟为基数向后累加
        for (int i = 0; i < 24 * 60; i += 30) {
            times.add(DateUtils.formatMinutes(i));
        }
        String[] itemsArray = new String[times.size()];
        times.toArray(itemsArray);
        pickerSleepEnd.setDisplayedValues(itemsArray);
        pickerSleepEnd.setMinValue(0);
        pickerSleepEnd.setMaxValue(itemsArray.length - 1);

        // Turns minutes into a picker index: 480 has no remainder, giving 8 * 2 = 16 (08:00); 510
        // gives 8 * 2 + 1 = 17 (08:30). Any other remainder also maps to the :30 slot, so 495
        // gives 17.
        int offsetValue = sleepEnd % 60 == 0?sleepEnd / 60 * 2:sleepEnd / 60 * 2 + 1;
        pickerSleepEnd.setValue(offsetValue);

        pickerSleepStart.setDisplayedValues(itemsArray);
        pickerSleepStart.setMinValue(0);
        pickerSleepStart.setMaxValue(itemsArray.length - 1);

        int offsetValue2 = sleepStart % 60 == 0?sleepStart / 60 * 2:sleepStart / 60 * 2 + 1;
        pickerSleepStart.setValue(offsetValue2);

        pickerSleepStart.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                // The chosen label is parsed back into minutes, so the field follows the displayed
                // text rather than the index.
                String text = picker.getDisplayedValues()[newVal];
                sleepStart = DateUtils.parseMinutes(text);
            }
        });
        pickerSleepEnd.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                String text = picker.getDisplayedValues()[newVal];
                sleepEnd = DateUtils.parseMinutes(text);
            }
        });
    }


    @OnClick({R.id.iv_back, R.id.rlay_SleepInterval, R.id.rly_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // This click has no action.
            case R.id.rlay_SleepInterval:
                break;
            case R.id.rly_confirm:
                //判断睡眠时间设置小于4小时或大于12小时,禁止保存
                int hours = sleepEnd - sleepStart;
                if ( hours < 0) {
                    hours = hours + 24 * 60;
                }
                // Both bounds are inclusive, so exactly 240 or 720 minutes passes.
                if ( hours < 4 * 60 || hours > 12 * 60) {
                    Toast.makeText(this,getString(R.string.sleep_tip),Toast.LENGTH_SHORT).show();
                }else {
                    //修改时间信息
                    DailyGoal dailyGoal = HealthDbManager.getInstance().loadGoal();
                    if ( dailyGoal != null ){
                        dailyGoal.setDayEndSleep(sleepEnd);
                        dailyGoal.setDayStartSleep(sleepStart);

                        HealthDbManager.getInstance().updateGoal(dailyGoal);
                        // The saved goal is posted so that subscribers can refresh with the new
                        // times.
                        EventBus.getDefault().post(dailyGoal);
                    } else {
                        // No goal is stored yet: a daily goal with the default 8000 steps is
                        // created to hold the chosen times.
                        dailyGoal = new DailyGoal(HealthDbManager.getInstance().getCurrentUserId(), null, 1, 8000, sleepStart, sleepEnd, 0, 0, 0f, 0);
                        HealthDbManager.getInstance().saveGoal(dailyGoal);
                        EventBus.getDefault().post(dailyGoal);
                    }
                    // The screen closes only after a save; a rejected span keeps it open with the
                    // toast.
                    finish();
                }
                break;
        }
    }

    /**
     * Both overrides only call the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
