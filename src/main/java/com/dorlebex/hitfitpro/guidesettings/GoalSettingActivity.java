/*
 * Lets the user set a daily step target and a sleep window with three pickers. It runs either
 * during first-run setup (flag 0) or when editing an existing goal (any other flag). The pickers
 * display string lists; their listeners parse the selected string and write the result into the
 * shared session. loadGoals seeds both the pickers and the session, and must run after
 * setupPickers, which fills the lists and reads setupMode. Confirm checks the sleep length, then
 * saveGoals either creates a DailyGoal and opens device binding (first run) or updates the stored
 * goal; both paths post a GoalChangedEvent.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.BindiningDeviceNewActivity;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GoalSettingActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.picker_stepTarget)
    NumberPicker pickerStepTarget;
    @BindView(R.id.rly_stepGoal)
    RelativeLayout rlyStepGoal;
    @BindView(R.id.rly_confirm)
    RelativeLayout rlyConfirm;
    @BindView(R.id.picker_sleepStart)
    NumberPicker pickerSleepStart;
    @BindView(R.id.picker_sleepEnd)
    NumberPicker pickerSleepEnd;
    @BindView(R.id.rlay_SleepInterval)
    RelativeLayout rlaySleepInterval;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * These fields are updated only by the picker listeners; loadGoals and saveGoals work through
     * the session instead.
     */
    int targetSteps = 8000;
    String sleepStartTime = "21:00";
    String sleepEndTime = "09:00";
    UserSession session = HitFitApplication.getInstance().getSession();
    int setupMode;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);
        ButterKnife.bind(this);
        // The background service is started only while the first-use preference is still true (it
        // defaults to true). From Android O onward this must be done with startForegroundService.
        if (PreferenceUtils.getBoolean(this, Constants.firstUse, true)) {
            Intent service = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
        setupPickers();
        loadGoals();
        // The title is an optional extra; if it is null or empty, a blank title is shown.
        title = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        tvTitle.setText(title);
    }

    private void setupPickers() {
        setupMode = getIntent().getIntExtra("flag", 0);
        List<String> data_1 = new ArrayList<>();
        // Builds 95 labels from 3000 to 3000 + 94 × 500 = 50000 steps, so index i displays 3000 +
        // 500i.
        for (int i = 0; i < 95; i++) {
            int temp = 3000 + i * 500;
            data_1.add(i, String.valueOf(temp));
        }
        pickerStepTarget.setDisplayedValues(data_1.toArray(new String[data_1.size()]));
        pickerStepTarget.setMinValue(0);
        pickerStepTarget.setMaxValue(data_1.size() - 1);

        List<String> timeData = new ArrayList<>();
        // Builds 48 half-hour labels from "00:00" to "23:30", so the label for h:mm sits at index
        // h × 2, plus 1 for the half hour.
        for (int i = 0; i < 24; i++) {
            if (i <= 9) {
                String temp_hr = ("0" + String.valueOf(i) + ":00");
                String temp_hr_half = ("0" + String.valueOf(i) + ":30");
                timeData.add(temp_hr);
                timeData.add(temp_hr_half);
            } else {
                String temp_hr = (String.valueOf(i) + ":00");
                String temp_hr_half = (String.valueOf(i) + ":30");
                timeData.add(temp_hr);
                timeData.add(temp_hr_half);
            }
        }
        pickerSleepEnd.setDisplayedValues(timeData.toArray(new String[timeData.size()]));
        pickerSleepEnd.setMinValue(0);
        pickerSleepEnd.setMaxValue(timeData.size() - 1);

        pickerSleepStart.setDisplayedValues(timeData.toArray(new String[timeData.size()]));
        pickerSleepStart.setMinValue(0);
        pickerSleepStart.setMaxValue(timeData.size() - 1);


        pickerStepTarget.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                final String[] strings = picker.getDisplayedValues();
                // The displayed label is parsed back to an int, because the picker's own value is
                // only an index.
                targetSteps = Integer.valueOf(strings[newVal]);
                session.setTargetSteps(targetSteps);
            }
        });

        pickerSleepStart.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                final String[] strings = picker.getDisplayedValues();
                sleepStartTime = strings[newVal];
                // Stored in the session as minutes, the same unit loadGoals uses for its 21 * 60
                // default.
                int startTime = DateUtils.parseTimeToMinutes(sleepStartTime);

                session.setStart_time(startTime);
            }
        });


        pickerSleepEnd.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                final String[] strings = picker.getDisplayedValues();
                sleepEndTime = strings[newVal];
                int endTime = DateUtils.parseTimeToMinutes(sleepEndTime);
                session.setEnd_time(endTime);
            }
        });

    }

    private void loadGoals() {
        int stepGoal, dayStartSleep, dayEndSleep;

        // In first-run mode, once setup has already completed, the values come from the session;
        // during the first use itself they are fixed defaults. Any other mode reads the stored
        // DailyGoal, falling back to the same defaults when none exists.
        if (setupMode == 0) {
            if (!PreferenceUtils.getBoolean(this, Constants.firstUse, true)) {
                session = HitFitApplication.getInstance().getSession();
                stepGoal = session.getTargetSteps();
                dayStartSleep = session.getStart_time();
                dayEndSleep = session.getEnd_time();
            } else {
                stepGoal = 8000;
                dayStartSleep = 21 * 60;
                dayEndSleep = 9 * 60;
            }
        } else {
            DailyGoal dailyGoal = HealthDbManager.getInstance().loadGoal();
            if (dailyGoal != null) {
                stepGoal = dailyGoal.getDayStep();
                dayStartSleep = dailyGoal.getDayStartSleep();
                dayEndSleep = dailyGoal.getDayEndSleep();
            } else {
                stepGoal = 8000;
                dayStartSleep = 21 * 60;
                dayEndSleep = 9 * 60;
            }
        }

        // Converts a step count back to a picker index: 8000 → (8000 − 3000) / 500 = 10, which
        // displays "8000". Off-grid values round down.
        pickerStepTarget.setValue((stepGoal - 3000) / 500);
        // Converts minutes to a half-hour index: 540 → 18 ("09:00"). Any leftover minutes add 1,
        // so 1275 (21:15) → 43 ("21:30").
        int temp_endTime = dayEndSleep / 60 * 2;
        if (dayEndSleep % 60 != 0) {
            temp_endTime += 1;
        }
        pickerSleepEnd.setValue(temp_endTime);

        int temp_startTime = dayStartSleep / 60 * 2;
        if (dayStartSleep % 60 != 0) {
            temp_startTime += 1;
        }
        pickerSleepStart.setValue(temp_startTime);
        // Seeding the session here means confirm works even if the user never touches a picker.
        session.setTargetSteps(stepGoal);
        session.setStart_time(dayStartSleep);
        session.setEnd_time(dayEndSleep);
    }

    private void saveGoals() {
        if (setupMode == 0) {
            // The session is stored back into the application before the event is posted and the
            // goal is saved.
            HitFitApplication.getInstance().setSession(session);

            EventBus.getDefault().post(new GoalChangedEvent(session.getTargetSteps(), session.getStart_time(), session.getEnd_time()));
            int stepGoal = session.getTargetSteps();
            int dayStartSleep = session.getStart_time();
            int dayEndSleep = session.getEnd_time();
            String nickname = "temp_user_id";

            // The new goal is saved under the fixed name "temp_user_id" with an upload time of 0.
            DailyGoal dailyGoal = new DailyGoal(nickname, null, 1, stepGoal, dayStartSleep, dayEndSleep, 0, 0, 0f, 0);
            dailyGoal.setUploadTime(0L);
            HealthDbManager.getInstance().addGoal(dailyGoal);
            session = HitFitApplication.getInstance().getSession();


            Log.d("registerStage", "当前name是\t" + session.getNick_name());
            Log.d("registerStage", "当前性别是\t" + session.getSex().equals("0"));

            // Birth is read as yyyyMMdd digits, so separators ("1990/01/01", "1990-01-01") are
            // dropped first. Fewer than 8 digits are replaced by a fixed default.
            String birthStr = session.getBirth().replaceAll("[^0-9]", "");
            Log.e("registerStage", "session 拿出来的生日" + birthStr);
            if (birthStr.length() < 8) {
                birthStr = "19910101";
            }
            int year = Integer.parseInt(birthStr.substring(0, 4));
            int month = Integer.parseInt(birthStr.substring(4, 6));
            int date = Integer.parseInt(birthStr.substring(6));

            Log.d("registerStage", "当前生日是\t" + birthStr);
            Log.d("registerStage", "当前生日year是\t" + year);
            Log.d("registerStage", "当前生日month是\t" + month);
            Log.d("registerStage", "当前生日date是\t" + date);


            // The Calendar is used only to build a formatted birth date for logging.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, date);
            cal.getTime();


            String timeStr = +cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DATE);
            Log.d("registerStage", "当前生日是\t" + timeStr);


            Log.d("registerStage", "当前运动类型是\t" + session.getExercie_type());
            Log.d("registerStage", "当前身高是\t" + Float.parseFloat(session.getHeight()));
            Log.d("registerStage", "当前体重是\t" + Float.parseFloat(session.getWeight()));

            if (setupMode == 0) {
                // Clearing firstUse stops later launches from restarting the service in onCreate
                // and switches loadGoals to reading from the session.
                PreferenceUtils.putBoolean(this, Constants.firstUse, false);
                Intent intent = new Intent(this, BindiningDeviceNewActivity.class);
                intent.putExtra("flag", true);
                startActivity(intent);
            }
        } else {
            // Edit mode changes only an existing goal; if none is stored, nothing is saved and no
            // event is posted.
            DailyGoal dailyGoal = HealthDbManager.getInstance().loadGoal();
            if (dailyGoal != null) {
                dailyGoal.setDayStep(session.getTargetSteps());
                dailyGoal.setDayStartSleep(session.getStart_time());
                dailyGoal.setDayEndSleep(session.getEnd_time());

                HealthDbManager.getInstance().updateGoal(dailyGoal);
                EventBus.getDefault().post(new GoalChangedEvent(session.getTargetSteps(), session.getStart_time(), session.getEnd_time()));

            }
        }
    }

    @OnClick({R.id.iv_back, R.id.rlay_SleepInterval, R.id.rly_confirm, R.id.rly_stepGoal})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // In first-run mode, back returns to UserHWeightActivity; otherwise the screen
                // simply closes.
                if (setupMode == 0) {
                    startActivity(new Intent(this, UserHWeightActivity.class));
                }
                finish();
                break;
            case R.id.rly_confirm:
                int startTime = session.getStart_time();
                int endTime = session.getEnd_time();
                // Sleep length wraps past midnight. For example, 21:00 (1260) to 09:00 (540) gives
                // −720 + 1440 = 720, which is exactly 12 hours and still accepted. Lengths outside
                // 4–12 hours show a toast and keep this screen open.
                int len = endTime - startTime;
                if (len < 0) {
                    len = len + 24 * 60;
                }
                if (len < 4 * 60 || len > 12 * 60) {
                    Toast.makeText(this, getString(R.string.sleep_tip), Toast.LENGTH_SHORT).show();
                } else {
                    saveGoals();
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; in first-run mode, UserHWeightActivity is then opened,
        // as with the on-screen back arrow.
        super.onBackPressed();
        if (setupMode == 0) {
            startActivity(new Intent(this, UserHWeightActivity.class));
        }
    }
}
