package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.enums.DateUnit;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewHal;
import com.dorlebex.hitfitpro.common.widget.sporttimelineview.SportDayDataView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportDayData;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportMetric;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportTimelineTypeEvent;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportValueEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for the four panels, and it keeps rootView across view
 * re-creation so the data loaded the first time is kept.
 */
public class DayFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind in onDestroyView, which is why
     * the handler and listener null-check sportDayLine and tvDate.
     */
    @BindView(R.id.sport_day_line)
    SportDayDataView sportDayLine;
    @BindView(R.id.tv_date)
    NormalTextView tvDate;
    @BindView(R.id.tv_Msg)
    NormalTextView tvMsg;
    /**
     * What the first value shows depends on the sport type: steps for WALK, distance for RUN,
     * BIKE, RUNINDOOR and TRAILRUN, altitude for HIKE, minutes for SWIM and ALL.
     */
    @BindView(R.id.tv_firstValue)
    NormalTextViewHal tvFirstValue;
    @BindView(R.id.tv_firstUnit)
    NormalTextView tvFirstUnit;
    @BindView(R.id.tv_firstMsg)
    NormalTextView tvFirstMsg;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.tv_secondValue)
    NormalTextViewHal tvSecondValue;
    @BindView(R.id.tv_secondUnit)
    NormalTextView tvSecondUnit;
    @BindView(R.id.tv_secondMsg)
    NormalTextView tvSecondMsg;
    @BindView(R.id.view_lineFirst)
    View viewLineFirst;
    @BindView(R.id.tv_thirdValue)
    NormalTextViewHal tvThirdValue;
    @BindView(R.id.tv_thirdUnit)
    NormalTextView tvThirdUnit;
    @BindView(R.id.tv_thirdMsg)
    NormalTextView tvThirdMsg;
    @BindView(R.id.view_lineSecond)
    View viewLineSecond;
    @BindView(R.id.tv_forthValue)
    NormalTextViewHal tvForthValue;
    @BindView(R.id.tv_forthUnit)
    NormalTextView tvForthUnit;
    @BindView(R.id.tv_forthMsg)
    NormalTextView tvForthMsg;
    /**
     * Click targets; each one selects showParamType 0 to 3 for the chart and copies its label into
     * tvMsg.
     */
    @BindView(R.id.rlay_first)
    RelativeLayout rlayFirst;
    @BindView(R.id.rlay_second)
    RelativeLayout rlaySecond;
    @BindView(R.id.rlay_third)
    RelativeLayout rlayThird;
    @BindView(R.id.rlay_forth)
    RelativeLayout rlayForth;
    /**
     * Filled on the loader thread and posted whole to the handler; each load allocates a new list,
     * so a posted list is not changed by a later load.
     */
    private List<SportDayData> sportDataList = new ArrayList<>();
    /**
     * Points currently in the timeline, indexed by the scroll listener; empty until the first load
     * posts data.
     */
    private List<SportDayData> sportDataPoints = new ArrayList<>();
    /**
     * Replaced by each load; buildDateRanges takes its first element as the start of the timeline.
     */
    private List<String> dayStrings = new ArrayList<>();//数据库中记录的运动日期
    /**
     * One map per entry of dateRanges, paired by index; keys are todayKey followed by the metric.
     */
    private List<HashMap<String, String>> dayStatMaps = new ArrayList<>();//运动数据存储map

    int screenType;
    /**
     * Each entry is a {first, second} pair of yyyy-MM-dd strings; the first is passed as the lower
     * bound of the query, and the second is both the upper bound and the date stored in the point.
     */
    List<String[]> dateRanges = new ArrayList<>();
    // Loads run one after another, in the order asked, so two loads never fill the lists above at once.
    private ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    //类型
    private int sportType = PreferenceUtils.getInt(HitFitApplication.getInstance(),
            Constants.choiceSportType, SportType.ALL.value());
    //显示参数
    private int showParamType = 0;
    int[][] paramResIds = {};

    /**
     * Index into sportDataPoints of the point the scroll listener last accepted.
     */
    int currentIndex = 0;
    /**
     * Starts at -1 so the first accepted scroll position always differs from it; it is not reset
     * when a new load replaces the points.
     */
    float lastIndex = -1;

    int eventSportValue = 0;

    View rootView;
    /**
     * day fragment,week fragment,month fragment
     */
    private int sportTimeType = 0;
    /**
     * These values match the 0, 1 and 2 used for sportTimeType in onCreateView and
     * buildDateRanges; typeYear is handled only by formatTitle, where it yields an empty title.
     */
    private final int typeDay = 0;
    private final int typeWeek = 1;
    private final int typeMonth = 2;
    private final int typeYear = 3;

    /**
     * Prefix for the keys of each stats map, e.g. todayKey plus SportMetric.TOTAL_STEPS.
     */
    private final String todayKey = "TODAY";
    private final String preDayKey = "PREDAY";

    /**
     * Only MSG_TYPE_SPORT_DATA carries data; the other codes are only logged by the handler.
     */
    private static final int MSG_TYPE_SPORT_START_TIME = 0;
    private static final int MSG_TYPE_SPORT_DATA = 1;
    private static final int MSG_TYPE_DAY_CHANGE = 2;
    private static final int MSG_DAY_CHANGE = 3;

    /**
     * Every metric here is queried for every range, and buildSportData parses eight of them, so
     * removing one of those eight makes the parse fail.
     */
    private List<SportMetric> sportMetrics = Arrays.asList(
            SportMetric.TOTAL_STEPS,
            SportMetric.TOTAL_DISTANCE,
            SportMetric.TOTAL_CALORIE,
            SportMetric.TOTAL_ALTITUDE,
            SportMetric.AVG_PACE,
            SportMetric.COUNT_SPORT,
            SportMetric.TOTAL_SPORT_TIME,
            SportMetric.MAX_DISTANCE,
            SportMetric.MAX_ALTITUDE,
            SportMetric.MAX_STEPS,
            SportMetric.MAX_SPORT_TIME,
            SportMetric.ACTIVE_DAY);
    private List<SportMetric> trendMetrics = Arrays.asList(
            SportMetric.TOTAL_STEPS,
            SportMetric.TOTAL_DISTANCE,
            SportMetric.TOTAL_ALTITUDE,
            SportMetric.TOTAL_SPORT_TIME);

    /**
     * Bound to the main looper, so view updates run on the UI thread even though the loader thread
     * sends the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The type is read from preferences when the message is handled, not taken from the
            // load that produced the data.
            SportType type = SportType.valueOf(PreferenceUtils.getInt(HitFitApplication.getInstance(),
                    Constants.choiceSportType, SportType.ALL.value()));
            switch (msg.what) {
                case MSG_TYPE_SPORT_START_TIME:
                    Log.d("", "MSG_TYPE_SPORT_TIME");
                    break;
                case MSG_TYPE_SPORT_DATA:
                    Log.d("", "MSG_TYPE_SPORT_DATA");
                    // msg.obj is the sportDataList of the finished load; it is non-empty because
                    // loadSportData posts only when the list has entries.
                    sportDataPoints = (List<SportDayData>) msg.obj;
                    Log.d("", "list\t" + (sportDataPoints == null) + "\t" + (sportDataPoints.size()));
                    // Once the view bindings are released, sportDayLine is null, so a load that
                    // finishes after onDestroyView only stores the points.
                    if (sportDayLine != null) {
                        sportDayLine.setData(sportDataPoints, sportDataPoints.size() - 1, 0, sportDataPoints.size() - 1, 1);
                        sportDayLine.setOnValueChangeListener(valueChangeListener);
                        // The title and the panels start from the last entry of the list, the same
                        // index handed to setData.
                        SportDayData sportDayData = sportDataPoints.get(sportDataPoints.size() - 1);

                        updateValues(type, sportDayData);
                        String title = formatTitle(sportDataPoints.get(sportDataPoints.size() - 1).getDate());
                        tvDate.setText(title);
                    }
                    break;
                case MSG_TYPE_DAY_CHANGE:
                    Log.d("", "MSG_TYPE_DAY_CHANGE");
                    break;
                case MSG_DAY_CHANGE:
                    Log.d("", "MSG_DAY_CHANGE");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times over the fragment's life, and EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; the time type is also written to preferences, so
        // the most recently created fragment's value is what is stored.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            sportTimeType = bundle.getInt("SPORT_TIME_TYPE");
            PreferenceUtils.putInt(getActivity(), "SPORT_TIME_TYPE", sportTimeType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is re-created, the cached view is detached from its old parent and
        // returned as it is; loading and listener setup happen only on the first inflation.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_day, container, false);
            // This first bind lets the listener setup and loadData below use the fields; the bind
            // at the end runs on every call and supplies the unbinder.
            ButterKnife.bind(this, rootView);

            rlayFirst.setOnClickListener(this);
            rlaySecond.setOnClickListener(this);
            rlayThird.setOnClickListener(this);
            rlayForth.setOnClickListener(this);
            screenType = DateUtils.getScreenType();

            viewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // loadData must come after binding because updateUnits writes into the bound views at
            // once; only the data query runs in the background.
            loadData();
            createPlaceholders();

            int currentValue = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                    Constants.choiceSportType, SportType.ALL.value());
            sportDayLine.setSportTimeType(sportTimeType);
            sportDayLine.setSportType(currentValue);

            // Spacing between points in the view grows with the time scale: 35, 55 and 75 dp for
            // day, week and month; other values keep the view's default spacing.
            switch (sportTimeType) {
                case 0:
                    sportDayLine.setLineSpaceWidth(DensityUtils.dpToPxByDensity(35, HitFitApplication.getInstance()));
                    break;
                case 1:
                    sportDayLine.setLineSpaceWidth(DensityUtils.dpToPxByDensity(55, HitFitApplication.getInstance()));
                    break;
                case 2:
                    sportDayLine.setLineSpaceWidth(DensityUtils.dpToPxByDensity(75, HitFitApplication.getInstance()));
                    break;
                default:
                    break;
            }
        }
        // Rebinding on every call keeps the fields pointing at rootView again after an earlier
        // unbind.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;

    }

    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; after this, bound fields are null until the next
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load already running still finishes, but a later execute would throw
        // RejectedExecutionException; EventBus unregistration in onStop comes earlier, so reload
        // events stop first.
        loadExecutor.shutdown();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart; events posted while the fragment is stopped are
        // not received.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    /**
     * 获取 day fragment 的实例
     *
     * @param sportTimeType
     */
    public static DayFragment newInstance(int sportTimeType) {
        // The time type travels in the arguments so onCreate can read it back.
        DayFragment dayFragment = new DayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SPORT_TIME_TYPE", sportTimeType);
        dayFragment.setArguments(bundle);
        return dayFragment;
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        // Falls back to SportType.ALL when no type is stored.
        int currentType = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                Constants.choiceSportType, SportType.ALL.value());

        // Labels are set synchronously; the values arrive later through the handler.
        updateUnits(SportType.valueOf(currentType));//更新单位数据
        loadSportData(SportType.valueOf(currentType));//使用数据库加载数据
    }

    /**
     * 初始化数据，加载指定运动类型的数据
     *
     * @param type
     */
    private void loadSportData(final SportType type) {

        // Runs on the single loader thread, so tasks from the first load and from type events
        // execute one at a time in submission order.
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A reload (another sport) starts from empty lists instead of appending to the last load.
                dayStatMaps = new ArrayList<>();
                sportDataList = new ArrayList<>();
                dayStrings = HealthDbManager.getInstance().loadSportDates(type);//指定类型运动的日期列表
                int currentType = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                        Constants.choiceSportType, SportType.ALL.value());

                dateRanges = buildDateRanges(dayStrings);//日期范围

                // One stats query per range, each making twelve queryStatistic calls; ten day
                // ranges mean 120 database queries.
                for (int i = 0; i < dateRanges.size(); i++) {
                    String startTime = dateRanges.get(i)[0];
                    String toTime = dateRanges.get(i)[1];
                    HashMap<String, String> value = queryDayStats(SportType.valueOf(currentType),
                            startTime, toTime);
                    dayStatMaps.add(value);
                }

                // Maps and ranges pair up by index, and the loop above adds exactly one map per
                // range.
                if (dayStatMaps.size() == dateRanges.size()) {
                    for (int i = 0; i < dayStatMaps.size(); i++) {//每个日期范围已查询的运动数据
                        HashMap<String, String> statMap = dayStatMaps.get(i);
                        SportDayData sportDayData = buildSportData(dateRanges.get(i)[1], statMap, SportType.valueOf(currentType));
                        // buildSportData returns null only for a sport type outside its switch;
                        // such ranges are skipped.
                        if (sportDayData != null) {
                            sportDataList.add(sportDayData);
                        }
                    }
                }

                // With no points nothing is posted, so the view keeps its previous points while
                // the labels may already show the new type.
                if (sportDataList.size() != 0) {
                    sendMessage(MSG_TYPE_SPORT_DATA, sportDataList);
                }
            }
        });
    }

    /**
     * 根据日期范围查询运动数据
     */
    private HashMap<String, String> queryDayStats(SportType type, String timeStamp, String valueTime) {
        // Each result is cast to String, so a non-String result throws ClassCastException and ends
        // the load without posting.
        HashMap<String, String> values = new HashMap<String, String>();
        for (SportMetric value : sportMetrics) {
            Object oValue = HealthDbManager.getInstance().queryStatistic(value, type, timeStamp, valueTime);
            values.put(todayKey + value, (String) oValue);
        }
        return values;
    }


    /**
     * 根据类型显示对应数值
     *
     * @param type
     */
    private void updateValues(SportType type, SportDayData sportDayData) {
        // Starting from the no-data text means a type outside the switch leaves every panel
        // showing it, and the second value is made visible again after a SWIM display hid it.
        showNoData();
        tvSecondValue.setVisibility(View.VISIBLE);
        // Which metric each value holds depends on how buildSportData built the point for the same
        // type.
        double firstNum = sportDayData.getFirstValue();
        double secondNum = sportDayData.getSecondValue();
        int thirdNum = sportDayData.getThirdValue();
        int forthNum = sportDayData.getForthValue();
        switch (type) {
            case WALK:
                tvFirstValue.setText(StringUtils.formatNumber(firstNum));
                // WALK's second value is distance in km; it is converted for the display unit and
                // formatted with two decimals, rounding up.
                tvSecondValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance((float)
                        secondNum, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case RUN:
                // For these running and cycling types the first value is the distance and the
                // second is minutes.
                tvFirstValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance((float)
                        firstNum, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                tvSecondValue.setText(StringUtils.formatNumber(secondNum) + "");
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case BIKE:
                tvFirstValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance((float)
                        firstNum, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo) + "");
                tvSecondValue.setText(StringUtils.formatNumber(secondNum) + "");
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case HIKE:
                tvFirstValue.setText(StringUtils.formatNumber(firstNum));
                tvSecondValue.setText(StringUtils.formatNumber(secondNum));
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case RUNINDOOR:
                tvFirstValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance((float)
                        firstNum, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo) + "");
                tvSecondValue.setText(StringUtils.formatNumber(secondNum) + "");
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case TRAILRUN:
                tvFirstValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance((float)
                        firstNum, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo) + "");
                tvSecondValue.setText(StringUtils.formatNumber(secondNum) + "");
                tvThirdValue.setText(StringUtils.formatNumber(thirdNum));
                tvForthValue.setText(forthNum + "");
                break;
            case SWIM:
                tvFirstValue.setText(StringUtils.formatNumber(firstNum));
                // SWIM points carry 0.0 as their second value, so the second number is hidden
                // rather than shown.
                tvSecondValue.setVisibility(View.GONE);
                tvThirdValue.setText(thirdNum + "");
                tvForthValue.setText(forthNum + "");
                break;
            case ALL:
                // The active-day count arrives as a double; its text is cut at the decimal point,
                // e.g. 5.0 becomes "5".
                String secondStr = secondNum + "";
                secondStr = secondStr.substring(0, secondStr.indexOf("."));

                tvFirstValue.setText(StringUtils.formatNumber(firstNum));
                tvSecondValue.setText(secondStr);
                tvThirdValue.setText(thirdNum + "");
                tvForthValue.setText(forthNum + "");
                break;
            default:
                break;
        }
    }

    private void showNoData() {
        tvFirstValue.setText(getString(R.string.commonUI_noData));
        // Also puts the first value's text colour back to mainWhite.
        tvFirstValue.setTextColor(getResources().getColor(R.color.mainWhite));
        tvSecondValue.setText(getString(R.string.commonUI_noData));
        tvThirdValue.setText(getString(R.string.commonUI_noData));
        tvForthValue.setText(getString(R.string.commonUI_noData));
    }

    /**
     * 根据类型更改对应单位显示
     *
     * @param type
     */
    private void updateUnits(SportType type) {
        // Any type change resets the chart to the first panel's value, so tvMsg and the chart
        // agree after relabelling.
        showParamType = 0;
        sportDayLine.setSportShowParamType(showParamType);
        // Restored before the switch because SWIM and the day view of ALL hide the second panel.
        rlaySecond.setVisibility(View.VISIBLE);
        viewLineFirst.setVisibility(View.VISIBLE);
        switch (type) {
            case WALK:
                tvFirstUnit.setText(R.string.commonUnit_stepBracket);
                tvSecondUnit.setText("(" + UnitUtil.getDistanceUnit() + ")");
                tvThirdUnit.setText(R.string.commonUnit_minBracket);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_accumulatedSteps));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_walkingDistance));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvMsg.setText(getResources().getString(R.string.sportDetail_accumulatedSteps));
                break;
            case RUN:
                tvFirstUnit.setText("(" + UnitUtil.getDistanceUnit() + ")");
                tvSecondUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                break;
            case BIKE:
                tvFirstUnit.setText("(" + UnitUtil.getDistanceUnit() + ")");
                tvSecondUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_bikingDistance));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_bikingDistance));
                break;
            case HIKE:
                // Altitude is labelled with a fixed unit string, not the configurable distance
                // unit.
                tvFirstUnit.setText(R.string.commonUnit_mBracket);
                tvSecondUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvFirstMsg.setText(getResources().getString(R.string.gpsReport_upCaseAltitude));
                tvMsg.setText(getResources().getString(R.string.gpsReport_upCaseAltitude));
                break;
            case RUNINDOOR:
                tvFirstUnit.setText("(" + UnitUtil.getDistanceUnit() + ")");
                tvSecondUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                break;
            case TRAILRUN:
                tvFirstUnit.setText("(" + UnitUtil.getDistanceUnit() + ")");
                tvSecondUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_runningDistance));
                break;
            case SWIM:
                // SWIM has no second metric, so its panel and the divider before it are hidden.
                tvFirstUnit.setText(R.string.commonUnit_minBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                rlaySecond.setVisibility(View.GONE);
                viewLineFirst.setVisibility(View.GONE);
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                break;
            case ALL:
                tvFirstUnit.setText(R.string.commonUnit_minBracket);
                tvSecondUnit.setText(R.string.commonUnit_dayBracket);
                tvThirdUnit.setText(R.string.commonUnit_timeBracket);
                // The active-day panel appears only for the week and month timelines.
                if (sportTimeType == 0) {
                    rlaySecond.setVisibility(View.GONE);
                    viewLineFirst.setVisibility(View.GONE);
                } else {
                    rlaySecond.setVisibility(View.VISIBLE);
                    viewLineFirst.setVisibility(View.VISIBLE);
                }
                tvFirstMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                tvSecondMsg.setText(getResources().getString(R.string.sportDetail_accumulatedDay));
                tvThirdMsg.setText(getResources().getString(R.string.sportDetail_exerciseFrequency));
                tvMsg.setText(getResources().getString(R.string.sportDetail_accumulatedTime));
                break;
            default:
                break;
        }
    }

    /**
     * 根据日期列表返回日期范围
     *
     * @param dates
     * @return
     */
    private List<String[]> buildDateRanges(List<String> dates) {
        List<String[]> res = new ArrayList<>();
        String startDate = null;
        // With no recorded dates the timeline is built from today alone.
        if (dates.size() == 0) {
            startDate = DateUtils.getTodayDate();
        } else {
            startDate = dates.get(0);//获取存在数据的日期
        }

        // Time types other than 0, 1 and 2 get an empty list, so loadSportData posts nothing.
        switch (sportTimeType) {
            case 0:
                res = getDayRanges(startDate);
                break;
            case 1:
                res = getWeekRanges(startDate);
                break;
            case 2:
                res = getMonthRanges(startDate);
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * day： 按天获取到今天为止的日期范围
     *
     * @param startDate
     * @return
     */
    public List<String[]> getDayRanges(String startDate) {
        List<String[]> res = new ArrayList<String[]>();
        String toDate = DateUtils.getTodayDate();
        // Each day in the span becomes a range whose two ends are the same date; the span starts
        // at DateUtils.offsetDate(startDate, 10) and ends today.
        List<String> recentDates = DateUtils.getDatesBetween(DateUtils.offsetDate(startDate, 10), toDate, "yyyy-MM-dd", DateUnit.DAY);
        for (int i = 0; i < recentDates.size(); i++) {
            String[] range = new String[]{
                    recentDates.get(i), recentDates.get(i)
            };
            res.add(range);
        }
        return res;
    }

    /**
     * week： 周 => 获取十周以上日期，获取日期范围
     *
     * @param startDate
     * @return
     */
    public List<String[]> getWeekRanges(String startDate) {
        List<String[]> changeDates = new ArrayList<>();
        List<String[]> res = new ArrayList<String[]>();
        if (startDate == null) {
            startDate = DateUtils.getTodayDate();
        }
        // The first group of weeks comes from getRecentWeekDates with a count of 10; each date is
        // turned into its week's range and the group is then reversed.
        List<String> recentDates = DateUtils.getRecentWeekDates(startDate, 10, "yyyy-MM-dd");
        for (int i = 0; i < recentDates.size(); i++) {
            String[] range = DateUtils.getDateRange(DateUtils.getWeekDays(recentDates.get(i), "yyyy-MM-dd"));
            changeDates.add(range);
        }
        Collections.reverse(changeDates);//顺序调整为日期递增
        Log.e("", "" + changeDates);

        String toDate = DateUtils.getTodayDate();//当前日期
        // 获取从起始周到当前周的日期
        List<String> dates = DateUtils.getDatesBetween(startDate, toDate, "yyyy-MM-dd", DateUnit.WEEK);
        Log.e("第一周到当前", "" + dates);

        for (int i = 0; i < dates.size(); i++) {
            String[] changeDate = DateUtils.getDateRange(DateUtils.getWeekDays(dates.get(i), "yyyy-MM-dd"));
            changeDates.add(changeDate);
        }
        Log.e("最终显示周日期", "" + changeDates);
        // A trailing range is dropped when its second date is not index 6 of today's week day
        // list.
        String endDate = changeDates.get(changeDates.size() - 1)[1];
        // 本周最后一天
        String currentWeekEnd = (String) DateUtils.getWeekDays(DateUtils.getTodayDate(), "yyyy-MM-dd").get(6);
        if (!endDate.equals(currentWeekEnd)) {
            changeDates.remove(changeDates.size() - 1);
        }
        return changeDates;
    }


    /**
     * month： 月 => 获取最近月份日期，获取每月日期范围
     *
     * @param startDate
     * @return
     */
    private List<String[]> getMonthRanges(String startDate) {
        List<String[]> res = new ArrayList<String[]>();

        List<String[]> changeDates = new ArrayList<>();
        if (StringUtils.isEmpty(startDate)) {
            startDate = DateUtils.getTodayDate();
        }
        String todayTime = DateUtils.getTodayDate();

        //获取最近月份日期
        List<String> dates = DateUtils.getRecentMonthDates(startDate, 5, "yyyy-MM-dd");
        //从起始月到当前的时间 （去重）
        List<String> recentDates = DateUtils.getDatesBetween(startDate, DateUtils.getTodayDate(), "yyyy-MM-dd", DateUnit.MONTH);
        // Today is appended so the current month is present even if getDatesBetween stops before
        // it.
        recentDates.add(todayTime);

        // Entries are compared by year and month, the first two dash-separated fields; when a
        // later entry has the same year and month, entry i is removed and the later one is kept,
        // so a current-month date already returned by getDatesBetween gives way to today.
        for (int i = 0; i < recentDates.size(); i++) {
            for (int j = recentDates.size() - 1; j > i; j--) {
                if ((recentDates.get(i).split("-")[0] + recentDates.get(i).split("-")[1]).equals(recentDates.get(j).split("-")[0] + recentDates.get(j).split("-")[1])) {
                    if (recentDates.size() != 1) {
                        recentDates.remove(i);
                    }
                }
            }
        }
        Collections.reverse(recentDates);//顺序调整为日期递增
        // The month dates from getRecentMonthDates go in front of the deduplicated recent dates
        // before each date is turned into a month range.
        dates.addAll(0, recentDates);

        for (int i = 0; i < dates.size(); i++) {
            String[] changeDate = DateUtils.getMonthRange(dates.get(i));
            changeDates.add(changeDate);
        }
        // The whole list of month ranges is reversed before it is returned.
        Collections.reverse(changeDates);
        return changeDates;

    }

    /**
     * The list travels in msg.obj; the handler casts it back to List of SportDayData.
     */
    private void sendMessage(int type, Object obj) {
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        uiHandler.sendMessage(message);
    }

    /**
     * 汇总day type类型数据
     *
     * @param sportData
     * @return
     */
    private SportDayData buildSportData(String date, HashMap<String, String> sportData, SportType sportType) {

        // Every listed key must hold a numeric string; a missing or non-numeric value throws here,
        // which ends the load without posting.
        int todaySteps = Integer.parseInt(sportData.get(todayKey + SportMetric.TOTAL_STEPS));
        int todaySeconds = Integer.parseInt(sportData.get(todayKey
                + SportMetric.TOTAL_SPORT_TIME));
        // Seconds become whole minutes by integer division, e.g. 125 s gives 2 min.
        int todayMin = todaySeconds / 60;
        // The stored distance is divided by 1000, e.g. 2500 gives 2.5 km.
        float todayKm = Float.parseFloat(sportData.get(todayKey
                + SportMetric.TOTAL_DISTANCE)) / 1000;
        float todayCal = Float.parseFloat(sportData.get(todayKey
                + SportMetric.TOTAL_CALORIE));
        float todayAvgPace = Float.parseFloat(sportData.get(todayKey
                + SportMetric.AVG_PACE));
        float todayAltitude = Float.parseFloat(sportData.get(todayKey
                + SportMetric.TOTAL_ALTITUDE));

        int todayCount = Integer.parseInt(sportData.get(todayKey
                + SportMetric.COUNT_SPORT));
        int todayActiveDay = Integer.parseInt(sportData.get(todayKey + SportMetric.ACTIVE_DAY));

        // Grouping commas from the formatted calorie text are removed before parsing, e.g. "1,234"
        // becomes 1234.
        String todayCalTmp = StringUtils.formatInteger(todayCal + "").replace(",", "");
        int todayCalInt = Integer.valueOf(todayCalTmp);

        SportDayData data = null;
        // The four numbers after the date follow the panel labels that updateUnits sets for the
        // same type.
        switch (sportType) {
            case WALK:
                data = new SportDayData(date, todaySteps, todayKm, todayMin, todayCalInt);
                break;
            case RUN:
                data = new SportDayData(date, todayKm, todayMin, todayCount, todayCalInt);
                break;
            case BIKE:
                data = new SportDayData(date, todayKm, todayMin, todayCount, todayCalInt);
                break;
            case HIKE:
                data = new SportDayData(date, todayAltitude, todayMin, todayCount, todayCalInt);
                break;
            case RUNINDOOR:
                data = new SportDayData(date, todayKm, todayMin, todayCount, todayCalInt);
                break;
            case TRAILRUN:
                data = new SportDayData(date, todayKm, todayMin, todayCount, todayCalInt);
                break;
            case SWIM:
                // SWIM has no second metric, so 0.0 fills that position.
                data = new SportDayData(date, todayMin, 0.0, todayCount, todayCalInt);
                break;
            case ALL:
                // For ALL the second value is the active-day count for the range.
                data = new SportDayData(date, todayMin, todayActiveDay, todayCount, todayCalInt);
                break;
            default:
                break;
        }
        return data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(SportValueEvent event) {
        eventSportValue = event.getValue();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(SportTimelineTypeEvent event) {
        // The new type relabels the panels at once, but the loader and handler read the type from
        // preferences, so the preference must already hold the new type when this event arrives.
        SportType eventSportType = event.getSportType();
        updateUnits(eventSportType);
        loadSportData(eventSportType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(GoalChangedEvent event) {
    }

    SportDayDataView.ValueChangeListener valueChangeListener = new SportDayDataView.ValueChangeListener() {
        @Override
        public void onValueChange(float value) {
            Log.e("DayFragment", "onValueChange: " + value);
            // -1 is passed when there is no position, and it is ignored.
            if (value == -1) {
                return;
            }

            int currentType = PreferenceUtils.getInt(getActivity(),
                    Constants.choiceSportType, SportType.ALL.value());
            Log.e("", "" + value);

            // The position is rounded to the nearest point and accepted only if it differs from
            // the last index and lies within 0.1 of it: 3.04 gives index 3 and is accepted, while
            // 3.4 also rounds to 3 but is ignored until the view settles nearer.
            currentIndex = Math.round(value);
            if (!(currentIndex != lastIndex && !(Math.abs(value - currentIndex) > 0.1))) {
                return;
            }
            lastIndex = currentIndex;
            SportDayData point = sportDataPoints.get(currentIndex);
            String dateStr = point.getDate();
            String title = formatTitle(dateStr);
            if (tvDate != null) {
                tvDate.setText(title);
            }
            if (tvDate != null) {
                tvDate.setText(title);
            }
            // The panels use the type stored in preferences at the time of the scroll.
            updateValues(SportType.valueOf(currentType), sportDataPoints.get(currentIndex));
        }
    };

    /**
     * 创建假数据
     */
    private List<SportDayData> createPlaceholders() {
        // Builds five identical points with an empty date and all values 30.
        List<SportDayData> sportDatas = new ArrayList<>();
        SportDayData data;
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0:
                    data = new SportDayData("", 30.0, 30.0, 30, 30);
                    break;
                default:
                    data = new SportDayData("", 30.0, 30.0, 30, 30);
                    break;
            }
            sportDatas.add(data);
        }
        return sportDatas;
    }

    /**
     * Expects a yyyy-MM-dd string; Integer.valueOf drops leading zeros, so a day field of 07
     * becomes "7" and month 03 becomes month number 3 for getMonthName.
     */
    private String formatTitle(String dateStr) {
        String title = "";
        String[] curDate = dateStr.split("-");
        String day = "" + Integer.valueOf(curDate[2]);
        int mon = Integer.valueOf(curDate[1]);
        String month = DateUtils.getMonthName(mon);
        String year = curDate[0];
        String weekStart = "";
        String monthStart = "";
        String dayStart = "";
        String monthMiddle = "";
        if (sportTimeType == 1) {
            // For weeks, the first part of the title comes from element 0 of the week's range and
            // the part after the dash from element 1.
            String[] dateStrings = DateUtils.getDateRange(DateUtils.getWeekDays(dateStr, "yyyy-MM-dd"));
            String start = dateStrings[1];
            String end = dateStrings[0];
            String[] startDate = start.split("-");
            String[] endDate = end.split("-");
            weekStart = "" + Integer.valueOf(startDate[2]);
            monthStart = DateUtils.getMonthName(Integer.valueOf(startDate[1]));
            dayStart = "" + Integer.valueOf(endDate[2]);
            monthMiddle = DateUtils.getMonthName(Integer.valueOf(endDate[1]));
        }
        switch (sportTimeType) {
            case typeDay:
                title = month + "  " + day;
                break;
            case typeWeek:
                title = monthMiddle + " " + dayStart + " - " + monthStart + " " + weekStart;
                break;
            case typeMonth:

                title = month + "  " + year;
                break;
            // The year type leaves the title empty.
            case typeYear:

                break;
            default:
                break;
        }
        Log.d("", "day frag\t" + title);
        return title;
    }

    @Override
    public void onClick(View v) {
        try {
            // Each panel maps to a chart parameter index 0 to 3 and copies its own label into
            // tvMsg, matching the reset to 0 in updateUnits.
            switch (v.getId()) {
                case R.id.rlay_first:
                    Log.d("", "first STEPS");
                    showParamType = 0;
                    sportDayLine.setSportShowParamType(showParamType);
                    tvMsg.setText(tvFirstMsg.getText());
                    break;
                case R.id.rlay_second:
                    Log.d("", "second DISTANCE");
                    showParamType = 1;
                    sportDayLine.setSportShowParamType(showParamType);
                    tvMsg.setText(tvSecondMsg.getText());
                    break;
                case R.id.rlay_third:
                    Log.d("", "third TIME");
                    showParamType = 2;
                    sportDayLine.setSportShowParamType(showParamType);
                    tvMsg.setText(tvThirdMsg.getText());
                    break;
                case R.id.rlay_forth:
                    Log.d("", "forth CALORIE");
                    showParamType = 3;
                    sportDayLine.setSportShowParamType(showParamType);
                    tvMsg.setText(tvForthMsg.getText());
                    break;
            }
        } catch (Exception e) {
            // Logs the frames of the current onClick call, taken from the current thread rather
            // than from the caught exception, followed by the exception text.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                Log.d("debug0425", stackTraceElement.getClassName() + ""
                        + stackTraceElement.getFileName() + ",  当前方法名字：" + stackTraceElement.getMethodName() + " , 当前代码是第几行："
                        + stackTraceElement.getLineNumber() + ", ");
            }
            Log.d("debug0425", "dayfragment onclick exception\t" + e.toString());
        }
    }
}
