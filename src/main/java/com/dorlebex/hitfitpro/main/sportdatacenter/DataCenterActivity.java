/*
 * Shows a data summary: today's steps plus total sport time, calories, active days and the longest
 * streak, each queried with the argument 180. initData runs the database queries on a new
 * background thread and sends each result as a Message to a main-looper handler, which formats it
 * into the matching text view. The msg constants link the sending side and the receiving side.
 * initData runs on create, on pull-to-refresh and on restart. Clicks open the step, goal and sport
 * timeline screens.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.RefreshEvent;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.refresh.RefreshHeaderView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportTimelineTypeEvent;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui.SportTimeLineAllActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsHistoryActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal.WeeklyGoalFreeSettingActivity;
import com.liaoinstan.springview.widget.SpringView;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class DataCenterActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.rlay_sportState)
    RelativeLayout rlaySportState;
    @BindView(R.id.rlay_weeklyGoals)
    RelativeLayout rlayWeeklyGoals;
    @BindView(R.id.rlay_sportTypeDetail)
    RelativeLayout rlaySportTypeDetail;
    @BindView(R.id.tv_daily_time_value)
    NormalTextView totalTimeValue;
    @BindView(R.id.tv_totalCal)
    NormalTextView totalCalValue;
    @BindView(R.id.accumulative_value)
    NormalTextView accumulativeValue;
    @BindView(R.id.continutity_value)
    NormalTextView continutityValue;
    @BindView(R.id.llay_cumulative)
    LinearLayout llayCumulative;
    @BindView(R.id.tv_todayStepValue)
    NormalTextView todayStep;
    @BindView(R.id.rlay_today_steps)
    RelativeLayout rlayTodaySteps;
    @BindView(R.id.springview_loading)
    SpringView springviewLoading;

    /**
     * These are message codes; each must be unique and match a case in handler, or its value is
     * dropped by the default branch.
     */
    private final int msgTodaySteps = 1;
    private final int msgTotalTime = 2;
    private final int msgTotalCal = 3;
    private final int msgAccumulative = 4;
    private final int msgContinuity = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.dataCenter_navigation);
        tvSetup.setVisibility(View.INVISIBLE);

        initData();


        // Pull-to-refresh reloads the data, but the header closes on a fixed two-second timer, not
        // when the queries finish, so values may change after it closes.
        springviewLoading.setHeader(new RefreshHeaderView(this));
        springviewLoading.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                initData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springviewLoading.onFinishFreshAndLoad();
                    }
                }, 2000);
            }

            // Pulling up starts no loading.
            @Override
            public void onLoadmore() {
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.rlay_today_steps, R.id.btn_detail, R.id.rlay_sportState, R.id.rlay_sportTypeDetail
    , R.id.rlay_weeklyGoals, R.id.llay_cumulative, R.id.iv_today_step_set_goal})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_today_step_set_goal:
                startActivity(new Intent(this, TodayStepsActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_today_steps:
                startActivity(new Intent(this, TodayStepsHistoryActivity.class));
                break;
            case R.id.rlay_weeklyGoals:
                startActivity(new Intent(this, WeeklyGoalFreeSettingActivity.class));
                break;
            case R.id.btn_detail:
                Intent sportDetailIntent = new Intent(DataCenterActivity.this, SportTimeLineAllActivity.class);
                sportDetailIntent.putExtra(Constants.sportTimeLineTotalFlag, 3);
                startActivity(sportDetailIntent);
                //发送事件，进行运动类型选择
                EventBus.getDefault().post(new SportTimelineTypeEvent(SportType.valueOf(SportType.ALL.value())));
                PreferenceUtils.put(this, Constants.choiceSportType, SportType.ALL.value());
                break;
            default:
                break;
        }
    }

    public void initData() {
        // Each call starts a new thread, so a refresh and a restart can overlap; the text views
        // show whichever message for a code arrives last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //今日步数
                Calendar calendar = Calendar.getInstance();
                // Builds a zero-padded year-month-day key; Calendar.MONTH counts from zero, so
                // index 0 becomes "01", and day 5 becomes "05".
                String strToday = calendar.get(Calendar.YEAR) + "-" + padTwoDigits(calendar.get(Calendar.MONTH) + 1)
                        + "-" + padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));

                DailySteps dailySteps = HealthDbManager.getInstance().loadDailySteps(strToday);
                // With no record for today, zero steps is shown.
                int totalSteps = dailySteps == null ? 0 : dailySteps.getTotalSteps();
                postValue(msgTodaySteps, totalSteps);
                //总时长
                int totalSportTime = HealthDbManager.getInstance().sumSportTime(180);
                // Integer division truncates, so 3599 becomes 59.
                postValue(msgTotalTime, totalSportTime / 60);
                //总卡路里
                int totalSportCalorie = HealthDbManager.getInstance().sumSportCalorie(180);
                postValue(msgTotalCal, totalSportCalorie);

                int accumulative = HealthDbManager.getInstance().countActiveDays(180);
                postValue(msgAccumulative, accumulative);

                int continutity = HealthDbManager.getInstance().getMaxStreakDays(180);
                postValue(msgContinuity, continutity);
            }
        }).start();
    }

    /**
     * The int arguments are boxed to Integer in obj, and the handler casts them back, so every
     * caller must pass an int.
     */
    private void postValue(int msg, Object obj) {
        Message message = new Message();
        message.what = msg;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * The handler is bound to the main looper, so the view updates run on the UI thread even
     * though the values are sent from a worker thread. As a field initializer it is ready before
     * onCreate calls initData.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgTodaySteps: {
                    // Each case casts obj to Integer, which holds because postValue is only called
                    // with int values here.
                    todayStep.setText(StringUtils.formatInt((Integer) msg.obj));
                    break;
                }
                case msgTotalTime: {
                    totalTimeValue.setText(StringUtils.formatInt((Integer) msg.obj));
                    break;
                }
                case msgTotalCal: {
                    totalCalValue.setText(StringUtils.formatInt((Integer) msg.obj));
                    break;
                }
                case msgAccumulative: {
                    accumulativeValue.setText(StringUtils.formatInt((Integer) msg.obj));
                    break;
                }
                case msgContinuity: {
                    continutityValue.setText(StringUtils.formatInt((Integer) msg.obj));
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Pads single digits to two characters: 9 gives "09", and 12 stays "12".
     */
    private String padTwoDigits(int input) {
        if (input <= 9) {
            return "0" + input;
        }
        return "" + input;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //重新加载数据
        initData();
        // After reloading its own values, the activity posts RefreshEvent(true) so other
        // subscribers can refresh too.
        EventBus.getDefault().post(new RefreshEvent(true));
    }


}
