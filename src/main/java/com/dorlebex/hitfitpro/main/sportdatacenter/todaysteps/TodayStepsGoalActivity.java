/*
 * Lets the user pick a daily step goal from a wheel of 31 values, 5000 to 20000 in steps of 500,
 * and save it. onStart rebuilds the wheel, preselects the stored goal from HealthDbManager and
 * shows last week's Sunday-to-Saturday average from DailyDao. Confirming parses the shown entry
 * back to a number and inserts or updates the goal through GoalDao. It then copies the goal into
 * the session, posts a GoalChangedEvent and closes the screen.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.dao.DailyDao;
import com.dorlebex.hitfitpro.common.dao.GoalDao;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TodayStepsGoalActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_setup)
    TextView tvSetup;
    @BindView(R.id.picker_step_goal)
    NumberPickerView pickerView;
    @BindView(R.id.iv_steps_target_confirm)
    ImageView ivStepTargetConfirm;
    @BindView(R.id.current_steps)
    TextView tvCurrentSteps;
    @BindView(R.id.current_steps_last_week)
    TextView tvCurrentStepsLastWeek;

    /**
     * Wheel entry i stands for minSteps + stepIncrement*i. The entry list, the change listener and
     * the preselection all depend on this mapping.
     */
    private int minSteps = 5000;
    private int stepIncrement = 500;
    private int goalSteps = 8000;
    private int selectedIndex = 0;
    String[] displayValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_steps_goal);

        ButterKnife.bind(this);

        tvTitle.setText(R.string.targetSetting_navigation);
        tvSetup.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        // The wheel and the last-week figure are rebuilt every time the screen starts. Coming back
        // to it moves the wheel back to the stored goal, when one exists.
        super.onStart();

        List<String> numberList = new ArrayList<>();

        // 31 entries: i = 0 gives 5000 and i = 30 gives 5000 + 500*30 = 20000.
        for (int i = 0; i < 31; i++) {
            numberList.add(StringUtils.formatStepCount(minSteps + stepIncrement * i));
        }

        displayValues = numberList.toArray(new String[numberList.size()]);
        pickerView.setDisplayedValues(displayValues);
        pickerView.setMinValue(0);
        pickerView.setMaxValue(displayValues.length - 1);
        pickerView.setSelectedTextColor(getResources().getColor(R.color.mainWhite));
        pickerView.setNormalTextColor(getResources().getColor(R.color.mainGray));


        pickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                selectedIndex = newVal;
                // Inverse of the entry mapping, so index 6 gives 6*500 + 5000 = 8000.
                goalSteps = selectedIndex * stepIncrement + minSteps;
                tvCurrentSteps.setText(StringUtils.formatSteps(goalSteps));
            }
        });

        DailyGoal dailyGoal = HealthDbManager.getInstance().loadGoal();

        if (dailyGoal != null) {
            int targetSteps = dailyGoal.getDayStep();
            Log.d("yht0927", "goal list\t");
            Log.d("yht0927", "day step\t" + targetSteps);
            // Picks the nearest of the 31 entries, so a stored goal outside 5000–20000 (the
            // onboarding screen offers 3000–50000) selects the first or last entry.
            pickerView.setValue(Math.max(0, Math.min(displayValues.length - 1, Math.round((targetSteps - minSteps) / (float) stepIncrement))));
            // The label shows the stored goal itself, which can differ from the wheel when the
            // goal falls between or outside entries. For example, a stored 3000 shows 3000 while
            // the wheel sits on its first entry.
            tvCurrentSteps.setText(StringUtils.formatStepCount(targetSteps));
        } else {
            // With no stored goal the label shows the minimum, 5000, and the wheel is not
            // repositioned.
            tvCurrentSteps.setText(StringUtils.formatStepCount(minSteps));
        }

