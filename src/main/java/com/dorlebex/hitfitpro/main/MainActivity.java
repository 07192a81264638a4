/*
 * Runs the home screen for a paired wristband: today's steps, sleep, heart rate, temperatures,
 * weather and an activity chart, plus a side drawer with profile, units, device and app rows.
 * Database reads run on plain threads or a cached executor and return to the main thread as
 * numbered messages on dataHandler, which fills the views. uiHandler carries the timed work: the
 * sync timeout, the bubble delay, the progress-bar ticks and the version-check delay. EventBus
 * events for connection, sync, goals, weather, profile and camera trigger reloads. onCreate binds
 * views, onStart rebuilds and registers, onResume refreshes and may sync, and onDestroy
 * unregisters.
 */
package com.dorlebex.hitfitpro.main;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.BindiningDeviceNewActivity;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.ActiveEvent;
import com.dorlebex.hitfitpro.common.event.BubbleEvent;
import com.dorlebex.hitfitpro.common.event.ConnectDataEvent;
import com.dorlebex.hitfitpro.common.event.ConnectEvent;
import com.dorlebex.hitfitpro.common.event.DeviceEvent;
import com.dorlebex.hitfitpro.common.event.EventFactory;
import com.dorlebex.hitfitpro.common.event.RemoteCameraEvent;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.event.UserInfoUpdateEvent;
import com.dorlebex.hitfitpro.common.event.WeatherSyncEvent;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.receiver.NotificationReceiver18;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.AppConfig;
import com.dorlebex.hitfitpro.common.util.AppInfo;
import com.dorlebex.hitfitpro.common.util.AppUtils;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.ImageUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.refresh.RefreshHeaderView;
import com.dorlebex.hitfitpro.common.widget.photo.PhotoPicker;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.common.widget.mainpage.ActiveView;
import com.dorlebex.hitfitpro.common.widget.mainpage.TextViewMarquee;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalDrawerlayout;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.main.activedegree.ActiveDegreeActivity;
import com.dorlebex.hitfitpro.main.health.HealthActivity;
import com.dorlebex.hitfitpro.main.heartrate.HeartRateActivity;
import com.dorlebex.hitfitpro.main.sidepage.AboutUsActivity;
import com.dorlebex.hitfitpro.main.sidepage.DeviceSettingActivity;
import com.dorlebex.hitfitpro.main.sidepage.DeviceSettingActivityHT;
import com.dorlebex.hitfitpro.main.sidepage.FAQActivity;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderListener;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderPickerDialog;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessDialog;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessPrompt;
import com.dorlebex.hitfitpro.main.sidepage.dialog.UserPortraitEvent;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.CheckFirmwareHTActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedialActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.Personalizedial026Activity;
import com.dorlebex.hitfitpro.main.sidepage.privacypolicy.AuthorizationAct;
import com.dorlebex.hitfitpro.main.sidepage.userpersonalcenter.ui.UserInfoActivity;
import com.dorlebex.hitfitpro.main.sleep.SleepActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.DataCenterActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsHistoryActivity;
import com.dorlebex.hitfitpro.main.sportdetail.GPSSportListActivity;
import com.dorlebex.hitfitpro.main.temperature.TemperatureActivity;
import com.dorlebex.hitfitpro.main.temperature.TemperatureManager;
import com.dorlebex.hitfitpro.main.weeklyexercise.WeeklyShowActivity;
import com.dorlebex.hitfitpro.share.StravaManager;
import com.dorlebex.hitfitpro.weather.WeatherIcons;
import com.dorlebex.hitfitpro.weather.WeatherManager;
import com.dorlebex.hitfitpro.weather.model.CityInfo;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.liaoinstan.springview.widget.SpringView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All view changes happen on the main thread. The background threads and the executor used below
 * never touch views; they hand results to dataHandler or post runnables back to it, and that is
 * the path to keep when adding new loads.
 */
public class MainActivity extends BaseActivity {


    /**
     * Counts taps on the hidden header area since the last onResume, which resets it to 0;
     * onViewClicked stops raising it once it reaches backDoorClickLimit.
     */
    private int backDoorClickCount = 0;
    private int backDoorClickLimit = 10;
    private boolean backDoorEnabled = false;
    /**
     * Created on the first showTemperatureDialog call and then reused; its listener is replaced on
     * every show, so the latest listener is the one that runs.
     */
    private GenderPickerDialog temperatureUnitDialog;

    List<BubbleEvent> marqueeMessages;
    /**
     * Built lazily by showUnitDialog and kept for reuse, like the other picker dialogs in this
     * class.
     */
    private GenderPickerDialog unitDialog;
    @BindView(R.id.tv_msg_bubble)
    TextViewMarquee tvMsgBubble;

    @BindView(R.id.drawrerLayout)
    NormalDrawerlayout drawrerLayout;

    @BindView(R.id.fly_side)
    FrameLayout flySide;

    @BindView(R.id.layout_head)
    RelativeLayout layoutHead;
    @BindView(R.id.iv_hitfit)
    CircleImageView ivHitfit;
    @BindView(R.id.tv_userName)
    NormalTextView tvUserName;
    @BindView(R.id.tv_weather_city)
    NormalTextView tvWeatherCity;
    @BindView(R.id.tv_date)
    NormalTextView tvDate;
    @BindView(R.id.iv_msg_btn)
    ImageView ivMsgBtn;
    @BindView(R.id.rlay_connectState)
    RelativeLayout rlayConnectState;
    @BindView(R.id.ly_msg_bubble)
    LinearLayout lyMsgBubble;
    @BindView(R.id.rlay_back_door_yo)
    RelativeLayout rlayBackDoorYo;
    @BindView(R.id.iv_syncData)
    ImageView ivSyncData;
    @BindView(R.id.rlay_navation)
    RelativeLayout rlayNavation;
    @BindView(R.id.iv_main_drawer_nav_btn)
    ImageView ivMainDrawerNavBtn;
    @BindView(R.id.main_title)
    NormalTextView mainTitle;
    @BindView(R.id.layout_content_user_info)
    LinearLayout layoutContentUserInfo;
    @BindView(R.id.rlay_progress_bar)
    RelativeLayout relativeLayoutProgressBar;
    @BindView(R.id.main_progress_bar)
    TextView mainProgressBar;
    @BindView(R.id.main_side_distance)
    TextView mainSideDistance;
    @BindView(R.id.main_side_distance_value)
    TextView mainSideDistanceValue;
    @BindView(R.id.main_side_distance_value_unit)
    TextView mainSideDistanceValueUnit;
    @BindView(R.id.main_side_consumption)
    TextView mainSideConsumption;
    @BindView(R.id.main_side_consumption_value)
    TextView mainSideConsumptionValue;
    @BindView(R.id.main_side_time)
    TextView mainSideTime;
    @BindView(R.id.main_side_time_value)
    TextView mainSideTimeValue;
    @BindView(R.id.ll_kcal_total)
    LinearLayout llKcalTotal;
    @BindView(R.id.ll_kcal_daily)
    LinearLayout llKcalDaily;

