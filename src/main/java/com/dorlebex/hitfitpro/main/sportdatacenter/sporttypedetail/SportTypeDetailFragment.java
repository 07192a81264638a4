/*
 * Shows a card for each sport type with that type's latest recorded session, and opens the
 * timeline screen for a type when its card is tapped. onCreateView binds the views, writes the
 * current distance and speed units into the unit labels, and starts a background thread that reads
 * the latest record of each type from HealthDbManager. That thread hands the list to a Handler on
 * the main looper, which routes each record to its card by sport type and fills the card's text
 * views. A tap passes a 600 ms throttle, then starts SportTimeLineAllActivity, posts the chosen
 * type on EventBus and stores it in preferences for that activity's header.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.sporttypedetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.event.RefreshEvent;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportTimelineTypeEvent;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui.SportTimeLineAllActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 各个类型运动首页显示
 */
public class SportTypeDetailFragment extends Fragment {
    /**
     * The LL* containers are the cards that the handler fills. The hiking and biking cards are
     * also tap targets, while the other five cards are tapped through the ly* layouts below.
     */
    @BindView(R.id.ll_walking)
    LinearLayout LLWalking;//步行
    @BindView(R.id.ll_running)
    LinearLayout LLRunnig;//跑步
    @BindView(R.id.ll_run_indoor)
    LinearLayout LLRunIndoor;//室内跑步
    @BindView(R.id.ll_trial_run)
    LinearLayout LLTrialRun;//越野跑
    @BindView(R.id.ll_hiking)
    LinearLayout LLHiking;//徒步
    @BindView(R.id.ll_biking)
    LinearLayout LLBiking;//单车
    @BindView(R.id.ll_swimming)
    LinearLayout LLSwimming;//游泳
    @BindView(R.id.ly_walking)
    LinearLayout lyWalking;
    @BindView(R.id.ly_trailRun)
    LinearLayout lyTrailRun;
    @BindView(R.id.ly_runnIndoor)
    LinearLayout lyRunnIndoor;
    @BindView(R.id.ly_swimming)
    LinearLayout lySwimming;
    @BindView(R.id.ly_running)
    LinearLayout lyRunning;

    @BindView(R.id.trail_distance_unit)
    NormalTextView trailDistanceUnit;
    @BindView(R.id.running_distance_unit)
    NormalTextView runningDistanceUnit;
    @BindView(R.id.run_indoor_distance_unit)
    NormalTextView runIndoorDistanceUnit;
    @BindView(R.id.biking_distance_unit)
    NormalTextView bikingDistanceUnit;
    @BindView(R.id.biking_speed_unit)
    NormalTextView bikingSpeedUnit;
    @BindView(R.id.walk_distance_unit)
    NormalTextView walkDistanceUnit;
    @BindView(R.id.hike_distance_unit)
    NormalTextView hikeDistanceUnit;

    /**
     * Scratch references reassigned for each record in handleMessage; after a pass they point at
     * the views of the card filled last.
     */
    TextView valueView, timeView, extraView;
    /**
     * Time in milliseconds of the last accepted tap; it is 0 until then, so the first tap always
     * passes the throttle in openTimeline.
     */
    long lastNavigateTime;