//        获取上周写日期、得到上周的每一天步数
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        GregorianCalendar gc = new GregorianCalendar();
        gc.setFirstDayOfWeek(Calendar.SUNDAY);
        gc.setTime(new Date());
        // Stepping back seven days first, then setting DAY_OF_WEEK from 1 to 7, yields Sunday
        // through Saturday of the previous week, since Sunday is the first day.
        gc.add(Calendar.DAY_OF_MONTH, -7);
        gc.set(Calendar.DAY_OF_WEEK, 1);
        String time1 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 2);
        String time2 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 3);
        String time3 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 4);
        String time4 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 5);
        String time5 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 6);
        String time6 = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 7);
        String time7 = df.format(gc.getTime());

        Log.d("yht1009", time1);
        Log.d("yht1009", time2);
        Log.d("yht1009", time3);
        Log.d("yht1009", time4);
        Log.d("yht1009", time5);
        Log.d("yht1009", time6);
        Log.d("yht1009", time7);

        int[] lastWeekSteps = new int[7];
        DailyDao dailyDao = new DailyDao();

        lastWeekSteps[0] = dailyDao.getDailyByDate(time1).getTotalSteps();
        lastWeekSteps[1] = dailyDao.getDailyByDate(time2).getTotalSteps();
        lastWeekSteps[2] = dailyDao.getDailyByDate(time3).getTotalSteps();
        lastWeekSteps[3] = dailyDao.getDailyByDate(time4).getTotalSteps();
        lastWeekSteps[4] = dailyDao.getDailyByDate(time5).getTotalSteps();
        lastWeekSteps[5] = dailyDao.getDailyByDate(time6).getTotalSteps();
        lastWeekSteps[6] = dailyDao.getDailyByDate(time7).getTotalSteps();

//        求上周的平均值
        int averageSteps = 0;
        for (int i = 0; i < lastWeekSteps.length; i++) {
            // All seven days count, so days with 0 steps still pull the average down.
            averageSteps += lastWeekSteps[i];
        }
        // Truncated toward zero: a week total of 50000 gives 7142.857, shown as 7142.
        averageSteps = (int) (1.0 * averageSteps / lastWeekSteps.length);

        tvCurrentStepsLastWeek.setText(getString(R.string.targetSetting_lastWeekAveraged) + StringUtils.formatStepCount(averageSteps) + getString(R.string.targetSetting_stepsDay));
    }

    @OnClick({R.id.iv_back, R.id.iv_steps_target_confirm, R.id.current_steps, R.id.picker_step_goal})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_steps_target_confirm:
                UserSession session = HitFitApplication.getInstance().getSession();
                String loginedUserId = HealthDbManager.getInstance().getCurrentUserId();
                String boundInfo = BindingInfo.getInstance().getBoundAddress();
                // The saved goal comes from the wheel's current entry, not from goalSteps, and is
                // parsed back from its display string.
                String selectedValue = displayValues[pickerView.getValue()];
                tvCurrentSteps.setText(selectedValue);
                int dayStep = StringUtils.parseSteps(selectedValue);

                Log.v("YHF_TEST", "dayStep = " + dayStep + " userId=" + loginedUserId);

                DailyGoal dailyGoal = new DailyGoal(loginedUserId, boundInfo, 1, dayStep, 0, 0, 0, 0, 0.0F, 0);
                dailyGoal.setUploadTime(0L);

                GoalDao dao = new GoalDao();
                // findGoalId returns -1 when no matching goal exists; that value picks insert, and
                // any other id picks an update of the day-step goal.
                Long dailyGoalId = dao.findGoalId(dailyGoal);
                if (dailyGoalId == -1) {
                    dao.insert(dailyGoal);
                } else {
                    dao.updateDayStep(dailyGoalId, dailyGoal);
                }

//                同步更新Session中的目标步数
                UserSession userSession = HitFitApplication.getInstance().getSession();
                userSession.setTargetSteps(dayStep);
                HitFitApplication.getInstance().setSession(userSession);
                EventBus.getDefault().post(new GoalChangedEvent(session.getTargetSteps()));
                HealthDbManager.getInstance().loadGoal().setDayStep(dayStep);


                finish();
                break;
            case R.id.picker_step_goal:
                break;
            default:
                break;
        }
    }
}