    @BindView(R.id.ll_kcal_best)
    LinearLayout llKcalBest;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.tv_target)
    TextView tvTarget;
    @BindView(R.id.sport_gif)
    ImageView sportGif;
    @BindView(R.id.gv_syncData)
    GifView gvSyncData;
    @BindView(R.id.gps_layout)
    LinearLayout gpsLayout;

    @BindView(R.id.side_user_info_layout)
    LinearLayout sideUserInfoLayout;
    @BindView(R.id.iv_side_app_logo)
    ImageView ivSideAppLogo;
    @BindView(R.id.rly_main_temperature)
    LinearLayout rlyMainTemperature;
    @BindView(R.id.rly_main_device)
    LinearLayout rlyMainDrawerDevice;
    @BindView(R.id.rly_main_find_watch)
    LinearLayout rlyMainFindWatch;
    @BindView(R.id.rly_main_drawer_unit_system_switch)
    LinearLayout rlyMainDrawerUnitSystemSwitch;
    @BindView(R.id.rly_main_drawer_privacy_policy)
    LinearLayout rlyMainDrawerPrivacyPolicy;
    @BindView(R.id.rly_main_drawer_share)
    LinearLayout rlyMainDrawerShare;
    @BindView(R.id.rly_main_drawer_dial)
    LinearLayout rlyMainDrawerDial;
    @BindView(R.id.rly_main_drawer_faq)
    LinearLayout rlyMainDrawerFaq;
    @BindView(R.id.rly_version)
    LinearLayout rlyVersion;
    @BindView(R.id.iv_close_page_head)
    ImageView ivClosePageHead;
    @BindView(R.id.tv_main_drawer_gender)
    TextView tvMainDrawerGender;
    @BindView(R.id.main_side_birthday)
    TextView mainSideBirthday;
    @BindView(R.id.tv_main_drawer_energy_unit)
    TextView tvMainDrawerEnergyUnit;
    @BindView(R.id.tv_main_drawer_energy_daily)
    TextView tvMainDrawerEnergyDaily;
    @BindView(R.id.tv_main_drawer_energy_maxinum)
    TextView tvMainDrawerEnergyMaxinum;
    @BindView(R.id.tv_equipmentValue)
    TextView tvEquipmentValue;
    @BindView(R.id.tv_unitValue)
    TextView tvUnitValue;
    @BindView(R.id.tv_versionValue)
    TextView tvVersionValue;
    @BindView(R.id.tv_policyValue)
    TextView tvPolicyValue;
    @BindView(R.id.activity_view_top)
    NormalTextView activityViewTop;
    @BindView(R.id.activity_view_right)
    NormalTextView activityViewRight;
    @BindView(R.id.activity_view_bottom)
    NormalTextView activityViewBottom;
    @BindView(R.id.activity_view_left)
    NormalTextView activityViewLeft;
    @BindView(R.id.ActiveView)
    ActiveView ActiveView;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_tempUnit)
    NormalTextView tvTempUnit;
    @BindView(R.id.rly_weeklyExercise)
    RelativeLayout rlyWeeklyExercise;
    @BindView(R.id.scrollview_loading)
    NestedScrollView scrollviewLoading;
    @BindView(R.id.springview_loading)
    SpringView springviewLoading;
    @BindView(R.id.tv_temperature)
    NormalTextView tvTemperature;
    /**
     * Reloaded from HealthDbManager by loadTodayData and onUserInfoUpdate; it is null when no user
     * row exists, and both paths check for that before reading it.
     */
    UserInfo currentUser;
    @BindView(R.id.iv_weatherIcon)
    ImageView ivWeatherIcon;
    @BindView(R.id.tv_wrist_temp)
    NormalTextView tvWristTemp;
    @BindView(R.id.tv_body_temp)
    NormalTextView tvBodyTemp;
    @BindView(R.id.lyLast)
    LinearLayout lyLast;
    @BindView(R.id.tv_body_tempUnit)
    NormalTextView tvBodyTempUnit;
    @BindView(R.id.tv_weather)
    NormalTextView tvWeather;
    @BindView(R.id.ly_sleep)
    LinearLayout lySleep;
    @BindView(R.id.tv_sleep_hour)
    NormalTextView tvSleepHour;
    @BindView(R.id.tv_sleep_min)
    NormalTextView tvSleepMin;
    @BindView(R.id.tv_hourUnit)
    NormalTextView tvHourUnit;
    @BindView(R.id.tv_minUnit)
    NormalTextView tvMinUnit;
    @BindView(R.id.ly_heart_rate)
    LinearLayout lyHeartRate;
    @BindView(R.id.tv_heartRate)
    NormalTextView tvHeartRate;
    @BindView(R.id.tv_heartRateUnit)
    NormalTextView tvHeartRateUnit;
    @BindView(R.id.ly_temp)
    LinearLayout rlyTemp;
    @BindView(R.id.temp_value)
    TextView tempValue;
    @BindView(R.id.ly_dataCenter)
    LinearLayout lyDataCenter;
    @BindView(R.id.ly_active_degree)
    RelativeLayout lyActiveDegree;
    @BindView(R.id.liy_functionList)
    LinearLayout liyFunctionList;
    String alphabet;
    /**
     * Fetched once when the activity is constructed and again on every loadTodayData call, which
     * reads the active-hour window from it; getGoalSettings reads the step goal from the
     * application's session directly.
     */
    UserSession session = HitFitApplication.getInstance().getSession();
    /**
     * Default active-hour window, used until loadTodayData copies the session's values;
     * dataHandler's case 4 restores 8 and 20 when both come back as 0.
     */
    private int activeStartHour = 8;
    private int activeEndHour = 20;
    /**
     * what code for uiHandler only. dataHandler also handles a code 8, for the version check, but
     * a message is delivered only to the handler that sent it, so the two never meet.
     */
    public static final int MSG_WHAT_TEST_MARQUEE_ACT = 8;

    TextViewMarquee marqueeBubble;

    /**
     * Bound to the main looper for timed UI work. Besides starting the marquee when BubbleManager
     * sends MSG_WHAT_TEST_MARQUEE_ACT, it carries the sync timeout, the 2 s bubble delay, the
     * progress-bar ticks and the delayed version check.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_TEST_MARQUEE_ACT: {
                    // 委托事件处理
                    marqueeBubble.startMarquee();
                    break;
                }

            }
        }
    };

    /**
     * Today's total from the last message 1. refreshData sets it to 0 while disconnected, and
     * every dataHandler message and goal change feeds it into the progress bar.
     */
    private int stepsToday = 0;
    /**
     * Hours and minutes from the last sleep record's total minutes; they are kept as fields but
     * only read inside case 2.
     */
    private int sleepHours = 0;
    private int sleepMinutes = 0;
    /**
     * Cached pool: it creates threads on demand and reuses idle ones. It runs the unit write-back
     * in showUnitDialog and the version request in checkAppVersion.
     */
    ExecutorService dataExecutor = Executors.newCachedThreadPool();
    /**
     * Receives results from background threads through sendHandlerMessage and applies them on the
     * main thread. Codes: 1 today's steps, 2 sleep, 3 latest heart rate, 4 hourly steps, 5
     * profile, 6 calorie summary, 8 minimum app version, 11 latest temperature. For every code it
     * restarts the steps bar first and ends the pull-to-refresh state last.
     */
    Handler dataHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so it uses the stepsToday left by earlier messages. The
            // total that case 1 stores reaches the bar with the next message, which loadTodayData
            // sends right after as message 2.
            startProgressAnimation(targetSteps, stepsToday);
            switch (msg.what) {
                case 1: {
                    DailySteps steps = (DailySteps) msg.obj;
                    if (steps != null) {
                        // A stored total of 0 shows the no-data text for steps, while the calorie,
                        // distance and active-time figures below are still written from the same
                        // row.
                        stepsToday = steps.getTotalSteps();
                        if (stepsToday == 0) {
                            tvCurrent.setText(getString(R.string.commonUI_noData));
                        } else if (stepsToday >= targetSteps) {
                            tvCurrent.setText(StringUtils.formatNumber(stepsToday));
                        } else {
                            tvCurrent.setText(StringUtils.formatNumber(stepsToday));
                        }
                        // The cast truncates the stored calorie value, e.g. 123.9 shows as 123.
                        int calrieter = (int) steps.getTotalCalorie();
                        mainSideConsumptionValue.setText(String.valueOf(calrieter));
                        // The stored distance is divided by 1000 before UnitUtil.convertDistance,
                        // e.g. 2345 becomes 2.345. The converted value is then formatted to two
                        // decimals with RoundMode.ROUND_UP.
                        String distanceStr = String.valueOf(
                                StringUtils.formatDecimal(2,
                                        UnitUtil.convertDistance(steps.getTotalDistance() / 1000f, 6),
                                        RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                        mainSideDistanceValue.setText(distanceStr);
                        // Integer division by 60 drops the remainder, e.g. an active time of 5430
                        // shows as 90.
                        mainSideTimeValue.setText(StringUtils.formatNumber(steps.getTotalActiveTime() / 60));
                        // Runs after every steps message, with or without a row, so the distance
                        // unit label follows any change to the unit preference.
                        refreshUnitLabels();

                    } else {
                        // No steps row for today: steps, calories, distance and active time all
                        // show the no-data text.
                        tvCurrent.setText(getString(R.string.commonUI_noData));
                        mainSideConsumptionValue.setText(getString(R.string.commonUI_noData));
                        mainSideDistanceValue.setText(getString(R.string.commonUI_noData));
                        mainSideTimeValue.setText(getString(R.string.commonUI_noData));
                        refreshUnitLabels();
                    }
                }
                break;
                //sleep
                case 2: {
                    SleepRecord sleep = (SleepRecord) msg.obj;
                    if (sleep != null) {
                        int sleepTime = sleep.getTotalTime();
                        // The total minutes are split with / and %, e.g. 450 gives 7 h 30 min.
                        // Each part that is 0 shows the no-data text on its own, so 420 shows 7
                        // for the hours and no data for the minutes.
                        sleepHours = sleepTime / 60;
                        sleepMinutes = sleepTime % 60;
                        if (sleepHours == 0) {
                            tvSleepHour.setText(getString(R.string.commonUI_noData));
                        } else {
                            tvSleepHour.setText(String.valueOf(sleepHours));
                        }
                        if (sleepMinutes == 0) {
                            tvSleepMin.setText(getString(R.string.commonUI_noData));
                        } else {
                            tvSleepMin.setText(String.valueOf(sleepMinutes));
                        }
                    } else {
                        tvSleepHour.setText(getString(R.string.commonUI_noData));
                        tvSleepMin.setText(getString(R.string.commonUI_noData));
                    }
                }
                break;
                case 3: {
                    HeartRate heartRate = (HeartRate) msg.obj;
                    // A stored reading of 0 is shown the same way as a missing record.
                    if (heartRate != null && heartRate.getHeartRate() != 0) {
                        tvHeartRate.setText(String.valueOf(heartRate.getHeartRate()));
                    } else {
                        tvHeartRate.setText(getString(R.string.commonUI_noData));
                    }
                }
                break;
                case 4: {
                    List<Float> hourlySteps = (List<Float>) msg.obj;
                    // Only when both hours are 0 does the 8 to 20 window come back; a window with
                    // just one zero hour is passed through unchanged.
                    if (activeStartHour == 0 && activeEndHour == 0) {
                        activeStartHour = 8;
                        activeEndHour = 20;
                    }
                    ActiveView.setData(hourlySteps, activeStartHour, activeEndHour);
                }
                break;
                case 5: {
                    UserInfo userInfo = (UserInfo) msg.obj;
                    // Name and portrait come from a fresh database read made here on the main
                    // thread; when it returns null the case stops and both keep their old content.
                    UserInfo info = HealthDbManager.getInstance().loadCurrentUser();
                    if (info == null) break;
                    // An empty last name falls back to the default nickname string.
                    if (!StringUtils.isEmpty(info.getLastName())) {
                        String lastName = info.getLastName();
                        tvUserName.setText(lastName);
                    } else {
                        tvUserName.setText(getString(R.string.mainPage_Nickname));
                    }
                    // With a stored icon path the portrait is decoded from it through PhotoPicker;
                    // otherwise the bundled default portrait is shown.
                    if (!StringUtils.isEmpty(info.getIconUrl())) {
                        Bitmap bitmap = PhotoPicker.loadBitmap(info.getIconUrl(), context);
                        ivHitfit.setImageBitmap(bitmap);
                    } else {
                        Drawable defaultPortrait = getResources().getDrawable(R.drawable.main_drawer_default_portrait);
                        ivHitfit.setImageDrawable(defaultPortrait);
                    }
                }
                break;
                case 6: {
                    List<Float> calorieList = (List<Float>) msg.obj;
                    // Expects exactly three values: the first goes to the energy unit field, the
                    // second to the daily field and the third to the maxinum field, each truncated
                    // by intValue, e.g. 1520.7 shows 1520. A null list or any other size leaves
                    // the three fields unchanged.
                    if (calorieList != null && calorieList.size() == 3) {
                        tvMainDrawerEnergyUnit.setText(calorieList.get(0).intValue() + "");
                        tvMainDrawerEnergyDaily.setText(calorieList.get(1).intValue() + "");
                        tvMainDrawerEnergyMaxinum.setText(calorieList.get(2).intValue() + "");
                    }

                }
                break;
                case 8: {
                    try {
                        // The cast and the comparison sit inside the try, so an exception from
                        // either is printed and the dialog simply does not appear.
                        String miniVersion = (String) msg.obj;
                        Log.d("yht1106", "handleMessage: miniVersion=" + miniVersion);
                        String localVersion = "";
                        // The local version compared here is the same fixed string that
                        // refreshSideValues shows in the drawer's version row.
                        localVersion = "1.1.12";

                        Log.d("yht1106", "handleMessage: version name = " + localVersion);
                        // The dialog opens only when AppUtils.isUpdateRequired returns true for
                        // the pair of local and minimum versions.
                        if (AppUtils.isUpdateRequired(localVersion, miniVersion)) {
                            //弹出提示框
                            showVersionDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 11: {
                    // The value must have the form "first,second": the first part goes to the body
                    // view and the second to the wrist view, e.g. "36.5,33.4". Without a comma
                    // nothing changes. Fahrenheit is used when settingUnitTemp is true; when it is
                    // unset, this read falls back to AppConfig.defaultFahrenheit.
                    String v = ((Blood) msg.obj).getValue();
                    if(v.contains(",")){
                        if(PreferenceUtils.getBoolean(context, Constants.settingUnitTemp, AppConfig.defaultFahrenheit)){
                            // Each comma-separated part is parsed as a double before conversion;
                            // the Celsius branch below shows the raw text of each part unchanged.
                            tvBodyTemp.setText(String.valueOf(UnitUtil.toFahrenheit( Double.parseDouble(v.split(",")[0]))));
                            tvWristTemp.setText(String.valueOf(UnitUtil.toFahrenheit(Double.parseDouble(v.split(",")[1]))));
                            tvBodyTempUnit.setText(getString(R.string.commonUnit_tempShortF));
                            tvTempUnit.setText(getString(R.string.commonUnit_tempShortF));
                        }else{
                            tvBodyTemp.setText(String.valueOf(v.split(",")[0]));
                            tvWristTemp.setText(String.valueOf(v.split(",")[1]));
                            tvBodyTempUnit.setText(getString(R.string.commonUnit_tempShortC));
                            tvTempUnit.setText(getString(R.string.commonUnit_tempShortC));
                        }

                    }


                }
                break;

                default:
                    break;
            }

            // Every message closes the refresh header, so the first result to arrive ends it;
            // setupRefreshView's 2 s timer covers the case where none arrives.
            springviewLoading.onFinishFreshAndLoad();

        }
    };
    /**
     * Fallback end of the sync animation. It is posted 15 s after a sync starts and removed when a
     * SyncProgressEvent arrives or the band disconnects, so it only fires when no finish event
     * came in time.
     */
    Runnable syncTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (gvSyncData != null) {
                gvSyncData.pause();
                gvSyncData.setVisibility(View.GONE);
                Log.d("dorlebex0522", "sync runnable ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                // Refreshes the drawer rows even without a sync result, so the device name and
                // connection text reflect the current state.
                refreshSideValues();
            }
        }
    };

    // 消息冒泡延时两秒显示
    BubbleEvent pendingMarqueeMessage;
    /**
     * Hands the newest pending bubble to BubbleManager along with uiHandler and
     * MSG_WHAT_TEST_MARQUEE_ACT; uiHandler turns that code into startMarquee when such a message
     * arrives.
     */
    Runnable marqueeHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingMarqueeMessage != null) {
                BubbleManager.getInstance().handleEventBusMsg(pendingMarqueeMessage, uiHandler, MSG_WHAT_TEST_MARQUEE_ACT);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        AccountState accountState = LoginManager.getInstance().getAccount();
        Log.d("yht0228", "accountState =\t" + accountState.getAccountState());
        Log.d("yht0228", "loginType =\t" + accountState.getLoginType());
        // Token values are masked; only whether each one is null reaches the log.
        Log.d("yht0228", "loginToken =\t" + (accountState.getLoginToken() != null ? "***" : "null"));
        Log.d("yht0228", "goalSteps =\t" + accountState.getGoalSteps());
        Log.d("yht0228", "birth=\t" + accountState.getBirth());
        Log.d("yht0228", "height=\t" + accountState.getHeight());
        Log.d("yht0228", "weight=\t" + accountState.getWeight());
        Log.d("yht0228", "gender=\t" + accountState.getGenderCode());
        Log.d("yht0228", "exerciseType=\t" + accountState.getExerciseType());
        Log.d("yht0228", "thirdToken=\t" + (accountState.getThirdToken() != null ? "***" : "null"));
        Log.d("yht0228", "facebookToken=\t" + (accountState.getFacebookToken() != null ? "***" : "null"));
        Log.d("yht0228", "googleToken=\t" + (accountState.getGoogleToken() != null ? "***" : "null"));
        Log.d("yht0228", "instagramToken=\t" + (accountState.getInstagramToken() != null ? "***" : "null"));
        Log.d("yht0228", "" );
        Log.d("yht0228", "" );

        // Starts the service only when the firstUse flag is set; ensureMainService at the end of
        // this method starts it in the other case when it is not running.
        if (PreferenceUtils.getBoolean(this, Constants.firstUse, false)) {
            // 开启服务
            Intent intent = new Intent(this, MainService.class);
            // From API 26 a background app cannot start a plain service, so startForegroundService
            // is used; the service must then call startForeground shortly after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        // Needs the views bound by ButterKnife in onCreate, since it writes to many bound fields.
        initViews();
        // 开启蓝牙服务，连接已经配对的手环
        WearableBleManager.getInstance().connectProfiles();
        loadWeather();

        //checkday
        checkWeekGoal();

        alphabet = "abcdefghijklmnopqrstuvwxyz";
        marqueeMessages = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            StringBuilder bld1 = new StringBuilder();
            StringBuilder bld2 = new StringBuilder();
            bld1.append("@");
            for (int j = 0; j < 60; j++) {
                bld1.append(alphabet.charAt(i));
            }
            for (int k = 0; k < 10; k++) {
                bld2.append(alphabet.charAt(i));
            }
            bld1.append("%");
            BubbleEvent msg = new BubbleEvent(bld2.toString());
            marqueeMessages.add(msg);
            msg = new BubbleEvent(bld1.toString());
            marqueeMessages.add(msg);
        }

        marqueeBubble = (TextViewMarquee) findViewById(R.id.tv_msg_bubble);
        // Binds the bubble container and marquee view into the BubbleManager singleton and hides
        // the bubble until a BubbleEvent arrives through onGetMessage.
        BubbleManager.getInstance().bindViews(lyMsgBubble, null, marqueeBubble);
        BubbleManager.getInstance().hideBubble();

        checkAppVersion();
        // onStart repeats while only onDestroy unregisters, and EventBus throws when an already
        // registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ensureMainService();
    }


    private void checkWeekGoal() {
        // One-time cleanup keyed by the "checkWeekGoal" preference, which defaults to true: the
        // first call writes false and deletes all custom goals, and later calls find false and do
        // nothing. The flag is written before the delete, so a failed delete is not retried.
        if (PreferenceUtils.getBoolean(this, "checkWeekGoal", true)) {
            // first run
            PreferenceUtils.putBoolean(this, "checkWeekGoal", false);
            HealthDbManager.getInstance().deleteAllCustomGoals();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind before onStart, since initViews and both handlers use the bound
        // fields. The notification-access check runs once per creation, not on every start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        TemperatureManager.getInstance().setDate(DateUtils.getToday());
        checkNotificationListener();
    }

    private void checkNotificationListener() {
        if (!isNotificationListenerEnabled()) {
            showNotificationAccessDialog();
        } else {
            // Disabling and then re-enabling NotificationReceiver18 with DONT_KILL_APP makes the
            // system unbind and rebind that listener component without stopping the app's process.
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, NotificationReceiver18.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, NotificationReceiver18.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private NotificationAccessPrompt notificationAccessDialog;
    private void showNotificationAccessDialog() {
        // The prompt is created once and reused; the confirm listener is set again on each call,
        // dismisses the prompt and opens the system screen for notification listener access.
        if (notificationAccessDialog == null) {
            notificationAccessDialog = new NotificationAccessPrompt(this);
        }
        notificationAccessDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationAccessDialog.dismiss();
                startActivity(new Intent(
                        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
        notificationAccessDialog.show();
    }

    // 判断是否enable
    private boolean isNotificationListenerEnabled() {
        // The secure setting holds flattened component names joined by ':', e.g.
        // "pkg.a/.Listener:pkg.b/.Other". Any entry whose package matches this app counts,
        // whatever its class; entries that do not parse give null and are skipped. A missing or
        // empty setting gives false.
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        Log.d("dorlebex", "isEnabled: " + flat);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        // Runs after onStart on every return to the foreground; it refreshes the location, the
        // drawer rows and the bubble, and may schedule a sync.
        super.onResume();

        Log.d("yht0315", "main\t" + HealthDbManager.getInstance().hasUser());

        //刷新地址
        WeatherManager.getInstance().refreshLocation();

        //back door yo
        backDoorClickCount = 0;

        //connect state
        if (!WearableBleManager.getInstance().isConnected()) {
            if (gvSyncData != null) gvSyncData.setVisibility(View.GONE);
            uiHandler.removeCallbacks(syncTimeoutRunnable);


        }
        // When DateUtils.isIntervalPassed(30000L) is true, a sync is scheduled 5 s later. The
        // connection is checked again when it runs, since the band may connect or drop in between.
        // new Handler() binds to the main looper because onResume runs on it.
        if (DateUtils.isIntervalPassed(30000L)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WearableBleManager.getInstance().isConnected()) {
                        DeviceSyncManager.getInstance().syncData(false);
                    }
                }
            }, 5000L);
        }

        refreshSideValues();
        BubbleManager.getInstance().onMainResume();

        Log.d("yht0302userid", "account userid = \t" + LoginManager.getInstance().getAccount().getUserId());
        Log.d("yht0302userid", "session current user id =\t" + HealthDbManager.getInstance().getCurrentUserId());

        AccountState accountState = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "main act before account state \n" + accountState.toString());
    }

    private void initViews() {
        // The order is: the navigation hint animation, refreshData, the pull-to-refresh listener,
        // card backgrounds sized to the screen, then the unit labels.
        startNavigationAnimation();
        refreshData();
        setupRefreshView();
        setupCardBackgrounds();
        refreshUnitLabels();
        String defaultId = PreferenceUtils.getString(HitFitApplication.getInstance(), Constants.currentUserId, "default");
        if (defaultId.equals(Constants.tempUserId)) {

        } else if (defaultId.equals("default")) {

        }

        if(!"com.dorlebex.swissfitpro".startsWith("com.dorlebex.hitfitpro")){
            if("com.dorlebex.swissfitpro".startsWith("com.dorlebex.swissfitpro")){
                ivSideAppLogo.setImageResource(R.drawable.main_drawer_aboutus);
            }
        }
        //026 IS Temp available
        if(BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P){
            if(rlyTemp.getVisibility() != View.VISIBLE) rlyTemp.setVisibility(View.VISIBLE);
            if(lyLast.getVisibility() != View.VISIBLE) lyLast.setVisibility(View.VISIBLE);
        }else{
            if(rlyTemp.getVisibility() != View.GONE) rlyTemp.setVisibility(View.GONE);
            if(lyLast.getVisibility() != View.GONE) lyLast.setVisibility(View.GONE);
        }

    }


    private void setupCardBackgrounds() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap sleepOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.main_card_sleep_background);
        int cornerDp = 10;
        // Corners are rounded by the pixel value dpToPxByDensity gives for 10 dp, so the radius
        // follows screen density.
        Bitmap rounded = ImageUtils.toRoundCorner(sleepOriginal, DensityUtils.dpToPxByDensity(cornerDp, this));
        BitmapDrawable sleepDrawable = new BitmapDrawable(getResources(), rounded);
        lySleep.setBackground(sleepDrawable);
        LinearLayout.LayoutParams sleepParams = (LinearLayout.LayoutParams) lySleep.getLayoutParams();
        int sleepMargin = 15;
        // Card width is the screen width less 15 dp on each side; height keeps the image's aspect
        // ratio. E.g. on a 1080 px screen where dpToPxByDensity gives 90 for 30 dp, width is 990,
        // and a 1000 x 400 image gives 990 * 400 / 1000 = 396. Multiplying before dividing keeps
        // integer precision.
        sleepParams.width = displayMetrics.widthPixels - DensityUtils.dpToPxByDensity(sleepMargin * 2, this);
        sleepParams.height = sleepParams.width * rounded.getHeight() / rounded.getWidth();
        lySleep.setLayoutParams(sleepParams);

        Bitmap heartRateOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.main_card_heart_rate_background);
        Bitmap heartRateRounded = ImageUtils.toRoundCorner(heartRateOriginal, DensityUtils.dpToPxByDensity(10, this));
        BitmapDrawable heartRateDrawable = new BitmapDrawable(getResources(), heartRateRounded);
        lyHeartRate.setBackground(heartRateDrawable);
        LinearLayout.LayoutParams heartRateParams = (LinearLayout.LayoutParams) lyHeartRate.getLayoutParams();
        // The heart-rate card reuses the sleep card's margin and sizing rule, so both cards get
        // the same width.
        heartRateParams.width = displayMetrics.widthPixels - DensityUtils.dpToPxByDensity(sleepMargin * 2, this);
        heartRateParams.height = heartRateParams.width * heartRateRounded.getHeight() / heartRateRounded.getWidth();
        lyHeartRate.setLayoutParams(heartRateParams);
    }

    private void refreshSideValues() {
        // Rewrites the drawer's summary rows: settingUnit true shows imperial and false metric;
        // the device row shows the bound name only while connected; the version row shows the app
        // name plus a fixed version; the policy row follows the authorization flag. It also
        // reloads weather, so each call redraws the weather header.
        boolean unitSetting = PreferenceUtils.getBoolean(this, Constants.settingUnit, false);
        tvUnitValue.setText(unitSetting ?getResources().getString(R.string.side_unitOptionImperial) : getResources().getString(R.string.side_unitOptionMetric));
        if (WearableBleManager.getInstance().isConnected()) {
            tvEquipmentValue.setText(BindingInfo.getInstance().getBoundDeviceName());
        } else {
            tvEquipmentValue.setText(R.string.mainPage_noConncet);
        }
        tvVersionValue.setText(getResources().getString(R.string.app_name) + " 1.1.12");
        loadWeather();

        boolean f = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.authorization, false);
        tvPolicyValue.setText(getString(f ? R.string.side_privacyAgree : R.string.side_privacyDisagree));
    }

    private void refreshConnectState() {
        // Green badge and sync icon while connected. Otherwise the badge turns red, the connection
        // icon returns, and any sync animation and its timeout are cleared.
        if (WearableBleManager.getInstance().isConnected()) {
            rlayConnectState.setBackground(getDrawable(R.drawable.shape_circyle_green_fill));
            ivSyncData.setImageResource(R.drawable.main_card_device_synchronous_gv);
        } else {
            uiHandler.removeCallbacks(syncTimeoutRunnable);
            gvSyncData.setVisibility(View.GONE);
            rlayConnectState.setBackground(getDrawable(R.drawable.shape_circyle_red_fill));
            ivSyncData.setImageResource(R.drawable.main_card_device_connection);
        }
    }

    private void refreshData() {
        // Shows the refresh header, loads today's data and resets the steps bar. While
        // disconnected it zeroes stepsToday and blanks the body temperature before the bar
        // restarts; message 1 from loadTodayData arrives after this method returns and replaces
        // stepsToday with the stored total.
        springviewLoading.callFresh();

        loadTodayData();
        if (!WearableBleManager.getInstance().isConnected()) {
            stepsToday = 0;
            tvBodyTemp.setText("--");
        }
        startProgressAnimation(targetSteps, stepsToday);
        tvTarget.setText(StringUtils.formatNumber(targetSteps));
        refreshConnectState();
        loadUserAsync();
    }

    private void loadUserAsync() {
        // Reads on a new thread and posts message 5, then 6, so the handler always sees the
        // profile before the calorie summary.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfo info = HealthDbManager.getInstance().loadCurrentUser();
                sendHandlerMessage(5, info);
                List<Float> calorieList = HealthDbManager.getInstance().loadCalorieSummary();
                sendHandlerMessage(6, calorieList);
            }
        }).start();
    }

    private void setupRefreshView() {
        // Pulling down or up reloads the data; only a pull up also reloads the weather. The 2 s
        // timer closes the header even if no dataHandler message arrives to do it.
        springviewLoading.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springviewLoading.onFinishFreshAndLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadmore() {
                refreshData();
                loadWeather();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springviewLoading.onFinishFreshAndLoad();
                    }
                }, 2000);
            }
        });
        springviewLoading.setHeader(new RefreshHeaderView(this));
    }

    /**
     * Daily step goal, 0 until loadTodayData or a GoalChangedEvent sets it; refreshData,
     * dataHandler and the goal subscriber all use it for the bar.
     */
    private int targetSteps = 0;

    /**
     * The first half runs on the calling thread. Today's database reads run on a background thread
     * and return as messages 1, 2 and 3. Message 4 follows only when a steps row exists, since its
     * id selects the hourly data. Message 11 follows only when loadLatestTemperature returns a
     * record; otherwise the temperature views keep their old text.
     */
    private void loadTodayData() {
        currentUser = HealthDbManager.getInstance().loadCurrentUser();
        // The goal comes from the database here but from the session in getGoalSettings.
        targetSteps = HealthDbManager.getInstance().loadDailyStepGoal();
        // Re-read on each call so the active-hour window follows the latest session values.
        session = HitFitApplication.getInstance().getSession();
        activeStartHour = session.getActive_start_time();
        activeEndHour = session.getActive_end_time();

        updateActiveViews();
        if (currentUser != null) {
            Date birthday = currentUser.getBirthday();
            // A missing birthday falls back to the current date, so the formatter always gets a
            // value.
            if (birthday == null) birthday = Calendar.getInstance().getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) + 1;
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Built as year/MM/dd with zero-padded month and day, e.g. month 3 and day 7 end in
            // "/03/07", then handed to DateUtils.formatDisplayDate for the shown form.
            String dateStr = mYear + "/" + DateUtils.padTwo(mMonth) + "/" + DateUtils.padTwo(mDay);
            dateStr = DateUtils.formatDisplayDate(dateStr);
            mainSideBirthday.setText(dateStr);
            // getGender true maps to the male label and false to female.
            tvGender.setText(getString(currentUser.getGender()?R.string.commonPeople_genderM:R.string.commonPeople_genderF));

        } else {
            // With no user row the drawer shows a fixed placeholder gender and birthday.
            tvGender.setText(getString(R.string.commonPeople_genderM));
            mainSideBirthday.setText("01/01/1990");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // The key is year-MM-dd zero-padded by padTwoDigits; the same key selects both the
                // steps and the sleep rows.
                String today = calendar.get(Calendar.YEAR) + "-" + padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
                DailySteps todaySteps = HealthDbManager.getInstance().loadDailySteps(today);
                sendHandlerMessage(1, todaySteps);
                SleepRecord todaySleep = HealthDbManager.getInstance().loadSleepByDate(today);
                sendHandlerMessage(2, todaySleep);
                HeartRate heartRate = HealthDbManager.getInstance().loadLatestHeartRate();
                sendHandlerMessage(3, heartRate);
                // Without a steps row there is no id for the hourly query, so message 4 is not
                // sent and the activity chart keeps its previous data.
                if (todaySteps == null) {

                } else {
                    long stepId = todaySteps.getId();
                    List<Float> titleSteps = HealthDbManager.getInstance().getHourlySteps(stepId);
                    sendHandlerMessage(4, titleSteps);
                }
                Blood blood = HealthDbManager.getInstance().loadLatestTemperature();
                if (blood != null) {
                    Log.v("YHF_TEST", "send_Temperature");
                    sendHandlerMessage(11, blood);
                }
            }
        }).start();
    }

    private void updateActiveViews() {
        // Labels the chart's four sides at three-hour steps from the start hour, e.g. start 8
        // gives 8, 11, 14 and 17. The end hour is not used, and values are not wrapped at 24, so
        // start 20 gives 20, 23, 26 and 29.
        activityViewTop.setText(activeStartHour + "");
        activityViewRight.setText((activeStartHour + 3) + "");
        activityViewBottom.setText((activeStartHour +6) + "");
        activityViewLeft.setText((activeStartHour +9)+ "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGoalSettings(GoalChangedEvent goalChangedEvent) {
        // The new goal is taken from the session rather than the event, and the bar restarts
        // against today's current steps.
        int newGoal = HitFitApplication.getInstance().getSession().getTargetSteps();
        targetSteps = newGoal;
        tvTarget.setText(StringUtils.formatNumber(newGoal));
        startProgressAnimation(newGoal, stepsToday);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectStatusMessage(ConnectEvent connectEvent) {
        // Only CONNECT_RESULT reloads data and drawer rows; every other connection event type is
        // ignored here.
        switch (connectEvent.getType()) {
            case CONNECT_RESULT:
                Log.d("dorlebex0523", "connectStatusMessage.");
                refreshData();
                refreshSideValues();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPhotoMessage(UserPortraitEvent photoPath) {
        // Decodes the chosen portrait from the event's path on the main thread.
        String path = photoPath.getPath();
        Bitmap bitmap = PhotoPicker.loadBitmap(path, this);
        ivHitfit.setImageBitmap(bitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDataProgress(SyncProgressEvent event) {
        Log.d("dorlebex0523", "syncDataProgress");
        Log.d("dorlebex0522", "sync finished!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        gvSyncData.setVisibility(View.GONE);
        uiHandler.removeCallbacks(syncTimeoutRunnable);
        PreferenceUtils.putLong(this, Constants.lastSync, System.currentTimeMillis());
        refreshData();
        refreshSideValues();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void WeatherSync(WeatherSyncEvent event) {
        String string = event.getCode();
        // Only code "0" reloads the weather; null or any other code leaves the header unchanged.
        if (null != string && string.equals("0")) {
            loadWeather();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setActiveMessage(ActiveEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoUpdated(UserInfoUpdateEvent event) {
        loadUserAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sysncConectData(ConnectDataEvent event) {
        Log.d("dorlebex0523", "sysncConectData " + WearableBleManager.getInstance().isConnected());
        Log.d("dorlebex1", "sysncConectData:***** ");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                gvSyncData.setVisibility(View.VISIBLE);
                gvSyncData.play();
                Log.d("dorlebex0522", "handler eventBus");
                uiHandler.postDelayed(syncTimeoutRunnable, 15000);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BubbleEvent marqueeMsg) {
        // Each event replaces the pending bubble and restarts the 2 s delay, so within a burst of
        // events only the last message is handed on.
        pendingMarqueeMessage = marqueeMsg;
        Log.v("YHF_TEST", "marqueeMsg.getMsg() =" + marqueeMsg.getMsg());
        uiHandler.removeCallbacks(marqueeHideRunnable);
        uiHandler.postDelayed(marqueeHideRunnable, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpairMessage(DeviceEvent deviceEvent) {
        Log.d("dorlebex0523", "getUpairMessage");
        if (WearableBleManager.getInstance().isConnected()) {
            tvEquipmentValue.setText(BindingInfo.getInstance().getBoundDeviceName());
        } else {
            tvEquipmentValue.setText(R.string.mainPage_noConncet);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRemoteCameraInfo(RemoteCameraEvent camera) {
        int command = camera.getCommand();
        // Command 1 opens the camera; every other command is ignored.
        if (command == 1) {
            openCamera();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(EventFactory factory) {
        currentUser = HealthDbManager.getInstance().loadCurrentUser();
        if (currentUser == null) return;
        tvUserName.setText(currentUser.getLastName());
        tvGender.setText(getString(currentUser.getGender()? R.string.commonPeople_genderM : R.string.commonPeople_genderF));

        if (currentUser != null) {
            Date birthday = currentUser.getBirthday();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) + 1;
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            String dateStr = mYear + DateUtils.padTwo(mMonth) + DateUtils.padTwo(mDay);
            dateStr = DateUtils.formatDigitDate(dateStr);
            mainSideBirthday.setText(dateStr);
            Log.d("yht0126abc", "a" + currentUser.getBirthday());
        }
    }

    private void loadWeather() {
        // Reads the cached city list from preferences. Only entry 0 is used, and only when its
        // date equals DateUtils.getToday(); otherwise every weather view keeps its old content.
        List<CityInfo> list = (List<CityInfo>) PreferenceUtils.getObject(this, Constants.weatherData);
        if (list != null && list.size() > 0) {
            //today
            CityInfo cityInfo = list.get(0);
            Calendar ca = Calendar.getInstance();

            if (DateUtils.getToday().equals(cityInfo.getDate())) {
                //weather
                if(cityInfo.getWeatherCode() != 999){
                    tvWeather.setText(WeatherIcons.getInstance().getStringByKey(cityInfo.getWeatherCode()));
                }
                //city
                tvWeatherCity.setText(cityInfo.getCity());
                //temperature
                tvTemperature.setText(UnitUtil.formatTempRange(cityInfo.getMinTemp(), cityInfo.getMaxTemp()));
                //Date
                int day = ca.get(Calendar.DATE);
                int month = ca.get(Calendar.MONTH) + 1;
                String day1 = day <= 9 ? ("0" + day) : ("" + day);
                String month1 = month <= 9 ? ("0" + month) : ("" + month);
                // Shown as day/month with two digits each, e.g. day 5 of month 3 gives "05/03".
                tvDate.setText(day1 + "/" + month1);
                // Modes 16 and 4 of WearableBleManager select the HT icon set; every other mode
                // uses the default set.
                if(!(WearableBleManager.getInstance().getMode() == 16 || WearableBleManager.getInstance().getMode() == 4)){
                    ivWeatherIcon.setImageResource(WeatherIcons.getInstance().getIdByName(cityInfo.getWeatherCode()));
                }else{
                    ivWeatherIcon.setImageResource(WeatherIcons.getInstance().getIdByNameHT(cityInfo.getWeatherCode()));
                }

            }

        }
    }



    /**
     * Every call restarts the animation from zero toward the new target, also in the middle of a
     * running one. Ratio example: 6000 of 10000 steps gives 0.6.
     */
    private void startProgressAnimation(int target, int cur) {
        progressFraction = 0f;
        // A zero count skips the division, which also keeps a zero target with no steps from being
        // divided by.
        if (cur != 0) {
            progressTarget = cur / (1.0f * target);
        } else {
            progressTarget = 0f;
        }
        // Pending ticks from an earlier run are cancelled first, so only one chain of
        // progressAnimRunnable posts is ever active.
        uiHandler.removeCallbacks(progressAnimRunnable);
        animateProgress(progressTarget);
    }

    float progressFraction = 0f;
    float progressTarget = 0f;
    /**
     * One animation tick: the bar view is sized to the unfilled share of 150 dp, e.g. a fraction
     * of 0.6 leaves 0.4 of 150 dp, i.e. 60 dp, and the next tick is then requested through
     * animateProgress.
     */
    Runnable progressAnimRunnable = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mainProgressBar.getLayoutParams();
            progressParams.width = (int) ((1 - progressFraction) * DensityUtils.dpToPxByDensity(150f, MainActivity.this));
            progressParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mainProgressBar.setLayoutParams(progressParams);

            animateProgress(progressTarget);
        }
    };

    /**
     * Each tick adds one fiftieth of the target, 10 ms apart, so any target takes about 50 ticks;
     * for 0.6 each tick adds 0.012. With a zero target the fraction stays at 0 and the bar gets its full 150 dp width.
     */
    private void animateProgress(float pgs) {
        // A tick is posted only while the new fraction is still below the target, so the runnable
        // draws only fractions under it and the last drawn width stops within one step of the
        // target.
        progressFraction = progressFraction + pgs / 50f;
        if (progressFraction < pgs) {
            uiHandler.postDelayed(progressAnimRunnable, 10);
        }
        if (progressFraction == 0) {
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mainProgressBar.getLayoutParams();
            int width = relativeLayoutProgressBar.getWidth();
            progressParams.width = (int) (DensityUtils.dpToPxByDensity(150f, MainActivity.this));
            mainProgressBar.setLayoutParams(progressParams);
        } else if (pgs == 0) {
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mainProgressBar.getLayoutParams();
            int width = relativeLayoutProgressBar.getWidth();
            progressParams.width = (int) (DensityUtils.dpToPxByDensity(150f, MainActivity.this));
            mainProgressBar.setLayoutParams(progressParams);
        }
    }

    private void startNavigationAnimation() {
        // Slides the navigation row 70 px right and back: repeat count 5 with REVERSE gives six
        // 300 ms passes, ending at the start position. setAnimation lets the view start it on its
        // next draw.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 70, 0, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        rlayNavation.setAnimation(translateAnimation);
    }

    private void sendHandlerMessage(int what, Object object) {
        // Callable from any thread: dataHandler runs on the main looper, and handleMessage sees
        // each thread's messages in the order that thread sent them.
        Message message = new Message();
        message.what = what;
        message.obj = object;
        dataHandler.sendMessage(message);
    }

    /**
     * The click targets are listed as raw resource values; a view reaches a case only if its id
     * appears both in this list and as a case in the switch below, and anything else falls to
     * default.
     */
    @OnClick({2131296699, 2131297212, 2131296690, 2131297125, 2131297130, 2131297138, 2131297133, 2131297131,
            2131296833, 2131296832, 2131296837, 2131296844, 2131297128, 2131297127, 2131297137, 2131297129, 2131297001,
            2131296579, 2131297015, 2131297126, 2131296759, 2131296571, 2131296839, 2131296703, 2131296871, 2131297186,
            2131296795, 2131296794, 2131296793, 2131296655, 2131296847, 2131297132})
    public void onViewClicked(View v) {
        new Random().nextInt(100);
        switch (v.getId()) {
            case R.id.rlay_back_door_yo:
                // While the flag is set, taps raise the counter up to backDoorClickLimit; once it
                // is reached every further tap shows the current user id, e.g. with a limit of 10
                // the eleventh tap is the first to show it.
                if (backDoorEnabled) {
                    if (backDoorClickCount == backDoorClickLimit) {
                        Toast.makeText(HitFitApplication.getInstance(),
                                HealthDbManager.getInstance().loadCurrentUser().getUserId(), Toast.LENGTH_LONG).show();
                    } else {
                        backDoorClickCount++;
                    }
                }
                break;

            case R.id.rlay_connectState:
                handleConnectClick();
                break;
            case R.id.iv_msg_btn:
                break;

            case R.id.iv_main_drawer_nav_btn:
                drawrerLayout.openDrawer(flySide);
                break;
            case R.id.gps_layout:
            case R.id.sport_gif:
                startActivity(new Intent(MainActivity.this, GPSSportListActivity.class));
                break;
            case R.id.iv_hitfit:
            case R.id.side_user_info_layout:
                startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
                break;
            case R.id.iv_close_page_head:
                drawrerLayout.closeDrawers();
                break;

            case R.id.ll_kcal_total:
            case R.id.ll_kcal_daily:
            case R.id.ll_kcal_best:
                break;
            case R.id.rly_main_firmware:
                startActivity(new Intent(MainActivity.this, CheckFirmwareHTActivity.class));
                break;
            case R.id.rly_main_temperature:
                showTemperatureDialog();

                break;
            case R.id.rly_main_device:
                Log.v("YHF_TEST","BindedWatch.getIntance().getDeviceType() ="+BindingInfo.getInstance().getDeviceType());
                // A connected band opens the settings screen for its type, 028P or 026P; a
                // connected band of any other type opens nothing. Without a connection the binding
                // flow starts.
                if (WearableBleManager.getInstance().isConnected()) {
                    if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_028P) {
                        startActivity(new Intent(MainActivity.this, DeviceSettingActivity.class));
                    }else if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
                        startActivity(new Intent(MainActivity.this, DeviceSettingActivityHT.class));
                    }
                } else {
                    startActivity(new Intent(MainActivity.this, BindiningDeviceNewActivity.class));
                }
                break;
            case R.id.rly_main_find_watch:
                // No connection check is made here; the request goes straight to
                // DeviceSyncManager's device handler.
                DeviceSyncManager.getInstance().getDeviceHandler().findWatch();
                break;
            case R.id.rly_main_drawer_unit_system_switch:
                showUnitDialog();
                break;
            case R.id.rly_main_drawer_privacy_policy:
                startActivity(new Intent(this, AuthorizationAct.class));
                break;
            case R.id.rly_main_drawer_share:
                showStravaDialog();
                break;
            case R.id.rly_main_drawer_dial:
                // DEVICE_026P opens the 026 dial screen only when the band config reports external
                // dial upgrade; every other case uses the general dial screen.
                if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
                    if (isExtDialSupported()) {
                        startActivity(new Intent(MainActivity.this, Personalizedial026Activity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, PersonalizedialActivity.class));
                    }
                } else{
                    startActivity(new Intent(MainActivity.this, PersonalizedialActivity.class));
                }

                break;
            case R.id.rly_main_drawer_faq:
                startActivity(new Intent(MainActivity.this, FAQActivity.class));
                break;
            case R.id.rly_version:
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                break;
            case R.id.rly_weeklyExercise:
                startActivity(new Intent(MainActivity.this, WeeklyShowActivity.class));
                break;
            case R.id.ly_sleep:
                startActivity(new Intent(MainActivity.this, SleepActivity.class));
                break;
            case R.id.ly_heart_rate:
                // DEVICE_026P opens the health screen; every other type opens the heart-rate
                // screen.
                if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P){
                    startActivity(new Intent(MainActivity.this, HealthActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, HeartRateActivity.class));
                }
                break;
            case R.id.ly_temp:
                startActivity(new Intent(MainActivity.this, TemperatureActivity.class));
                break;

            case R.id.ly_msg_bubble:
                BubbleManager.getInstance().jumpBubble();
                break;
            case R.id.ly_dataCenter:
                // DEVICE_026P opens today's step history; every other type opens the data center.
                if(BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P){
                    startActivity(new Intent(MainActivity.this, TodayStepsHistoryActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, DataCenterActivity.class));
                }
                break;
            case R.id.ly_active_degree:
                startActivity(new Intent(MainActivity.this, ActiveDegreeActivity.class));
                break;

            default:
                break;
        }

    }

    private void handleConnectClick() {
        // When connected, a sync starts on a new thread and the animation shows with its 15 s
        // timeout. When not connected, an unknown device type goes straight to binding, while a
        // known type gets a reconnect dialog.
        if (WearableBleManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceSyncManager.getInstance().syncData(false);
                }
            }).start();
            gvSyncData.setVisibility(View.VISIBLE);
            gvSyncData.play();
            uiHandler.postDelayed(syncTimeoutRunnable, 15000);
        } else {
            if(BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_UNKNOWN){
                startActivity(new Intent(MainActivity.this, BindiningDeviceNewActivity.class));
            } else {
                // The dialog cannot be cancelled by back press or an outside touch. Confirm
                // dismisses it and opens binding; the dismiss listener runs on every dismiss,
                // after confirm too, and asks WearableBleManager to reconnect the bound device.
                final NotificationAccessDialog dlg = new NotificationAccessDialog(MainActivity.this);
                dlg.setMode("text");
                dlg.setMessage(getString(R.string.deviceCenter_msgBindNew));
                dlg.setTitle(getString(R.string.commonUI_systemTip));
                dlg.setCancelable(false);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dlg.dismiss();
                        Toast.makeText(HitFitApplication.getInstance(), "cancel", Toast.LENGTH_SHORT).show();
                    }
                });
                dlg.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        Intent intent = new Intent(MainActivity.this, BindiningDeviceNewActivity.class);
                        startActivity(intent);
                    }
                });
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dlg.dismiss();
                        WearableBleManager.getInstance().connectBoundDevice();
                    }
                });
                dlg.show();
            }
        }
    }

    private GenderPickerDialog stravaDialog;
    /**
     *  打开strava登录详细
     */
    private void showStravaDialog() {
        // Created once and reused: the first option starts authorization through startStravaLogin,
        // the second revokes it.
        if (stravaDialog == null) {
            stravaDialog = new GenderPickerDialog(context, R.style.Dialog,
                    getString(R.string.mainPage_stravaAuthorization),
                    getString(R.string.mainPage_stravaUnauthorization));
        }
        stravaDialog.setListener(new GenderListener() {
            @Override
            public void onSelected(boolean isAscending) {
                if (isAscending) { //true
                    startStravaLogin();
                } else {
                    //false
                    String tokenValue = PreferenceUtils.getString(HitFitApplication.getInstance(), Constants.tokenValue, "");
                    try {
                        StravaManager.revokeAuthorization(tokenValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtils.putString(HitFitApplication.getInstance(), Constants.tokenValue, "");
                }
            }
        });
        stravaDialog.show();
    }


    private void showUnitDialog() {
        // isAscending true is the first option, metric, and false is imperial. settingUnit stores
        // the inverse, so true means imperial, which matches how refreshSideValues reads it.
        if (unitDialog == null) {
            unitDialog = new GenderPickerDialog(context, R.style.Dialog,
                    getResources().getString(R.string.side_unitOptionMetric),
                    getResources().getString(R.string.side_unitOptionImperial));
        }
        unitDialog.setListener(new GenderListener() {
            @Override
            public void onSelected(boolean isAscending) {
                // false -> imperial
                PreferenceUtils.putBoolean(MainActivity.this, Constants.settingUnit, !isAscending);
                // The band receives the same flag that the preference stores.
                DeviceSyncManager.getInstance().getDeviceHandler().setImperialUnit(!isAscending);
                tvUnitValue.setText(isAscending ?
                        getResources().getString(R.string.side_unitOptionMetric) : getResources().getString(R.string.side_unitOptionImperial));

                // When a bubble message is stored, BubbleManager posts the sport summary again
                // after the unit change.
                if (PreferenceUtils.getObject(HitFitApplication.getInstance(), Constants.mainBubbleMessage) != null) {
                    BubbleManager.getInstance().postSportSummary();
                }
                // The database update runs on the executor; loadTodayData is posted back to the
                // main looper because it writes views.
                dataExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        HealthDbManager.getInstance().setMetricUnit(!isAscending);
                        dataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //每日数据
                                loadTodayData();
                            }
                        });
                    }
                });
            }
        });
        unitDialog.show();
    }

    private void refreshUnitLabels() {
        mainSideDistanceValueUnit.setText(UnitUtil.getDistanceUnit());
        // Reads settingUnitTemp with false as default, so with nothing stored this label shows
        // Celsius; dataHandler's case 11 uses AppConfig.defaultFahrenheit as its default instead.
        boolean unit = PreferenceUtils.getBoolean(this, Constants.settingUnitTemp, false);
        tempValue.setText(unit ? getResources().getString(R.string.commonUnit_tempShortF) : getResources().getString(R.string.commonUnit_tempShortC));
    }

    @Override
    protected void onDestroy() {

        // Unregisters before super so no event reaches a destroyed activity; the pending sync
        // timeout is removed afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (uiHandler != null && syncTimeoutRunnable != null) {
            uiHandler.removeCallbacks(syncTimeoutRunnable);
        }
    }

    private String padTwoDigits(int value) {
        // Pads single digits, e.g. 7 gives "07" and 12 gives "12".
        if (value <= 9) {
            return "0" + value;
        }
        return "" + value;
    }

    @Override
    public void onBackPressed() {
        // While DateUtils.isSingleClick returns true a press only shows the hint; a press for
        // which it returns false closes every activity through BaseActivity.clearAllAct and
        // finishes this one.
        if (DateUtils.isSingleClick()) {
            Toast.makeText(HitFitApplication.getInstance(), "Double click to exit.", Toast.LENGTH_SHORT).show();
        } else {
            BaseActivity.clearAllAct();
            finish();
        }
    }

    private void startStravaLogin() {
        // Request code 1001 ties the result to onActivityResult.
        startActivityForResult(StravaManager.getInstance().buildAuthIntent(this), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data is handled; the returned code is exchanged on a new
        // thread, and any failure there is only printed.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("StravaLoginActivity.RESULT_CODE");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        StravaManager.getInstance().exchangeToken(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    private void showTemperatureDialog() {
        if (temperatureUnitDialog == null) {
            temperatureUnitDialog = new GenderPickerDialog(context, R.style.Dialog,
                    getResources().getString(R.string.side_celsiusAll),
                    getResources().getString(R.string.side_fahrenheitAll));
        }
        temperatureUnitDialog.setListener(new GenderListener() {
            // isAscending true is Celsius and false Fahrenheit; settingUnitTemp stores true for
            // Fahrenheit. After the choice the label changes and weather and today's data reload,
            // so case 11 redraws both temperatures in the new unit.
            @Override
            public void onSelected(boolean isAscending) {
                // false -> fahrenheit
                DeviceSyncManager.getInstance().getDeviceHandler().setFahrenheitUnit(!isAscending);
                PreferenceUtils.putBoolean(MainActivity.this, Constants.settingUnitTemp, !isAscending);
                if (WearableBleManager.getInstance().isConnected()) {
                    DeviceSyncManager.getInstance().getDeviceHandler().setFahrenheitUnit(!isAscending);
                }
                tempValue.setText(isAscending ?
                        getResources().getString(R.string.commonUnit_tempShortC) : getResources().getString(R.string.commonUnit_tempShortF));
                loadWeather();
                loadTodayData();

            }
        });
        temperatureUnitDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void openCamera() {
        // Returns at once when getScreenON() returns 1.
        if (HitFitApplication.getInstance().getScreenON() == 1) return;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 拍照Intent
            // Finds which package handles image capture and launches that package's main entry;
            // NEW_TASK, CLEAR_TOP and RESET_TASK_IF_NEEDED bring it to the front in its own task.
            // Any failure, such as no handler or no launch intent, is caught and printed.
            ResolveInfo mInfo = getPackageManager().resolveActivity(intent, 0);
            String currentAppIntentName = mInfo.activityInfo.packageName;
            Intent mIntent = getPackageManager().getLaunchIntentForPackage(currentAppIntentName);
            mIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            );
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkAppVersion() {
        // Waits 1 s on the main looper, then runs the request on the executor; checkVersion gets
        // dataHandler and code 8, which case 8 reads as a version string.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.getInstance().checkVersion(dataHandler, 8);
                    }
                });
            }
        }, 1000);
    }


    //发现新版本
    CommonDialog versionDialog;
    private void showVersionDialog() {
        // Builds a new dialog on each call. Confirm opens the app's store page through
        // AppUtils.openMarket; cancel finishes this activity.
        versionDialog = new CommonDialog.CommonDialogBuilder(this)
                .setStyle(R.style.Dialog)
                .setHeight(R.dimen.common_dialog_height)
                .setWidth(R.dimen.common_dialog_width)
                .setLayout(R.layout.commondialog)
                .setText(R.id.tv_tipMessageMain, getString(R.string.mainPage_checkVersionTip))
                .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openMarket(MainActivity.this, "com.dorlebex.swissfitpro", "com.android.vending");
                    }
                })
                .setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       finish();
                    }
                })
                .build();
        versionDialog.show();
    }

    void ensureMainService() {
        // Looks up the service by its name; when it is not running, it starts it the same way as
        // onStart, in the foreground from API 26.
        if(!AppInfo.isServiceRunning(this,"MainService")){
            Intent intent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private boolean isExtDialSupported() {
        WristbandConfig config = WristbandApplication.getWristbandManager().getWristbandConfig();
        // A null config counts as no support for external dials, so the general dial screen opens.
        if (config == null) {
            return false;
        }

        return config.getWristbandVersion().isExtDialUpgrade();
    }
}