    private boolean needRefresh = true;
    private String logTag = "SportTypeFrag";

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, so the check lets onStart run
        // again, after the fragment returns from the background, without throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_type_detail, container, false);
        ButterKnife.bind(this, view);
        needRefresh = true;
        // Units are set before any data arrives, so the labels are right even on cards that never
        // get a record.
        updateUnits();
        loadLatestSports();
        return view;
    }

    /**
     * 更新单位
     */
    private void updateUnits() {
        // 距离单位
        trailDistanceUnit.setText(UnitUtil.getDistanceUnit());
        // Each distance label gets the same unit text; only the biking card also shows a speed
        // unit, and the swimming card gets no unit label here.
        runningDistanceUnit.setText(UnitUtil.getDistanceUnit());
        runIndoorDistanceUnit.setText(UnitUtil.getDistanceUnit());
        bikingDistanceUnit.setText(UnitUtil.getDistanceUnit());
        bikingSpeedUnit.setText(UnitUtil.getSpeedUnit());
        walkDistanceUnit.setText(UnitUtil.getDistanceUnit());
        hikeDistanceUnit.setText(UnitUtil.getDistanceUnit());
    }

    /**
     * 这里是load后台数据库的数据，显示
     * 运动的最近一次的运动数据
     * LLWalking;//步行
     * LLRunnig;//跑步
     * LLRunIndoor;//室内跑步
     * LLTrialRun;//越野跑
     * LLHiking;//徒步
     * LLBiking;//单车
     * LLSwimming;//游泳
     */
    private void loadLatestSports() {
        // The database read runs off the main thread, and views may be touched only on the main
        // thread, hence the handoff through handler instead of setting text here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HealthDbManager healthDbManager = HealthDbManager.getInstance();
                List<SportRecord> list = healthDbManager.loadLastSportOfEachType();
                Log.d(logTag, "INITdATA\t" + (list == null) + "\t" + (list == null ? 0 : list.size()));
                // When the query returns null no message is sent and every card keeps its layout
                // text; an empty list is still posted and simply changes no card.
                if (list != null) {
                    Message message = new Message();
                    // handleMessage does not check what; it reads only the list in obj.
                    message.what = 1;
                    message.obj = list;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * The bound ids are the five ly_* layouts plus the hiking and biking cards. Each case passes
     * the numeric code that SportTimeLineAllActivity maps to a header title.
     */
    @OnClick({R.id.ly_running, R.id.ly_walking, R.id.ly_trailRun, R.id.ly_runnIndoor, R.id.ly_swimming, R.id.ll_hiking, R.id.ll_biking})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ly_walking:
                openTimeline(0);
                break;
            case R.id.ly_running:
                openTimeline(1);
                break;
            case R.id.ly_trailRun:
                openTimeline(5);
                break;
            case R.id.ly_runnIndoor:
                openTimeline(4);
                break;
            case R.id.ly_swimming:
                openTimeline(18);
                Log.d(logTag, "SWIMMING");
                break;
            case R.id.ll_hiking:
                openTimeline(3);
                break;
            case R.id.ll_biking:
                openTimeline(2);
                break;
            // Applies only to an id not listed above; none of the bound ids leads here.
            default:
                openTimeline(SportType.ALL.value());
                break;

        }
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered, which is from
     * onStart until onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(RefreshEvent refreshEvent) {
        needRefresh = true;
    }

    /**
     * 跳转到运动时间轴
     */
    private void openTimeline(int sportType) {
        // Math.abs makes the check symmetric. For example, a tap 400 ms after an accepted one is
        // ignored, while one 700 ms after proceeds. A clock set back by more than 600 ms also lets
        // the tap through.
        if (Math.abs(System.currentTimeMillis() - lastNavigateTime) > 600) {
            startActivity(new Intent(getActivity(), SportTimeLineAllActivity.class));
            // Carries the tapped type as a SportType built from the same numeric code.
            EventBus.getDefault().post(new SportTimelineTypeEvent(SportType.valueOf(sportType)));//传递事件
            // The stored code is what SportTimeLineAllActivity reads in onCreate to choose its
            // header title.
            PreferenceUtils.putInt(getActivity(), Constants.choiceSportType, sportType);//记录SP
            // Updated only on an accepted tap, so ignored taps do not extend the 600 ms window.
            lastNavigateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onStart; after this no RefreshEvent reaches the fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        needRefresh = true;
    }

    /**
     * 显示主页中运动参数
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Unchecked cast; obj is the List<SportRecord> put there by loadLatestSports.
            List<SportRecord> list = (List<SportRecord>) msg.obj;
            Log.d(logTag, "handle\t" + (list == null));
            if (list != null) {
                Log.d(logTag, "handle\t" + (list == null) + "\t" + list.size());
                for (SportRecord sportItem : list) {
                    Log.d(logTag, "all latest sport : ");
                    Log.d(logTag, "all latest sport : " + sportItem.toString());
                    // Each record is matched to its card by sport type. Types without a case are
                    // skipped, and if two records share a type the later one overwrites that card.
                    SportType sportType = SportType.valueOf(sportItem.getSportType());

                    switch (sportType) {
                        case WALK:
                            valueView = LLWalking.findViewById(R.id.ll_walking_a);
                            timeView = LLWalking.findViewById(R.id.ll_walking_b);
                            // Distance is totalDistance divided by 1000 before
                            // UnitUtil.convertDistance, so a stored 5230 becomes 5.23 first, and
                            // is then formatted to two decimals with ROUND_UP. The time cell shows
                            // getSportTime() divided by 60. The other distance cards repeat this
                            // pattern.
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            break;
                        case RUN:
                            valueView = LLRunnig.findViewById(R.id.ll_running_a);
                            timeView = LLRunnig.findViewById(R.id.ll_running_b);
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            break;
                        case RUNINDOOR:
                            valueView = LLRunIndoor.findViewById(R.id.ll_run_indoor_a);
                            timeView = LLRunIndoor.findViewById(R.id.ll_run_indoor_b);
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            break;
                        case TRAILRUN:
                            valueView = LLTrialRun.findViewById(R.id.ll_trial_run_a);
                            timeView = LLTrialRun.findViewById(R.id.ll_trial_run_b);
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            break;
                        case HIKE:
                            valueView = LLHiking.findViewById(R.id.ll_hiking_a);
                            timeView = LLHiking.findViewById(R.id.ll_hiking_b);
                            extraView = LLHiking.findViewById(R.id.ll_hiking_c);
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            // An altitude of exactly 0 shows the no-data text. Any other value is
                            // cast to int, dropping the fraction, so 152.7 shows as 152.
                            if (sportItem.getTotalAltitude() == 0) {
                                extraView.setText(extraView.getContext().getString(R.string.commonUI_noDataSingle));
                            } else {
                                extraView.setText("" + (int) sportItem.getTotalAltitude());
                            }
                            break;
                        case BIKE:
                            valueView = LLBiking.findViewById(R.id.ll_biking_a);
                            timeView = LLBiking.findViewById(R.id.ll_biking_b);
                            extraView = LLBiking.findViewById(R.id.ll_biking_c);
                            valueView.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportItem.getTotalDistance() / 1000.0F, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                            timeView.setText("" + sportItem.getSportTime() / 60);
                            // The third biking cell shows the pace string from
                            // StringUtils.convertPace for BIKE, parsed as a double; the pattern
                            // "#,##0.0" keeps one decimal place.
                            extraView.setText(StringUtils.formatDecimal(2, Double.valueOf(StringUtils.convertPace(sportItem.getAvgPace(), SportType.BIKE)), RoundMode.ROUND_UP, "#,##0.0"));
                            break;
                        case SWIM:
                            Log.d(logTag, "SWIM" + sportItem.toString());
                            valueView = LLSwimming.findViewById(R.id.tv_swimming_a);
                            timeView = LLSwimming.findViewById(R.id.tv_swimming_b);
                            extraView = LLSwimming.findViewById(R.id.tv_swimming_c);
                            // The swimming card shows calories as its main value, where the other
                            // cards show distance.
                            valueView.setText(sportItem.getTotalCalorie() + "");
                            timeView.setText(sportItem.getSportTime() + "");
                            // INVISIBLE hides the raw time but keeps its space in the layout; the
                            // visible time is the value divided by 60 in the third cell.
                            timeView.setVisibility(View.INVISIBLE);
                            extraView.setText(sportItem.getSportTime() / 60 + "");
                            break;
                    }

                }
            }
        }
    };
}
