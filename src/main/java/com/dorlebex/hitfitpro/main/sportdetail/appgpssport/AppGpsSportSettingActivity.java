/*
 * Shows the screen before a phone-tracked GPS sport begins. The user picks one of six sport types,
 * sees the last recorded session for that type, and can start a session, set goals, open the map,
 * or open the record's detail page. onCreate binds the views, sets WALK as the default type and
 * checks the activity-recognition permission. onResume then calls switchSportType, which restyles
 * the screen, sets the unit labels and starts loadRecord. loadRecord reads the latest record for
 * the shared sportType field on a background thread and posts it as message 1001 to
 * messageHandler, which stores it in currentRecord and fills the value fields through showRecord
 * on the main thread.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessDialog;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.SportDetailActivity;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportGoal;

public class AppGpsSportSettingActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.iv_sportType)
    ImageView ivSportType;
    @BindView(R.id.iv_thirdIcon)
    ImageView ivThirdIcon;
    @BindView(R.id.tv_walking)
    NormalTextView tvWalking;
    @BindView(R.id.tv_running)
    NormalTextView tvRunning;
    @BindView(R.id.tv_runindoor)
    NormalTextView tvRunindoor;
    @BindView(R.id.tv_hiking)
    NormalTextView tvHiking;
    @BindView(R.id.tv_biking)
    NormalTextView tvBiking;
    @BindView(R.id.tv_trailrun)
    NormalTextView tvTrailrun;
    @BindView(R.id.iv_start)
    ImageView ivStart;
    @BindView(R.id.rlay_start)
    RelativeLayout rlayStart;
    @BindView(R.id.iv_gspPage)
    ImageView ivGspPage;
    @BindView(R.id.tv_mainValue)
    NormalTextView tvMainValue;
    @BindView(R.id.tv_mainUnit)
    NormalTextView tvMainUnit;
    @BindView(R.id.iv_firstIcon)
    ImageView ivFirstIcon;
    @BindView(R.id.tv_firstValue)
    NormalTextView tvFirstValue;
    @BindView(R.id.tv_firstUnit)
    NormalTextView tvFirstUnit;
    @BindView(R.id.iv_secondIcon)
    ImageView ivSecondIcon;
    @BindView(R.id.tv_secondValue)
    NormalTextView tvSecondValue;
    @BindView(R.id.tv_secondUnit)
    NormalTextView tvSecondUnit;
    @BindView(R.id.tv_thirdValue)
    NormalTextView tvThirdValue;
    @BindView(R.id.tv_thirdUnit)
    NormalTextView tvThirdUnit;
    @BindView(R.id.rlay_setGoal)
    RelativeLayout rlaySetGoal;
    @BindView(R.id.rlay_record)
    RelativeLayout rlayRecord;
    @BindView(R.id.iv_setGoal)
    ImageView ivSetGoal;
    /**
     * Created on first need by checkActivityRecognitionPermission and reused after that, so
     * repeated checks do not stack new dialogs.
     */
    NotificationAccessDialog permissionDialog;

    /**
     * The currently selected type; the click handlers read it, and so does loadRecord's background
     * thread at the moment it runs.
     */
    SportType sportType;
    /**
     * Null until the first load delivers a record; after that it holds whatever messageHandler
     * last received, which may be a blank SportRecord when nothing is stored.
     */
    SportRecord currentRecord;
    /**
     * Bound to the main looper so that showRecord updates views on the UI thread, even though
     * loadRecord sends the message from a worker thread.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1001 must match message.what as set in loadRecord; any other code is ignored.
                case 1001:
                    SportRecord tmpRecord = (SportRecord) msg.obj;
                    currentRecord=tmpRecord;
                    showRecord(tmpRecord);
                break;
            }
        }
    };

    private void showRecord(SportRecord currentRecord) {
            // The stored int is used directly as an index into SportType's declaration order, so a
            // value outside the enum's range throws ArrayIndexOutOfBoundsException.
            SportType sportType2 = SportType.values()[currentRecord.getSportType()];
        switch (sportType2) {
            case WALK:
            case HIKE:
                tvMainValue.setText(String.valueOf(currentRecord.getTotalSteps()));
                // Distance is divided by 1000.0F before unit conversion, for example 2500 becomes
                // 2.5, so the stored figure is treated as metres.
                tvThirdValue.setText(String.valueOf(StringUtils.roundValue(UnitUtil.convertKmToUnit((currentRecord.getTotalDistance()/1000.0F), 6), 2, 0.0)));
                break;
            default:
                // For the other types the layout swaps roles: distance becomes the main value and
                // average pace takes the third slot, matching the labels set by showUnitLabels.
                tvMainValue.setText(StringUtils.formatDecimal(2, UnitUtil.convertKmToUnit((currentRecord.getTotalDistance()/1000.0F), 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                tvThirdValue.setText(DateUtils.formatPace(UnitUtil.convertPace(currentRecord.getAvgPace())));
                break;
        }
        // The int cast truncates rather than rounds, so 123.9 shows as 123.
        tvFirstValue.setText(String.valueOf((int)currentRecord.getTotalCalorie()));
        tvSecondValue.setText(DateUtils.formatDuration((double) currentRecord.getSportTime()));
    }

    /**
     * Must stay in step with showRecord's switch: WALK and HIKE put steps in the main slot and
     * distance third, and every other type puts distance main and pace third.
     */
    private void showUnitLabels(SportType type) {
        switch (type) {
            case WALK:
            case HIKE:
                tvMainUnit.setText(getString(R.string.commonUnit_step)); // 总步数只用 step
                tvThirdUnit.setText(UnitUtil.getDistanceUnit());
                ivThirdIcon.setImageResource(R.drawable.gps_km_icon);
                break;

            default:
                tvMainUnit.setText(UnitUtil.getDistanceUnit());
                // Prefixing "/" makes the pace unit read as time per distance unit.
                tvThirdUnit.setText("/" + UnitUtil.getDistanceUnit()); // 平均配速 用时间
                ivThirdIcon.setImageResource(R.drawable.gps_time_speed);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gps_sport_setting);
        // Binding has to come before initViews, which writes to the bound views.
        ButterKnife.bind(this);
        initViews();
        // Runs only when the activity is created, not on each resume.
        checkActivityRecognitionPermission();
    }

    @OnClick({R.id.iv_back, R.id.rlay_start, R.id.tv_walking, R.id.tv_running, R.id.tv_biking, R.id.tv_hiking,
            R.id.tv_runindoor, R.id.tv_trailrun, R.id.rlay_record, R.id.iv_gspPage, R.id.rlay_setGoal, 2131296723})
    public void onViewClicked(View view) {
        // Any bound id that has no case below, such as the numeric one in the annotation, falls
        // through with no action.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_start:

                // The goal takes only the selected type from the screen; the other three
                // constructor arguments are fixed literals.
                SportGoal goal =new SportGoal(sportType.value(),true,0,1.0f);

                Intent intent =new Intent(AppGpsSportSettingActivity.this, StartAppGpsSportActivity.class);

                intent.putExtra("data", goal);
                startActivity(intent);
                break;

            case R.id.rlay_record:
                // This skips the tap before the first load finishes, and also when the record has
                // no id, for example when it was not read from the database.
                if (currentRecord == null || currentRecord.getId() == null) return;
                Intent intentRecord =new Intent(AppGpsSportSettingActivity.this, SportDetailActivity.class);
                intentRecord.putExtra(Constants.sportData,currentRecord);
                startActivity(intentRecord);
                break;
            case R.id.rlay_setGoal:
                Intent setIntent =new Intent(AppGpsSportSettingActivity.this, AppGpsGoalsSettingActivity.class);
                // The goal screen receives the selected type's int value, not the enum itself.
                setIntent.putExtra(Constants.sportType,sportType.value());
                startActivity(setIntent);
                break;

            case R.id.iv_gspPage:
                Intent gspIntent =new Intent(AppGpsSportSettingActivity.this, AppGpsMapShowActivity.class);
                startActivity(gspIntent);
                break;
            case R.id.tv_walking:
                switchSportType(SportType.WALK);
                break;
            case R.id.tv_running:
                switchSportType(SportType.RUN);
                break;
            case R.id.tv_runindoor:
                switchSportType(SportType.RUNINDOOR);
                break;
            case R.id.tv_hiking:
                switchSportType(SportType.HIKE);
                break;
            case R.id.tv_biking:
                switchSportType(SportType.BIKE);
                break;
            case R.id.tv_trailrun:
                switchSportType(SportType.TRAILRUN);
                break;
        }
    }

    private void initViews() {
        tvTitle.setText("Start exercising");

        tvSetup.setVisibility(View.GONE);

        // Only the field is set here; the matching images, colours and data load are applied when
        // onResume calls switchSportType.
        sportType = SportType.WALK;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling this on every resume reloads the last record, so returning from a finished
        // session shows the new data.
        switchSportType(sportType);
    }

    private void switchSportType(SportType newSportType) {
        // The field is assigned first so that loadRecord, and later the click handlers, use the
        // new type.
        sportType = newSportType;
        switch (newSportType) {
            case WALK:
                ivSportType.setImageResource(R.drawable.gps_walking_bg);
                ivStart.setImageResource(R.drawable.gps_walking_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_walk))));
                break;
            case RUNINDOOR:
                ivSportType.setImageResource(R.drawable.gps_runlndoor_bg);
                ivStart.setImageResource(R.drawable.gps_runlndoor_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_run_indoor))));
                break;
            case RUN:
                ivSportType.setImageResource(R.drawable.gps_running_bg);
                ivStart.setImageResource(R.drawable.gps_running_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_run))));
                break;
            case TRAILRUN:
                ivSportType.setImageResource(R.drawable.gps_trailrun_bg);
                ivStart.setImageResource(R.drawable.gps_trailrun_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_trail))));
                break;
            case HIKE:
                ivSportType.setImageResource(R.drawable.gps_hiking_bg);
                ivStart.setImageResource(R.drawable.gps_biking_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_hiking))));
                break;
            case BIKE:
                ivSportType.setImageResource(R.drawable.gps_biking_bg);
                ivStart.setImageResource(R.drawable.gps_hiking_start_bth);
                rlayStart.setBackground(createRoundedBackground((getResources().getColor(R.color.gps_sport_color_biking))));
                break;
        }
        highlightSportTab(newSportType);
        showUnitLabels(newSportType);

        // Each call starts its own thread, so when several type taps come quickly, whichever
        // message arrives last decides what is shown.
        loadRecord();
    }

    void highlightSportTab(SportType activeType) {
        // For any of the six types exactly one tab is white and the other five are gray.
        tvWalking.setTextColor(activeType == SportType.WALK ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
        tvRunning.setTextColor(activeType == SportType.RUN ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
        tvBiking.setTextColor(activeType == SportType.BIKE ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
        tvHiking.setTextColor(activeType == SportType.HIKE ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
        tvRunindoor.setTextColor(activeType == SportType.RUNINDOOR ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
        tvTrailrun.setTextColor(activeType == SportType.TRAILRUN ? getResources().getColor(R.color.mainWhite) : getResources().getColor(R.color.mainGray));
    }

    GradientDrawable createRoundedBackground(int fillColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        // The 35 dp radius is half the 70 dp size, so at its intrinsic size the corners meet and
        // the background is round.
        shape.setCornerRadius(DensityUtils.dpToPxByDensity(35.0F, this));
        shape.setSize(DensityUtils.dpToPxByDensity(70.0F, this), DensityUtils.dpToPxByDensity(70.0F, this));
        return shape;
    }

    void loadRecord() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sportType is read when the thread runs, not when it was started, so a type
                // changed in between is the one loaded.
                SportRecord lastReecord = HealthDbManager.getInstance().loadLastPhoneSportByType(sportType.value());
                if (lastReecord == null) {
                    // A null result is replaced with a new SportRecord, so messageHandler and
                    // showRecord always get a non-null object and show its default values.
                    lastReecord = new SportRecord();
                }
                // Message.obtain takes a message from the pool instead of allocating a new one.
                Message message = Message.obtain();
                message.what = 1001;
                message.obj = lastReecord;
                messageHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * 检查运动识别权限，必要时提示跳转到设置界面
     */
    private void checkActivityRecognitionPermission() {
        Log.v("DEV_TEST","checkPermissionByActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  //只对android9以上的需要单独运动权限或者常规权限
            Log.v("DEV_TEST","checkPermissionByActivity_1");
            // The permission is named by its string literal rather than a Manifest constant.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION")
                    != PackageManager.PERMISSION_GRANTED) {
                 //检测到用户没有开启权限，那么检测用户是否彻底拒绝权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACTIVITY_RECOGNITION")) {
                    if (permissionDialog == null) {
                        permissionDialog = new NotificationAccessDialog(this);
                    }
                    // The message is set again on every check, so a reused dialog always shows
                    // this text.
                    permissionDialog.setMessage(getResources().getString(R.string.step_count_request));
                    permissionDialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            // Confirm opens the general system Settings screen, not this app's own
                            // permission page.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.d("app0723", "cancel");
                        }
                    });
                    permissionDialog.show();
                } else {
                    //未被拒绝的时候请求权限
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 1);
                    Log.d("tempcan", "[权限]ACTIVITY_RECOGNITION 未彻底拒绝拒绝，请求用户同意");
                }
            }
        }
    }
}
