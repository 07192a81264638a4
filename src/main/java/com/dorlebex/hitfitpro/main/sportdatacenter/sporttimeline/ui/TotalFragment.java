/*
 * Shows lifetime totals for the sport chosen in preferences. onCreateView binds six text views and
 * calls loadTotals, which runs six HealthDbManager statistic queries on a new thread from
 * FIRST_DAY to today. The results go as one double array to uiHandler on the main looper, which
 * formats them into the views. The order of the metrics array in loadTotals fixes the indexes that
 * handleMessage reads, so the two must change together. tvCount also acts as the flag for whether
 * the views still exist.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportMetric;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;

import java.util.Locale;

/**
 * 总计页：所选运动类型从第一条记录到今天的累计次数、时长、距离、热量，以及单次最长距离和时长。
 */
public class TotalFragment extends Fragment {
    /**
     * Start date early enough to cover every stored record, so with today as the end the query
     * spans the whole history.
     */
    private static final String FIRST_DAY = "1970-01-01";

    private TextView tvCount;
    private TextView tvTime;
    private TextView tvDistance;
    private TextView tvCalorie;
    private TextView tvMaxDistance;
    private TextView tvMaxTime;

    /**
     * Runs on the main thread. Each message carries six values in metrics order: count, total
     * time, total distance in metres, calories, longest distance in metres, longest time.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            double[] totals = (double[]) msg.obj;
            // Only tvCount is cleared in onDestroyView, so this one check tells whether the views
            // are still there; a result that arrives after the view is gone is dropped.
            if (tvCount == null) {
                return;
            }
            String unit = UnitUtil.getDistanceUnit();
            tvCount.setText(getString(R.string.sportTotal_count, String.valueOf((long) totals[0])));
            // The cast binds before the division, so this is whole-number division that drops the
            // remainder: 3725 becomes 62.
            tvTime.setText(getString(R.string.sportTotal_time, String.valueOf((long) totals[1] / 60)));
            tvDistance.setText(getString(R.string.sportTotal_distance, formatDistance(totals[2]), unit));
            tvCalorie.setText(getString(R.string.sportTotal_calorie, String.valueOf((long) totals[3])));
            tvMaxDistance.setText(getString(R.string.sportTotal_maxDistance, formatDistance(totals[4]), unit));
            tvMaxTime.setText(getString(R.string.sportTotal_maxTime, String.valueOf((long) totals[5] / 60)));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_total, container, false);
        tvCount = view.findViewById(R.id.tv_totalCountValue);
        tvTime = view.findViewById(R.id.tv_totalTimeValue);
        tvDistance = view.findViewById(R.id.tv_totalDistanceValue);
        tvCalorie = view.findViewById(R.id.tv_totalCalorieValue);
        tvMaxDistance = view.findViewById(R.id.tv_maxDistanceValue);
        tvMaxTime = view.findViewById(R.id.tv_maxTimeValue);
        // The query starts only after all six views are bound, so the handler has targets when the
        // result arrives.
        loadTotals();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this one field is what makes uiHandler skip results that come after the view is
        // gone.
        tvCount = null;
    }

    /**
     * Reads the sport chosen in the overview or a sport card, then queries on a worker thread.
     */
    private void loadTotals() {
        // Read again each time the view is created. With no saved choice ALL (99) is used, and an
        // unknown code maps to OTHER through SportType.valueOf.
        final SportType type = SportType.valueOf(PreferenceUtils.getInt(HitFitApplication.getInstance(),
                Constants.choiceSportType, SportType.ALL.value()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String today = DateUtils.getTodayDate();
                SportMetric[] metrics = {SportMetric.COUNT_SPORT, SportMetric.TOTAL_SPORT_TIME,
                        SportMetric.TOTAL_DISTANCE, SportMetric.TOTAL_CALORIE,
                        SportMetric.MAX_DISTANCE, SportMetric.MAX_SPORT_TIME};
                double[] totals = new double[metrics.length];
                for (int i = 0; i < metrics.length; i++) {
                    // Each result comes back as an Object, so it goes through String.valueOf to
                    // accept any numeric type. If a result's text is not a number, parseDouble
                    // throws and the thread ends before any message is sent.
                    Object value = HealthDbManager.getInstance().queryStatistic(metrics[i], type, FIRST_DAY, today);
                    totals[i] = Double.parseDouble(String.valueOf(value));
                }
                // The whole array goes in obj so that all six values reach the UI in one message.
                Message message = Message.obtain();
                message.obj = totals;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Metres to the user's distance unit with two decimals, e.g. 5234 m gives "5.23" in km.
     */
    private static String formatDistance(double metres) {
        // Metres are divided by 1000 to give kilometres before conversion. Locale.US keeps a dot
        // as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f", UnitUtil.convertDistance((float) (metres / 1000.0), 6));
    }
}
