/*
 * Shows, for each day of the current week, the hours in which steps were recorded, and lets the
 * user move the active window drawn over them. onCreate fills the pickers and the chart range from
 * the session. loadWeek then reads the database on a worker thread and posts a day-to-ranges map
 * to handler, which gives it to the chart on the main thread. Saving checks the window, writes it
 * to the session and posts ActiveEvent.
 */
package com.dorlebex.hitfitpro.main.activedegree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.ActiveEvent;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.activechart.ActiveChartData;
import com.dorlebex.hitfitpro.common.widget.activechart.ChartActive;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The week's active hours: for each day of this week the hours with steps, drawn over the active
 * window of the session, which the two pickers change (the home screen then reloads).
 */
public class ActiveDegreeActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_WEEK = 1;
    ChartActive chartActive;
    NumberPicker pickerStart;
    NumberPicker pickerEnd;

    /**
     * Bound to the main looper so the chart is touched only on the UI thread; the cast holds
     * because MSG_WEEK messages carry the map built in loadWeek.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WEEK) {
                chartActive.setData((HashMap<Integer, List<ActiveChartData.TimeRange>>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_degree);
        chartActive = (ChartActive) findViewById(R.id.chart_active);
        pickerStart = (NumberPicker) findViewById(R.id.picker_active_start);
        pickerEnd = (NumberPicker) findViewById(R.id.picker_active_end);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_active_save).setOnClickListener(this);
        UserSession session = HitFitApplication.getInstance().getSession();
        int start = session.getActive_start_time();
        int end = session.getActive_end_time();
        // 0 and 0 means no window is stored; the home screen then uses 8 to 20 as well.
        if (start == 0 && end == 0) {
            start = 8;
            end = 20;
        }
        // Both pickers span the whole day, hours 0 to 23.
        pickerStart.setMinValue(0);
        pickerStart.setMaxValue(23);
        pickerStart.setValue(start);
        pickerEnd.setMinValue(0);
        pickerEnd.setMaxValue(23);
        pickerEnd.setValue(end);
        // The window is drawn at once; the step ranges follow when loadWeek's message arrives.
        chartActive.setRange(start, end);
        loadWeek();
    }

    /**
     * Reads the hourly steps of each day of this week; a run of hours with steps becomes one
     * range of that day (day index 0..6 in the order of DateUtils.getDatesOfWeek).
     */
    private void loadWeek() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, List<ActiveChartData.TimeRange>> week = new HashMap<>();
                List<String> dates = DateUtils.getDatesOfWeek(DateUtils.getToday());
                for (int day = 0; day < dates.size(); day++) {
                    List<ActiveChartData.TimeRange> ranges = new ArrayList<>();
                    // A day with no record still gets an empty list, so the map has one entry per
                    // date.
                    DailySteps steps = HealthDbManager.getInstance().loadDailySteps(dates.get(day));
                    if (steps != null) {
                        List<Float> hourly = HealthDbManager.getInstance().getHourlySteps(steps.getId());
                        int first = -1;
                        // Running one step past the end lets the last, inactive pass close a run
                        // that reaches the final hour. For hourly [0, 5, 3, 0, 2], a run opens at
                        // 1 and closes at 3 as (1, 2); another opens at 4, and the extra pass at 5
                        // closes it as (4, 4).
                        for (int hour = 0; hour <= hourly.size(); hour++) {
                            boolean active = hour < hourly.size() && hourly.get(hour) > 0;
                            if (active && first < 0) {
                                first = hour;
                            } else if (!active && first >= 0) {
                                // The end is inclusive: it is the last hour with steps, one before
                                // the first empty hour.
                                ranges.add(new ActiveChartData.TimeRange(first, hour - 1));
                                first = -1;
                            }
                        }
                    }
                    week.put(day, ranges);
                }
                sendMessage(MSG_WEEK, week, handler);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_active_save:
                int start = pickerStart.getValue();
                int end = pickerEnd.getValue();
                // The start must be strictly before the end, so 20 to 8 or 9 to 9 is refused and
                // nothing is saved.
                if (start >= end) {
                    Toast.makeText(this, getString(R.string.active_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                UserSession session = HitFitApplication.getInstance().getSession();
                session.setActive_start_time(start);
                session.setActive_end_time(end);
                // setSession stores the changed window so that later reads of the session see it.
                HitFitApplication.getInstance().setSession(session);
                chartActive.setRange(start, end);
                // Screens that listen for ActiveEvent reload with the new window.
                EventBus.getDefault().post(new ActiveEvent());
                break;
            default:
                break;
        }
    }
}
