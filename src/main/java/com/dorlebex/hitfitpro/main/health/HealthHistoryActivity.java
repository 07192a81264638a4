package com.dorlebex.hitfitpro.main.health;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.HeartRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A plain history screen: a title, for the daily screens a day bar with the previous and next
 * day, a summary line and a list of rows (time, value). The rows are read from the database on a
 * worker thread by the subclass.
 */
public abstract class HealthHistoryActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_ROWS = 1;

    /**
     * Counts the loads started; only the rows of the latest one are shown.
     */
    private int loadGeneration;

    /**
     * The day shown by the daily screens, "yyyy-MM-dd".
     */
    protected String date;
    TextView tvTitle;
    TextView tvSetup;
    TextView tvDay;
    TextView tvSummary;
    TextView tvNoData;
    ListView lvHistory;

    /**
     * obj is Object[]{List<String[]> rows, String summary, Integer generation}.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_ROWS) {
                return;
            }
            Object[] result = (Object[]) msg.obj;
            if ((Integer) result[2] != loadGeneration) {
                return;
            }
            List<String[]> rows = (List<String[]>) result[0];
            String summary = (String) result[1];
            List<Map<String, String>> items = new ArrayList<>();
            for (String[] row : rows) {
                Map<String, String> item = new HashMap<>();
                item.put("label", row[0]);
                item.put("value", row[1]);
                items.add(item);
            }
            lvHistory.setAdapter(new SimpleAdapter(HealthHistoryActivity.this, items,
                    android.R.layout.simple_list_item_2, new String[]{"label", "value"},
                    new int[]{android.R.id.text1, android.R.id.text2}));
            tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            tvSummary.setVisibility(summary == null ? View.GONE : View.VISIBLE);
            tvSummary.setText(summary);
        }
    };

    protected abstract int getTitleRes();

    /**
     * Runs on a worker thread: adds the rows {label, value} and returns the summary line or null.
     */
    protected abstract String loadRows(List<String[]> rows);

    /**
     * True for the screens that show one day at a time.
     */
    protected boolean isDaily() {
        return false;
    }

    protected String getInitialDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Called with the new day after the day bar moved.
     */
    protected void onDateChanged(String date) {
    }

    /**
     * The title bar action; shown only when this returns a text.
     */
    protected String getSetupText() {
        return null;
    }

    protected void onSetupClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_history);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSetup = (TextView) findViewById(R.id.tv_setup);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        tvNoData = (TextView) findViewById(R.id.tv_noData);
        lvHistory = (ListView) findViewById(R.id.lv_history);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_prev_day).setOnClickListener(this);
        findViewById(R.id.tv_next_day).setOnClickListener(this);
        tvSetup.setOnClickListener(this);
        tvTitle.setText(getTitleRes());
        if (getSetupText() != null) {
            tvSetup.setText(getSetupText());
            tvSetup.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ly_day_bar).setVisibility(isDaily() ? View.VISIBLE : View.GONE);
        date = getInitialDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    protected void refresh() {
        tvDay.setText(date);
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String[]> rows = new ArrayList<>();
                String summary = loadRows(rows);
                sendMessage(MSG_ROWS, new Object[]{rows, summary, generation}, handler);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_prev_day:
                moveDay(-1);
                break;
            case R.id.tv_next_day:
                moveDay(1);
                break;
            case R.id.tv_setup:
                onSetupClick();
                break;
            default:
                break;
        }
    }

    private void moveDay(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(HealthRecorder.dayStart(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        onDateChanged(date);
        refresh();
    }

    /**
     * Start and end of the shown day in milliseconds.
     */
    protected long[] dayRange() {
        return HealthRecorder.dayRange(date);
    }

    protected static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(millis);
    }

    /**
     * A single reading as "72 bpm"; a dynamic measurement as its range and sample count.
     */
    protected String describe(HeartRate heartRate) {
        List<Integer> values = HealthRecorder.parseArray(heartRate.getHrArray());
        if (values.isEmpty()) {
            return heartRate.getHeartRate() + " " + getString(R.string.commonUnit_bpm);
        }
        // The maximum is at least 0, as in HealthRecorder's HEALTH_MAX.
        return getString(R.string.health_hrRangeFormat, Math.max(0, Collections.max(values)),
                Collections.min(values), values.size());
    }

    protected void addHeartRates(List<HeartRate> list, List<String[]> rows) {
        if (list == null) {
            return;
        }
        for (HeartRate heartRate : list) {
            rows.add(new String[]{heartRate.getDate(), describe(heartRate)});
        }
    }

    /**
     * Blood pressure rows; values are stored as "dbp,sbp".
     */
    protected void addBloodPressures(List<Blood> list, List<String[]> rows) {
        if (list == null) {
            return;
        }
        for (Blood blood : list) {
            String[] parts = blood.getValue() == null ? new String[0] : blood.getValue().split(",");
            if (parts.length == 2) {
                rows.add(new String[]{formatTime(blood.getCreateTime()), getString(R.string.health_bpFormat, parts[1], parts[0])});
            }
        }
    }

    protected void addBloodOxygens(List<Blood> list, List<String[]> rows) {
        if (list == null) {
            return;
        }
        for (Blood blood : list) {
            rows.add(new String[]{formatTime(blood.getCreateTime()), blood.getValue() + "%"});
        }
    }
}
