/*
 * Lets the user pick a daily step goal and saves it. onStart first fills the picker and the extras
 * bundle from the launching intent in initViews, then loads step and sleep values into the shared
 * session in applySessionSettings. The order matters because initViews sets launchFlag, which
 * applySessionSettings reads. The confirm icon calls saveGoals: with launchFlag 0 it updates the
 * login account, the session and the local database, uploads user info on a worker thread and
 * opens device binding; any other flag only updates the stored daily goal. Back navigation opens
 * UserHWeightActivity with the extras.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.EventFactory;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StepsGoalsSettingsActivity extends AppCompatActivity {

    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.current_steps)
    TextView currentSteps;
    @BindView(R.id.current_steps_unit)
    TextView currentStepsUnit;
    @BindView(R.id.rlay_today_steps_board)
    RelativeLayout rlayTodayStepsBoard;
    @BindView(R.id.picker_step_goal)
    NumberPickerView pickerStepGoal;
    @BindView(R.id.iv_steps_target_confirm)
    ImageView ivStepsTargetConfirm;

    /**
     * Goal used when none is passed in; 8000 maps to picker index (8000 - 5000) / 500 = 6.
     */
    private int defaultSteps = 8000;
    /**
     * Value that saveGoals stores; initViews sets it first, and each picker change then overwrites
     * it.
     */
    private int targetSteps = defaultSteps;
    private int selectedIndex = 0;
    private String[] displayedValues;
    /**
     * Formatted picker entries, where index i stands for 5000 + 500 * i steps.
     */
    private List<String> stepLabels = new ArrayList<>();

    String sleepStartTime = "22:00";
    String sleepEndTime = "08:00";
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Read from the intent's "flag" int extra and 0 when absent; 0 selects the first-setup path in
     * applySessionSettings and saveGoals.
     */
    int launchFlag;
    /**
     * Bundle carried between screens; once initViews has run, it always holds bundleGoal.
     */
    Bundle extras;
    UserSession session = HitFitApplication.getInstance().getSession();
    /**
     * Request code passed to updateUserInfo and matched against msg.what in syncHandler.
     */
    private final int REQ_GOAL_SLEEP = 1;
    /**
     * A Handler built with no Looper binds to the creating thread's looper, here the main thread,
     * so the toast is shown there even though the upload starts on a worker thread.
     */
    private Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message whose what is REQ_GOAL_SLEEP and whose arg1 is 0 shows the toast;
			// other messages are ignored.
			if (msg.what == REQ_GOAL_SLEEP
					&& msg.arg1 == 0) {
                Toast.makeText(HitFitApplication.getInstance(),
                        "update success.", Toast.LENGTH_SHORT).show();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps_goals_settings);
        ButterKnife.bind(this);

        // KEY_FIRST_GUIDE counts as true when unset, so on first setup MainService is started;
        // from Android O onward this has to go through startForegroundService.
        if (PreferenceUtils.getBoolean(StepsGoalsSettingsActivity.this, Constants.KEY_FIRST_GUIDE, true)){
            Intent intent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this .startService(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // extras is read from the intent only once, so later onStart calls reuse the bundle,
        // including any goal stored by picker changes.
        if (extras == null) {
            extras = getIntent().getExtras();
        }

        StringUtils.printBundle(extras);
        initViews();
        // Must follow initViews, which sets the launchFlag this method branches on.
        applySessionSettings();
    }

    private void applySessionSettings() {
        //首次引导或没有目标数据时使用默认值(8000步, 22:00-08:00)
        int targetSteps;
        // These locals hide the targetSteps field, so only the session receives the chosen values.
        // Sleep times are in minutes since midnight, e.g. 22 * 60 = 1320 and 8 * 60 = 480.
        int sleepStart;
        int sleepEnd;
        // With launchFlag 0, first setup uses the defaults and later runs write the session's own
        // values back to it. Any other flag uses the stored DailyGoal, or the defaults when none
        // is stored.
        if (launchFlag == 0) {
            if (PreferenceUtils.getBoolean(StepsGoalsSettingsActivity.this, Constants.KEY_FIRST_GUIDE, true)){
                targetSteps = 8000;
                sleepStart = 22 * 60;
                sleepEnd = 8 * 60;

            } else {
                session = HitFitApplication.getInstance().getSession();
                targetSteps = session.getTargetSteps();
                sleepStart = session.getStart_time();
                sleepEnd = session.getEnd_time();
            }
        } else {
            DailyGoal goal = HealthDbManager.getInstance().loadGoal();
            if (goal != null) {
                targetSteps = goal.getDayStep();
                sleepStart = goal.getDayStartSleep();
                sleepEnd = goal.getDayEndSleep();
            } else {
                targetSteps = 8000;
                sleepStart = 22 * 60;
                sleepEnd = 8 * 60;
            }
        }
        session.setTargetSteps(targetSteps);
        session.setStart_time(sleepStart);
        session.setEnd_time(sleepEnd);

    }


    private void initViews() {
        //使用传过来的值,没传过来则默认使用默认值8000步
        int steps = 0;
        // bundleGoal is added when missing, so any screen later given these extras always finds a
        // goal.
        if (extras != null) {
            if (extras.containsKey(Constants.bundleGoal))
                steps = extras.getInt(Constants.bundleGoal);
            else{
                extras.putInt(Constants.bundleGoal, 8000);
                steps = 8000;
            }
        } else{
            extras = new Bundle();
            extras.putInt(Constants.bundleGoal, 8000);
            steps = 8000;
        }
        launchFlag = getIntent().getIntExtra("flag", 0);

        stepLabels.clear();
        // 31 entries: index 0 is 5000 steps and index 30 is 5000 + 500 * 30 = 20000.
        for (int i = 0; i < 31; i++) {
            int dataStep = 5000 + 500 * i;
            stepLabels.add(StringUtils.formatPickerValue(dataStep));
        }
        displayedValues = stepLabels.toArray(new String[stepLabels.size()]);

        pickerStepGoal.setDisplayedValues(displayedValues);
        pickerStepGoal.setMinValue(0);
        pickerStepGoal.setMaxValue(displayedValues.length - 1);
        // The index comes from integer division, so a passed goal of 8250 gives index 6. The
        // picker then shows 8000, while targetSteps stays 8250.
        if (steps == 0)
            pickerStepGoal.setValue((defaultSteps - 5000)/500);
        else
            pickerStepGoal.setValue((steps - 5000)/500);
        // The goal shown is the goal saved, even when the picker is never moved.
        targetSteps = steps == 0 ? defaultSteps : steps;
        pickerStepGoal.setSelectedTextColor(getResources().getColor(R.color.mainWhite));
        pickerStepGoal.setNormalTextColor(getResources().getColor(R.color.mainGray));
        pickerStepGoal.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // Each change stores the new goal in targetSteps and in extras, e.g. index 10
                // gives 5000 + 10 * 500 = 10000 steps.
                selectedIndex = newVal;
                targetSteps = 5000 + selectedIndex * 500;
                currentSteps.setText(StringUtils.formatSteps(targetSteps));
                if (extras == null)
                {
                    extras = new Bundle();
                }
                extras.putInt(Constants.bundleGoal, targetSteps);
            }
        });
        tvSetup.setVisibility(View.GONE);
        tvTitle.setText(R.string.targetSetting_navigation);

        HitFitApplication.getInstance().getSession();
        if (steps == 0)
            currentSteps.setText(StringUtils.formatSteps(8000));
        else
            currentSteps.setText(StringUtils.formatSteps(steps));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the account and session state; nothing on screen changes.
        AccountState account = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "steps goals setting act before account state \n"+account.toString());
        UserSession userSession = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "steps goals setting act before account state \n"+
                userSession.toString()+"\n\n");
    }

    @OnClick({R.id.iv_back, R.id.iv_steps_target_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //返回个人信息界面
                Intent personal = new Intent (this, UserHWeightActivity.class);
                // The extras go along so UserHWeightActivity receives the goal chosen so far.
                if (extras != null)
                    personal.putExtras(extras);
                startActivity(personal);
                finish();
                break;
            case R.id.iv_steps_target_confirm:
                //保存user数据到db,再转换为用户登录数据,然后保存进session,最后发送到服务器.
                saveGoals();
                break;
        }
    }

    private void saveGoals() {
        if (launchFlag == 0) { //通过装置引导过来的装置绑定流程
            String userId = HealthDbManager.getInstance().getCurrentUserId();
            LoginManager loginManager = LoginManager.getInstance();
            AccountState account = loginManager.getAccount();
            // Account fields are copied from session values. Float.parseFloat throws when height
            // or weight is null or not a number.
            account.setExerciseType(session.getExercie_type());
            account.setLastName(session.getNick_name());
            // Sex "1" maps to gender code 1, and any other value to 0.
            account.setGenderCode("1".equals(session.getSex()) ? 1 : 0);
            account.setBirth(session.getBirth());
            account.setHeight(Float.parseFloat(session.getHeight()));
            account.setWeight(Float.parseFloat(session.getWeight()));
            account.setGoalSteps(targetSteps);
            // Account state 3 becomes 4 and 1 becomes 2; any other state is kept as is.
            if (account.getAccountState() == 3) {
                account.setAccountState(4);
            } else if (account.getAccountState() == 1){
                account.setAccountState(2);
            }
            loginManager.setAccount(account);
            loginManager.saveAccount();

            session.setCurrentUserId(userId);
            session.setTargetSteps(targetSteps);
            HitFitApplication.getInstance().setSession(session);
            // Subscribers receive the new step goal together with the session's current sleep
            // times.
            EventBus.getDefault().post(new GoalChangedEvent(session.getTargetSteps(), session.getStart_time(),session.getEnd_time()));

            int start = session.getStart_time();
            int end = session.getEnd_time();

            DailyGoal goal = new DailyGoal(userId, null, 1, targetSteps, 21*60, 9*60, 0,0,0,0);
            goal.setUploadTime(0);
            HealthDbManager.getInstance().saveGoal(goal);

            session = HitFitApplication.getInstance().getSession();
            //name
            String currentName = session.getNick_name();
            Log.d("registerStage", "当前name是\t" + currentName);
            //性别
            boolean currentGender = (session.getSex().equals("1"));
            Log.d("registerStage", "当前性别是\t" + currentGender);
            //生日
            String currentBirthday = session.getBirth();
            Log.e("registerStage", "session 拿出来的生日" + currentBirthday);
            currentBirthday.length();
            HealthDbManager.getInstance().loadCurrentUser().getBirthday();
            //运动类型
            Log.d("registerStage", "当前运动类型是\t" + session.getExercie_type());
            //身高
            Log.d("registerStage", "当前身高是\t" + Float.parseFloat(session.getHeight()));
            //体重
            Log.d("registerStage", "当前体重是\t" + Float.parseFloat(session.getWeight()));

            // Posted after the session, the account and the database goal have all been updated.
            EventBus.getDefault().post(EventFactory.create("user info update"));
            Log.d("debugTag", "db isMale=" + currentGender);
            Log.d("debugTag", "session sex=" + HitFitApplication.getInstance().getSession().getSex());
            //将用户信息传回服务器
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The upload is skipped while the current user id is "temp_user_id". Its
                    // result is meant to reach syncHandler under REQ_GOAL_SLEEP.
                    if (!"temp_user_id".equals(HealthDbManager.getInstance().getCurrentUserId())){
                        ApiClient.getInstance().updateUserInfo(syncHandler, REQ_GOAL_SLEEP);
                    }
                }
            }).start();
            if (launchFlag == 0) { //通过装置引导过来的装置绑定流程
                // Clearing KEY_FIRST_GUIDE makes later launches skip the MainService start and
                // read the session's values in applySessionSettings.
                PreferenceUtils.putBoolean(StepsGoalsSettingsActivity.this, Constants.KEY_FIRST_GUIDE, false);
                Intent intent = new Intent(StepsGoalsSettingsActivity.this, BindiningDeviceNewActivity.class);
                intent.putExtra("flag", true);
                startActivity(intent);
                finish();
            }
        } else {
            // Outside first setup, only an existing goal is updated; when no goal is stored,
            // nothing is saved and no event is posted.
            DailyGoal goal = HealthDbManager.getInstance().loadGoal();
            if (goal != null) {
                session.setTargetSteps(targetSteps);
                goal.setDayStep(session.getTargetSteps());
                // Sleep times are kept from the session, in minutes since midnight.
                goal.setDayStartSleep(session.getStart_time());
                goal.setDayEndSleep(session.getEnd_time());
                HealthDbManager.getInstance().updateGoal(goal);
                EventBus.getDefault().post(new GoalChangedEvent(session.getTargetSteps(), session.getStart_time(), session.getEnd_time()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and UserHWeightActivity is then started with
        // the extras, as with the back icon.
        super.onBackPressed();
        Intent personal = new Intent (this, UserHWeightActivity.class);
        if (extras != null)
            personal.putExtras(extras);
        startActivity(personal);
    }
}
