/*
 * Shows the week's step chart with today's weekday button highlighted, and links to the step
 * history and goal-setting screens. onCreate binds the views, marks today's button and registers a
 * one-shot layout listener that squares the seven buttons, then starts loadTodaySteps. That method
 * reads the daily step goal on a background thread. It passes the goal through a main-looper
 * Handler to StepsThisWeekView.setTodayStep, which recolours and redraws the chart.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.Calendar;

/**
 * 今日步数
 */
public class TodayStepsActivity extends BaseActivity {

    ViewTreeObserver viewTreeObserver;
    Button[] weekButtons;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_setup)
    TextView tvSetup;
    @BindView(R.id.tv_setup_today_steps)
    TextView tvSetupTodaySteps;
    @BindView(R.id.llay_weekly_record)
    LinearLayout llayWeeklyRecord;
    @BindView(R.id.btn_sun)
    Button btnSun;
    @BindView(R.id.btn_mon)
    Button btnMon;
    @BindView(R.id.btn_tue)
    Button btnTue;
    @BindView(R.id.btn_wed)
    Button btnWed;
    @BindView(R.id.btn_thu)
    Button btnThu;
    @BindView(R.id.btn_fri)
    Button btnFri;
    @BindView(R.id.btn_sat)
    Button btnSat;
    @BindView(R.id.ly_datePicker)
    LinearLayout lyDatePicker;
    @BindView(R.id.stepView)
    StepsThisWeekView stepView;

//    加载本周步数的刷新
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread because the Handler is bound to the main looper, so touching
        // stepView is allowed here. msg.obj is the boxed goal from loadTodaySteps.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            stepView.setTodayStep((Integer) msg.obj);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_steps);

        ButterKnife.bind(this);

        tvTitle.setText(R.string.todaySteps_title);
        tvSetup.setVisibility(View.INVISIBLE);

        // Sunday-first order, matching the Calendar.DAY_OF_WEEK minus 1 index used below: Sunday 1
        // becomes index 0 and Saturday 7 becomes index 6.
        weekButtons = new Button[7];
        weekButtons[0] = btnSun;
        weekButtons[1] = btnMon;
        weekButtons[2] = btnTue;
        weekButtons[3] = btnWed;
        weekButtons[4] = btnThu;
        weekButtons[5] = btnFri;
        weekButtons[6] = btnSat;

//        设置圆圈，
//        获取当前日期是周几
        int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Log.d("yht0917", "day of week is " + w);
//        对应日期给加个白底
        Button wBtn = weekButtons[w];
        // Only today's button gets the white filled circle and the cardBg text colour; the others
        // keep their layout styling.
        wBtn.setBackground(getDrawable(R.drawable.shape_circyle_white_fill));
        wBtn.setTextColor(getResources().getColor(R.color.cardBg));

//        布局完成后把按钮的高度设为宽度
        viewTreeObserver = lyDatePicker.getViewTreeObserver();
        // Button widths are known only after layout, so squaring the buttons waits for the date
        // picker row's first global layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("yht1008", "onGlobalLayout");

                for (Button view : weekButtons) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    Log.d("yht1008", "before\t" + view.getText() + "\twid\t" + width + "\thei\t" + height);
                }

                // Every button's height is set to the Sunday button's width. The seven buttons
                // come out square when the row gives them equal widths.
                int btnWidth = btnSun.getWidth();

                for (Button view : weekButtons) {
                    view.setHeight(btnWidth);
                }

                for (Button view : weekButtons) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    Log.d("yht1008", "after\t" + view.getText() + "\twid\t" + width + "\thei\t" + height);
                }
                // setHeight asks for a new layout, so the listener runs once; otherwise every pass starts another.
                lyDatePicker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        loadTodaySteps();
    }

    @OnClick({R.id.iv_back, R.id.llay_weekly_record, R.id.tv_setup_today_steps})
    public void onViewClicked(View view) {
        // Back closes this screen. The weekly record row opens TodayStepsHistoryActivity, and the
        // goal-setting text opens TodayStepsGoalActivity.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llay_weekly_record:
                Intent intent = new Intent(TodayStepsActivity.this, TodayStepsHistoryActivity.class);
                startActivity(intent); //  进行界面跳转
                break;
            case R.id.tv_setup_today_steps:
                Intent intent1 = new Intent(TodayStepsActivity.this, TodayStepsGoalActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * The goal is read off the main thread, and the result goes back as a Message instead of being
     * applied here, because the view may only be touched on the main thread.
     */
    private void loadTodaySteps() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int targetSteps = HealthDbManager.getInstance().loadDailyStepGoal();
//                加载图表数据
                Message msg = new Message();
                msg.obj = targetSteps;
                handler.sendMessage(msg);
            }
        };
        new Thread(runnable).start();
    }

}
