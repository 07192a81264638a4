/*
 * Runs the screen for a phone-GPS workout. It reads a SportGoal from the launching intent and lays
 * out icons, units and goal text for the sport and goal type. Taps and a slide-to-unlock control
 * then move the UI through its not-started, running, paused and locked states. It reaches the
 * tracking side only through EventBus: it posts EventMessage commands of types 1 to 6 and receives
 * SportStats, RoutePath and type-7 EventMessage posts, each forwarded to a main-looper Handler
 * that refreshes the numbers, the progress ring and the Google Map route. Closing after a kept
 * workout is staged: stop is posted, a loading dialog shows, and a type-7 message triggers a map
 * snapshot whose callback, or a five-second fallback, hides the dialog and finishes.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.SportSegmentStats;
import com.dorlebex.hitfitpro.main.sportdetail.SportShareImage;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.GoalType;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportGoal;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.EventMessage;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.RoutePath;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportStats;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.SportTracker;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.view.GpsOverView;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.view.GpsProgressView;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * APP GPS运动界面--Start
 */
public class StartAppGpsSportActivity extends BaseActivity implements GpsOverView.CompleteListener {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.gps_lbs_bth)
    ImageView gpsLbsBth;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    /**
     * Ring whose fill percentage and color are set from each SportStats update, measured against
     * the goal value.
     */
    @BindView(R.id.gps_progress)
    GpsProgressView gpsProgress;
    @BindView(R.id.progress_icon)
    ImageView progressIcon;
    @BindView(R.id.progress_bottom_text)
    NormalTextView progressBottomText;
    @BindView(R.id.progress_mid_no_start)
    NormalTextView progressMidNoStart;
    @BindView(R.id.progress_mid_left)
    NormalTextView progressMidLeft;
    @BindView(R.id.progress_mid_mid)
    NormalTextView progressMidMid;
    @BindView(R.id.progress_mid_right)
    NormalTextView progressMidRight;
    @BindView(R.id.btn_location)
    ImageView btnLocation;
    @BindView(R.id.rlay_start)
    RelativeLayout rlayStart;
    @BindView(R.id.start_sport_mid)
    LinearLayout startSportMid;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    /**
     * Extra panel shown only for indoor running; tapping start_gps_layout hides it and starts the
     * countdown.
     */
    @BindView(R.id.run_indoor_wear_layout)
    RelativeLayout runIndoorWearLayout;
    @BindView(R.id.free_layout_icon)
    ImageView freeLayoutIcon;
    @BindView(R.id.free_mid_value)
    NormalTextView freeMidValue;
    @BindView(R.id.free_mid_unit)
    NormalTextView freeMidUnit;
    /**
     * Replaces progressLayout for free workouts; its value and unit are refreshed only when the
     * goal type is DISTANCE.
     */
    @BindView(R.id.free_layout)
    RelativeLayout freeLayout;
    @BindView(R.id.mid_layout)
    RelativeLayout midLayout;
    @BindView(R.id.common_1_icon)
    ImageView common1Icon;
    @BindView(R.id.common_1_value)
    NormalTextView common1Value;
    @BindView(R.id.common_1_unit)
    NormalTextView common1Unit;
    @BindView(R.id.common_2_icon)
    ImageView common2Icon;
    @BindView(R.id.common_2_value)
    NormalTextView common2Value;
    @BindView(R.id.common_2_unit)
    NormalTextView common2Unit;
    @BindView(R.id.common_3_icon)
    ImageView common3Icon;
    @BindView(R.id.common_3_value)
    NormalTextView common3Value;
    @BindView(R.id.common_3_unit)
    NormalTextView common3Unit;
    @BindView(R.id.data_layout)
    LinearLayout dataLayout;
    @BindView(R.id.gps_sport_lock)
    ImageView gpsSportLock;
    @BindView(R.id.gps_sport_unlock)
    ImageView gpsSportUnlock;
    /**
     * The slide track: gpsSportUnlock is dragged along this layout's width to leave the locked
     * state.
     */
    @BindView(R.id.layout_unlock)
    RelativeLayout layoutUnlock;
    /**
     * Shown by the lock button in place of btnLayout and hidden again once the slide reaches the
     * end of the track.
     */
    @BindView(R.id.layout_lock)
    RelativeLayout layoutLock;
    /**
     * Countdown animation played for 3500 ms before the workout is started.
     */
    @BindView(R.id.prepare_sport)
    GifView prepareSport;
    @BindView(R.id.gif_layout)
    LinearLayout gifLayout;
    @BindView(R.id.pause_layout)
    LinearLayout pauseLayout;
    @BindView(R.id.re_start_layout)
    LinearLayout reStartLayout;
    @BindView(R.id.over_tip_layout)
    LinearLayout overTipLayout;
    @BindView(R.id.layout_pause)
    LinearLayout layoutPause;
    /**
     * Its completion callback arrives in onComplete, because onCreate registers this activity as
     * its listener.
     */
    @BindView(R.id.sport_over_view)
    GpsOverView sportOverView;
    @BindView(R.id.btn_layout)
    RelativeLayout btnLayout;
    @BindView(R.id.map_content)
    FrameLayout mapContent;
    @BindView(R.id.btn_pause)
    ImageView btnPause;
    @BindView(R.id.btn_re_start)
    ImageView btnReStart;
    @BindView(R.id.start_gps_layout)
    RelativeLayout startGpsLayout;
    /**
     * Map overlay; its visibility is mirrored in mapShown so back and iv_back_map can close it.
     */
    @BindView(R.id.map_content_layout)
    RelativeLayout mapContentLayout;
    @BindView(R.id.iv_back_map)
    ImageView ivBackMap;
    @BindView(R.id.iv_start)
    ImageView ivStart;


    /**
     * Rebuilt on every showExitDialog call; the field keeps the latest instance so onDestroy can
     * dismiss it.
     */
    private CommonDialog exitDialog;
    /**
     * False until the countdown finishes and startSport runs; updateButtons picks between the
     * start circle and the running goal text from it.
     */
    boolean started;
    /**
     * True only between an ACTION_DOWN that lands on the unlock thumb and the next UP or CANCEL;
     * MOVE events are ignored otherwise.
     */
    boolean sliding;

    /**
     * Null when the intent has no "data" extra; view setup is then skipped and updateButtons and
     * updateSportData return at once.
     */
    SportGoal sportConfig;
    /**
     * Latest values copied from each SportStats message before the screen is updated.
     */
    int sportTime;
    /**
     * Compared with 0.1 in onComplete and stopSport to decide between asking the user and stopping
     * with a snapshot.
     */
    double distanceKm;
    /**
     * Replaced by each RoutePath's list; read by focusCamera and by the snapshot callback to check
     * that a route exists.
     */
    List<LatLng> routePoints = new ArrayList<>();
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    LoadingDialog loadingDialog;
    /**
     * Null until onMapReady runs, so every map call here either checks it or runs inside a try
     * block.
     */
    private GoogleMap googleMap;
    /**
     * Markers from the previous drawRoute call, removed before new ones are added.
     */
    Marker startMarker;
    Marker endMarker;
    private SupportMapFragment mapFragment;
    /**
     * True while the map overlay is visible, so back closes the map before any exit logic runs.
     */
    private boolean mapShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind has to run before any bound view is touched, and the overview listener
        // and goal setup below all use bound views. Registration is guarded because EventBus
        // throws when a subscriber registers twice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app_gps_witch_goal);
        ButterKnife.bind(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sportOverView.setListener(this);
        // The goal arrives as a Serializable under the key "data"; without it the screen keeps its
        // layout defaults.
        sportConfig = (SportGoal) getIntent().getSerializableExtra("data");
        if (sportConfig != null) {
            initSportView();
        }
        /*延迟初始化地图并请求运动信息*/
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 600 ms after onCreate on the main looper: the map is requested first, then
                // a type-5 message is posted. onDestroy removes this callback if the activity
                // closes before it fires.
                initMap();
                EventMessage eventMessage = new EventMessage(5);
                EventBus.getDefault().post(eventMessage);
            }
        }, 600);

        // The setup button in the shared title bar is not used on this screen.
        tvSetup.setVisibility(View.GONE);
    }

    /**
     * 初始化APP GPS运动UI
     */
    private void initSportView() {
        // Free workouts swap the goal ring for the free layout. This and the sport switch below
        // only set icons, units and titles; initGoal then fills the goal fields and ends in
        // updateButtons, and the slider listener is attached last.
        if (sportConfig.isFree()) {
            freeLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
        // getSportType is used as an ordinal into SportType.values(), so it must be within the
        // enum's range; the same lookup recurs in updateButtons and updateSportData.
        SportType sportType = SportType.values()[sportConfig.getSportType()];
        /*异形数据布局*/
        if (sportType == SportType.RUNINDOOR) {
            runIndoorWearLayout.setVisibility(View.VISIBLE);
        }

        /*底部布局*/
        switch (sportType) {

            // Walk and hike put a step count in the third data slot; run, indoor run, trail run
            // and bike put pace there, with a unit of a slash followed by the distance unit.
            case WALK:
                progressIcon.setImageResource(R.drawable.gps_wallking_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_wallking_start_icon);
                ivStart.setImageResource(R.drawable.gps_walking_start_bth);
                common3Icon.setImageResource(R.drawable.gps_step_icon);
                common3Unit.setText(getString(R.string.gpsSport_gpsSportStep));
                tvTitle.setText(getString(R.string.commonSport_walking));
                break;
            case RUN:
                progressIcon.setImageResource(R.drawable.gps_running_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_running_start_icon);
                ivStart.setImageResource(R.drawable.gps_running_start_bth);
                common3Icon.setImageResource(R.drawable.gps_time_speed);
                common3Unit.setText("/" + UnitUtil.getDistanceUnit());
                tvTitle.setText(getString(R.string.commonSport_running));
                break;

            case RUNINDOOR:
                progressIcon.setImageResource(R.drawable.gps_runlndoor_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_runlndoor_start_icon);
                ivStart.setImageResource(R.drawable.gps_runlndoor_start_bth);
                common3Icon.setImageResource(R.drawable.gps_time_speed);
                common3Unit.setText("/" + UnitUtil.getDistanceUnit());
                tvTitle.setText(getString(R.string.commonSport_runIndoor));
                break;
            case TRAILRUN:
                progressIcon.setImageResource(R.drawable.gps_trailrun_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_trailrun_start_icon);
                ivStart.setImageResource(R.drawable.gps_trailrun_start_bth);
                common3Icon.setImageResource(R.drawable.gps_time_speed);
                common3Unit.setText("/" + UnitUtil.getDistanceUnit());
                tvTitle.setText(getString(R.string.commonSport_trailRun));

                break;
            case HIKE:
                progressIcon.setImageResource(R.drawable.gps_hiking_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_hiking_start_icon);
                ivStart.setImageResource(R.drawable.gps_biking_start_bth);
                common3Icon.setImageResource(R.drawable.gps_step_icon);
                common3Unit.setText(getString(R.string.gpsSport_gpsSportStep));
                tvTitle.setText(getString(R.string.commonSport_hiking));

                break;
            case BIKE:
                progressIcon.setImageResource(R.drawable.gps_biking_start_icon);
                freeLayoutIcon.setImageResource(R.drawable.gps_biking_start_icon);
                ivStart.setImageResource(R.drawable.gps_hiking_start_bth);
                common3Icon.setImageResource(R.drawable.gps_time_speed);
                common3Unit.setText("/" + UnitUtil.getDistanceUnit());
                tvTitle.setText(getString(R.string.commonSport_biking));
                break;
        }
        /*目标设置*/
        initGoal(sportConfig.getGoalType());
        setupUnlockSlider();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUnlockSlider() {
        // Returning true consumes every event, so this view keeps receiving the MOVE and UP events
        // of the same gesture.
        layoutUnlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Log.d("tempcan", "onTouch: " + layoutUnlock.getWidth() + " " + gpsSportUnlock.getWidth());
                        // A drag only starts when the finger lands on the thumb itself; with a
                        // thumb 100 px wide, a touch at x = 60 starts sliding and one at x = 150
                        // does not.
                        if (event.getX() > 0 && event.getX() < gpsSportUnlock.getWidth()) {
                            sliding = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (sliding) {
                            // The thumb's left edge follows the finger while it fits in the track.
                            // Past the end it stays at the far end, which is track width minus
                            // thumb width; at or before the start it stays at 0.
                            if (event.getX() > 0 && event.getX() <= layoutUnlock.getWidth() - gpsSportUnlock.getWidth()) {
                                gpsSportUnlock.setX(event.getX());
                            } else {
                                gpsSportUnlock.setX(event.getX() > 0 ? layoutUnlock.getWidth() - gpsSportUnlock.getWidth() : 0);
                            }
                            // With a 600 px track and a 100 px thumb the thumb can reach x = 500,
                            // and any position of 490 or more unlocks: the lock layout hides, the
                            // thumb snaps home and the control buttons return, undoing the
                            // gps_sport_lock tap.
                            if (gpsSportUnlock.getX() >= layoutUnlock.getWidth() - gpsSportUnlock.getWidth() - 10) {
                                layoutLock.setVisibility(View.GONE);
                                gpsSportUnlock.setX(0);
                                btnLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        Log.d("tempcan", "onTouch: move " + event.getRawX() + " " + event.getX());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Letting go before the end snaps the thumb back to the start, so a
                        // partial slide never unlocks.
                        gpsSportUnlock.setX(0);
                        sliding = false;
                        break;
                }
                return true;
            }
        });
    }


    private void updateButtons() {
        // Called from initGoal while started is false and again from startSport after it turns
        // true.
        if (sportConfig == null) return;
        SportType sportType = SportType.values()[sportConfig.getSportType()];
        /*提示文本及颜色*/
        if (started) {
            progressMidNoStart.setVisibility(View.GONE);
            startSportMid.setVisibility(View.VISIBLE);
            progressBottomText.setTextColor(getResources().getColor(R.color.mainWhite));
            rlayStart.setVisibility(View.GONE);
            progressMidMid.setTextColor(getSportColor(sportType));
            // Resets the bottom text to zero until the first SportStats arrives: "0" for distance
            // and calorie goals, DateUtils.formatTime(0) for time goals.
            updateBottomProgress(0);
            updateGoalValue();
        } else {
            progressMidNoStart.setVisibility(View.VISIBLE);
            startSportMid.setVisibility(View.GONE);
            rlayStart.setVisibility(View.VISIBLE);
            progressBottomText.setTextColor(getSportColor(sportType));
            rlayStart.setBackground(createRoundDrawable(getSportColor(sportType)));
        }

    }

    private void updateBottomProgress(int progress) {
        // Any goal type outside DISTANCE, CALORIE and TIME leaves the bottom text unchanged; the
        // same holds for updateGoalValue.
        GoalType goalType = GoalType.values()[sportConfig.getGoalType()];
        switch (goalType) {
            case DISTANCE:
            case CALORIE:
                progressBottomText.setText(String.valueOf(progress));
                break;
            case TIME:
                progressBottomText.setText(DateUtils.formatTime(progress));
                break;
            default:
                break;

        }
    }

    private void updateGoalValue() {
        GoalType goalType = GoalType.values()[sportConfig.getGoalType()];
        switch (goalType) {
            case DISTANCE:
            case CALORIE:
                // Once running, the middle row shows the goal target, while the bottom text shows
                // the progress made toward it.
                progressMidMid.setText(String.valueOf(sportConfig.getGoalValue()));
                break;
            case TIME:
                progressMidMid.setText(DateUtils.formatTime(sportConfig.getGoalValue()));
                break;
            default:
                break;

        }
    }


    /*按运动类型的序号取颜色*/
    private int getSportColor(SportType sportType) {
        // Chosen by ordinal: ordinals 0, 1, 2, 4 and 5 have their own colors, and ordinal 3 or any
        // above 5 gets the hiking color.
        switch (sportType.ordinal()) {

            case 0:
                return getResources().getColor(R.color.gps_sport_color_walk);
            case 1:
                return getResources().getColor(R.color.gps_sport_color_run);
            case 2:
                return getResources().getColor(R.color.gps_sport_color_biking);
            case 4:
                return getResources().getColor(R.color.gps_sport_color_run_indoor);
            case 5:
                return getResources().getColor(R.color.gps_sport_color_trail);
            default:
                return getResources().getColor(R.color.gps_sport_color_hiking);
        }


    }


    void updateSportData(SportStats stats) {
        // The goal metric fills the bottom text and the ring, and the other two metrics fill
        // common1 and common2 in the order whose icons and units initGoal set.
        if (sportConfig == null) return;
        /*目标进度*/
        GoalType goalType = GoalType.values()[sportConfig.getGoalType()];
        SportType sportType = SportType.values()[sportConfig.getSportType()];

        switch (goalType) {

            case DISTANCE:
                // Distance is converted with UnitUtil.convertDistance and then formatted by
                // StringUtils.formatDecimal before display.
                progressBottomText.setText(String.valueOf(StringUtils.formatDecimal(UnitUtil.convertDistance(stats.getDistance(), 6), 2, 0)));
                common1Value.setText(String.valueOf((int) stats.getCalorie()));
                common2Value.setText(DateUtils.formatTime(stats.getSportTime()));
                // Ring percentage is the achieved share of the goal times 100; a distance of 2.5
                // against a goal of 5 gives 50.
                gpsProgress.updateProgress((int) (stats.getDistance() * 100 / sportConfig.getGoalValue()), getSportColor(sportType));
                freeMidValue.setText(String.valueOf(StringUtils.formatDecimal(UnitUtil.convertDistance(stats.getDistance(), 6), 2, 0)));
                freeMidUnit.setText(UnitUtil.getDistanceUnit());
                break;
            case CALORIE:
                progressBottomText.setText(String.valueOf((int) stats.getCalorie()));
                common1Value.setText(String.valueOf(StringUtils.formatDecimal(UnitUtil.convertDistance(stats.getDistance(), 6), 2, 0)));
                common2Value.setText(DateUtils.formatTime(stats.getSportTime()));
                gpsProgress.updateProgress((int) (stats.getCalorie() * 100 / sportConfig.getGoalValue()), getSportColor(sportType));

                break;
            case TIME:
                progressBottomText.setText(DateUtils.formatTime(stats.getSportTime()));
                common1Value.setText(String.valueOf((int) stats.getCalorie()));
                common2Value.setText(String.valueOf(StringUtils.formatDecimal(UnitUtil.convertDistance(stats.getDistance(), 6), 2, 0)));
                // Time goals use the same share, so 300 against a goal of 600 fills the ring to
                // 50.
                gpsProgress.updateProgress((int) (stats.getSportTime() * 100 / sportConfig.getGoalValue()), getSportColor(sportType));
                break;
            default:
                break;
        }

        // The third slot does not depend on the goal: steps for walk and hike, pace for every
        // other sport type.
        switch (sportType) {

            case WALK:
            case HIKE:
                common3Value.setText(String.valueOf(stats.getSteps()));
                break;
            case RUN:
            case BIKE:
            case RUNINDOOR:
            case TRAILRUN:
            default:
                // Pace is converted to the user's unit by UnitUtil.convertPace before
                // DateUtils.formatPace renders it.
                common3Value.setText(DateUtils.formatPace(UnitUtil.convertPace(stats.getPace())));
                break;
        }


    }

    private void initGoal(int goalType) {
        // The icons and units set here have to match which values updateSportData writes to
        // common1 and common2 for the same goal type; for DISTANCE and TIME goals common1's icon
        // and unit are not set here.
        GoalType type = GoalType.values()[goalType];
        switch (type) {
            case DISTANCE:
                common2Icon.setImageResource(R.drawable.gps_time_icon);
                common2Unit.setText(R.string.gpsSport_gpsSportTime);
                progressBottomText.setText(String.valueOf(sportConfig.getGoalValue()));
                progressMidNoStart.setText(getString(R.string.gpsSport_gpsSportTargetDistance));
                progressMidRight.setText(UnitUtil.getDistanceUnit());
                break;
            case CALORIE:
                common2Icon.setImageResource(R.drawable.gps_time_icon);
                common1Icon.setImageResource(R.drawable.gps_km_icon);
                common2Unit.setText(R.string.gpsSport_gpsSportTime);
                common1Unit.setText(UnitUtil.getDistanceUnit());
                progressBottomText.setText(String.valueOf((int) (sportConfig.getGoalValue())));
                progressMidNoStart.setText(getString(R.string.gpsSport_gpsSportTargetCal));
                progressMidRight.setText(getString(R.string.commonUnit_kcal));
                break;
            case TIME:
                common2Icon.setImageResource(R.drawable.gps_km_icon);
                common2Unit.setText(UnitUtil.getDistanceUnit());
                progressBottomText.setText(DateUtils.formatTime(sportConfig.getGoalValue()));
                progressMidNoStart.setText(getString(R.string.gpsSport_gpsSportTargetTime));
                progressMidRight.setText(getString(R.string.gpsSport_gpsSportTime));
                break;
            default:
                break;
        }
        // Runs last, with started still false, so the screen opens in its not-started state with
        // the round start button.
        updateButtons();
    }

    @OnClick({R.id.iv_back, R.id.gps_sport_lock, R.id.pause_layout, R.id.re_start_layout, R.id.rlay_start, R.id.start_gps_layout, R.id.btn_location, R.id.gps_lbs_bth, R.id.iv_back_map})
    public void onViewClicked(View view) {
        // One handler serves all nine bound views, switching on the tapped view's id.
        switch (view.getId()) {
            case R.id.gps_lbs_bth:
                mapShown = true;
                mapContentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                // Tracker states 1 and 3 lead to the exit dialog; in any other state the activity
                // simply finishes.
                if (SportTracker.getInstance().getState() == 1 || SportTracker.getInstance().getState() == 3) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.iv_back_map:

                hideMap();

                break;
            case R.id.gps_sport_lock:
                // Locking hides the control buttons and shows the slide track; only a full slide
                // in setupUnlockSlider brings the buttons back.
                btnLayout.setVisibility(View.GONE);
                layoutLock.setVisibility(View.VISIBLE);
                break;
            case R.id.pause_layout:
                /*暂停运动 */
                pauseSport();

                break;
            case R.id.re_start_layout:
                /*重新开始*/
                resumeSport();
                break;
            case R.id.rlay_start:
                startCountdown();
                break;
            case R.id.start_gps_layout:
                runIndoorWearLayout.setVisibility(View.GONE);
                // Tapping this panel both hides the indoor-run panel and starts the same countdown
                // as the round start button.
                startCountdown();
                break;
            case R.id.btn_location:
                /*自动定位*/
                focusCamera();
                break;
        }
    }

    private void hideMap() {
        // Shares the overlay reset with onBackPressed, so mapShown and the overlay's visibility
        // always change together.
        mapShown = false;
        mapContentLayout.setVisibility(View.GONE);
    }

    private void resumeSport() {
        // The exact reverse of pauseSport: pause and lock controls return, the paused layout and
        // end tip hide, and type 4 is posted.
        pauseLayout.setVisibility(View.VISIBLE);
        gpsSportLock.setVisibility(View.VISIBLE);
        layoutPause.setVisibility(View.GONE);
        overTipLayout.setVisibility(View.GONE);
        EventMessage eventMessage = new EventMessage(4);
        EventBus.getDefault().post(eventMessage);
    }

    private void pauseSport() {
        // The lock button hides while paused, so the screen cannot be locked while the pause
        // controls are showing.
        pauseLayout.setVisibility(View.GONE);
        gpsSportLock.setVisibility(View.GONE);
        layoutPause.setVisibility(View.VISIBLE);
        overTipLayout.setVisibility(View.VISIBLE);
        EventMessage eventMessage = new EventMessage(3);
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void onComplete() {
        // Reached from the overview control. Below 0.1 the user is asked first, and confirming the
        // dialog ends in stopSport, which then finishes at once. Otherwise stop is posted and
        // message 1001 shows the loading dialog, while closing waits for a type-7 message or the
        // snapshot fallback.
        if (distanceKm < 0.1) {
            showExitDialog();
        } else {
            stopSport();
            handler.sendEmptyMessage(1001);
        }
    }

    private void stopSport() {
        // Type 2 is posted on every call, from onComplete and from the dialog's confirm button.
        EventMessage eventMessage = new EventMessage(2);
        EventBus.getDefault().post(eventMessage);
        // Only workouts below 0.1 finish here; a longer one keeps the activity open until message
        // 1004 arrives.
        if (distanceKm < 0.1) {
            finish();
        }
        Log.d("tempcan", "onComplete: ");
    }

    GradientDrawable createRoundDrawable(int color) {
        // A corner radius of 35 dp is half the 70 dp size, so the drawable renders as a filled
        // circle in the sport's color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        //指定填充色
        gradientDrawable.setColor(color);
        //指定为圆形
        gradientDrawable.setCornerRadius(DensityUtils.dpToPxByDensity(35, this));
        gradientDrawable.setSize(DensityUtils.dpToPxByDensity(70, this), DensityUtils.dpToPxByDensity(70, this));
        return gradientDrawable;
    }

    void startCountdown() {
        // The animation plays for 3500 ms, then the callback hides it and calls startSport;
        // onDestroy removes the callback if the activity closes first.
        gifLayout.setVisibility(View.VISIBLE);
        prepareSport.play();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifLayout.setVisibility(View.GONE);
                if (prepareSport.isPlaying()) {
                    prepareSport.pause();
                }
                startSport();

            }
        }, 3500);
    }

    private void startSport() {


        // started must be true before updateButtons runs so that it chooses the running layout;
        // type 1 carries the sport type ordinal.
        rlayStart.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
        gpsSportLock.setVisibility(View.VISIBLE);
        started = true;
        updateButtons();
        EventMessage eventMessage = new EventMessage(1, sportConfig.getSportType());
        EventBus.getDefault().post(eventMessage);
    }


    /**
     * Removing every pending runnable and message keeps the countdown's start, the delayed
     * location start of onCreate and the five-second fallback from firing after destruction.
     * Type 6 is posted only while the activity is still registered, so it goes out once, right
     * before unregistering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        dismissExitDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventMessage eventMessage = new EventMessage(6);
            EventBus.getDefault().post(eventMessage);
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startGpsSport(SportStats bean) {
        // The subscriber already runs on the main thread; handing the stats to the handler queues
        // them behind pending work, and onDestroy can drop them with the handler's queue.
        Message message = Message.obtain();
        message.obj = bean;
        message.what = 1002;
        handler.sendMessage(message);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGps(RoutePath routePath) {
        // Routes take the same path through the handler as stats, under code 1003.
        Message message = Message.obtain();
        message.obj = routePath;
        message.what = 1003;
        handler.sendMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startGpsSport(EventMessage eventMessage) {
        // This activity's own posts of types 1 to 6 also reach this subscriber and are ignored; a
        // type-7 payload must be a Long, because it is cast to long.
        if (eventMessage.getType() == 7 && eventMessage.getData() != null) {
            saveSnapshot((long) eventMessage.getData());
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1001 shows loading, 1002 applies stats, 1003 draws the route, and 1004 hides
            // loading and finishes; any other code is ignored.
            switch (msg.what) {
                case 1001:
                    showLoading();
                    break;
                case 1002:
                    SportStats bean = (SportStats) msg.obj;
                    // Stored before the screen update so onComplete and stopSport compare the
                    // latest distance with 0.1.
                    distanceKm = bean.getDistance();
                    sportTime = bean.getSportTime();
                    updateSportData(bean);
                    break;
                case 1003:
                    RoutePath routePath = (RoutePath) msg.obj;
                    // The field is assigned before drawRoute because drawRoute calls focusCamera,
                    // which reads routePoints rather than its argument.
                    routePoints = routePath.getPoints();
                    drawRoute(routePath.getPoints());


                    break;
                case 1004:
                    // Both the snapshot callback and finishRunnable send 1004, so whichever comes
                    // first closes the screen.
                    hideLoading();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void showLoading() {
        // The same dialog instance is reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initMap() {
        // If the fragment is missing, nothing is requested and googleMap stays null, so the route,
        // camera and snapshot steps all do nothing.
        if (googleMap == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Stored on the activity, since the callback's parameter shadows the field
                        // of the same name.
                        StartAppGpsSportActivity.this.googleMap = googleMap;
                        googleMap.setIndoorEnabled(true);
                    }
                });
            }
        }


    }

    private void drawRoute(List<LatLng> points) {
        try {
            // An empty list draws nothing. clear() removes every shape on the map, so the whole
            // path and both markers are redrawn on each update.
            if (points.size() > 0) {
                googleMap.clear();
                focusCamera();
                /*起点和终点之间画线*/
                if (points.size() > 1) {
                    // A line needs at least two points; with one point only the start and end
                    // markers appear, both on that point.
                    googleMap.addPolyline(new PolylineOptions().addAll(points)
                            .color(getResources().getColor(R.color.mainBlue))
                            .width(DensityUtils.dpToPxByDensity(6, this)).zIndex(1f));
                }
                /*起点*/
                if (startMarker != null) {
                    startMarker.remove();
                }
                if (endMarker != null) {
                    endMarker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                Drawable pinDrawable = getDrawable(R.drawable.local_start);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(SportSegmentStats.drawableToBitmap(pinDrawable)));
                markerOptions.title("Start");
                markerOptions.position(points.get(0));
                // Anchoring at 0.5, 0.5 centers the icon on the coordinate instead of placing its
                // bottom edge there.
                markerOptions.anchor(0.5F, 0.5F);
                startMarker = googleMap.addMarker(markerOptions);
                /*终点*/
                MarkerOptions markerOptionsStop = new MarkerOptions();
                Drawable pinDrawableEnd = getDrawable(R.drawable.location_finish);
                markerOptionsStop.icon(BitmapDescriptorFactory.fromBitmap(SportSegmentStats.drawableToBitmap(pinDrawableEnd)));
                markerOptionsStop.title("End");
                markerOptionsStop.position(points.get(points.size() - 1));
                markerOptionsStop.anchor(0.5F, 0.5F);
                endMarker = googleMap.addMarker(markerOptionsStop);

            }


        } catch (Exception e) {
            // Any exception while drawing is printed and swallowed, so one failed update does not
            // stop later ones from drawing.
            e.printStackTrace();
        }
    }

    /***
     * 相机移动到最后一个点
     */
    private void focusCamera() {
        // Shared by route drawing and the location button; does nothing until the map is ready and
        // a route point exists.
        if (googleMap == null) {
            return;
        }
        // Zoom level 15 is applied on each call, so the camera also resets any zoom the user
        // chose.
        if (routePoints != null && routePoints.size() > 0 )
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routePoints.get(routePoints.size() - 1), 15));


    }

    private void saveSnapshot(long finalSportTime) {
        try {
            // The fallback is posted before the snapshot is requested, so the activity closes
            // within five seconds even when the map is null or the callback never runs.
            handler.postDelayed(finishRunnable, 5000);
            if (googleMap != null) {
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {

                        // An image is saved only for a non-empty bitmap and a non-empty route;
                        // either way, 1004 closes the screen afterwards.
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && routePoints.size() > 0) {
                            SportShareImage.getInstance().saveImageAsync(StartAppGpsSportActivity.this, bitmap, finalSportTime, true);
                        }

                        handler.sendEmptyMessage(1004);
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends the same 1004 message as the snapshot callback, so loading hides and the
            // activity finishes.
            handler.sendEmptyMessage(1004);

        }
    };

    @Override
    public void onBackPressed() {
        // Back steps out one layer at a time: the map overlay first, then the same tracker-state
        // check as the iv_back button.
        if (mapShown) {
            hideMap();
        } else {
            if (SportTracker.getInstance().getState() == 1 || SportTracker.getInstance().getState() == 3) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    private void showExitDialog() {
        // A new dialog is built on each call, with outside touches ignored; cancel only dismisses
        // it, while confirm calls stopSport before dismissing.
        exitDialog = new CommonDialog.CommonDialogBuilder(this).setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height)
                .setWidth(R.dimen.common_dialog_width).setCanceledOnTouchOutside(false).setLayout(R.layout.commondialog)
                .setText(R.id.tv_confirm, getString(R.string.gpsSport_overSport))
                .setText(R.id.tv_cancel, getString(R.string.gpsSport_continueSport)).
                        setText(R.id.tv_tipMessageMain, getString(R.string.gpsSport_saveGpsData)).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        }).setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSport();
                exitDialog.dismiss();

            }
        }).build();
        exitDialog.show();
    }

    private void dismissExitDialog() {
        // Safe to call before any dialog was built, which is the case when onDestroy runs on a
        // screen that never showed one.
        if (exitDialog != null) {
            exitDialog.dismiss();

        }
    }

}
