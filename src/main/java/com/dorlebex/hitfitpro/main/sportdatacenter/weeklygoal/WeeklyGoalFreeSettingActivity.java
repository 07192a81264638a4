/*
 * Shows a screen for setting a weekly goal for one of six sports: arrows cycle the sport, a steps
 * picker or a kilometre picker sets the value, and seven buttons choose the days. Goals are read
 * from HealthDbManager on background threads and posted to a main-looper handler. Message 0
 * carries today's goals for the current sport, and message 1 carries all of today's goals, which
 * rebuild the horizontal goal list. Saving first loads the current sport's goals, so the handler
 * can ask before overwriting. EventBus events for choosing, deleting or missing goals update the
 * screen while the activity is registered, from onStart until onDestroy.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.event.GoalChoiceEvent;
import com.dorlebex.hitfitpro.common.event.GoalDeleteEvent;
import com.dorlebex.hitfitpro.common.event.WithoutWeeklyGoalEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeeklyGoalFreeSettingActivity extends BaseActivity {

    @BindView(R.id.iv_free_setting_sport_type)
    ImageView freeSettingSportType;
    @BindView(R.id.free_setting_goals_done)
    RecyclerView recyclerViewGoalsDone;
    @BindView(R.id.tv_title)
    TextView textViewTitle;
    @BindView(R.id.tv_sport_type)
    TextView tvSportType;
    @BindView(R.id.tv_setup)
    TextView textViewSetup;
    @BindView(R.id.picker_step)
    NumberPickerView pickerStep;
    @BindView(R.id.picker_distance)
    NumberPickerView pickerDistance;
    @BindView(R.id.iv_pre_sport_type)
    ImageView preSportType;
    @BindView(R.id.iv_next_sport_type)
    ImageView nextSportType;
    @BindView(R.id.iv_back)
    ImageView imageViewBack;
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
    @BindView(R.id.free_setting_save_setting)
    Button btnSaveSetting;

    /**
     * Index 0 to 5 into sportIcons and sportNames; 0 (walking) and 3 (hiking) use the steps
     * picker, the rest use the distance picker.
     */
    private int currentSport = 0;
    private final int typeWalking = 0;
    private final int typeRunning = 1;
    private final int typeBiking = 2;
    private final int typeHiking = 3;
    private final int typeRunIndoor = 4;
    private final int typeTrailRun = 5;
    /**
     * Indexed by sport type, so its order must match sportNames and the 0 to 5 range used by the
     * arrows.
     */
    private int[] sportIcons = {
        R.drawable.freesetting_img_walking,
        R.drawable.freesetting_img_running,
        R.drawable.freesetting_img_biking,
        R.drawable.freesetting_img_hiking,
        R.drawable.freesetting_img_runlndoor,
        R.drawable.freesetting_img_trailrun
    };

    private int[] sportNames = {
        R.string.commonSport_walking,
        R.string.commonSport_running,
        R.string.commonSport_biking,
        R.string.commonSport_hiking,
        R.string.commonSport_runIndoor,
        R.string.commonSport_trailRun
    };

    private CommonDialog exitDialog;

    /**
     * Result of the last message 0; saveGoal reuses the id of its first element, so saving an
     * existing sport's goal keeps the same goal id.
     */
    private List<DailyGoal> currentGoals = new ArrayList<>();
    /**
     * Today's goals from message 1; after buildGoalItems it lines up index for index with
     * goalItems, which choiceGoalMessage relies on.
     */
    private List<DailyGoal> allGoals = new ArrayList<>();
    /**
     * Bit i is set when weekdaySelected[i] is true, with Sunday as bit 0; for example Sunday plus
     * Tuesday gives 1 + 4 = 5.
     */
    private int dayOfWeekBits = 0;
    /**
     * Written by parsePickerValue: 1 for kilometres, 3 for steps; calcPickerValue reads the same
     * codes.
     */
    private int unit;
    private float value;
    /**
     * Index 0 is Sunday through 6 for Saturday, matching the button order added to weekdayButtons
     * in onCreate.
     */
    private boolean[] weekdaySelected = {false, false, false, false, false, false, false};

    private CommonDialog noWeekdayDialog;
    private GoalsDoneAdapter goalsDoneAdapter;
    private SportTypeListener listener = null;
    private boolean saveMode = true; // true when saving; an existing goal for the sport then asks for confirmation first
    private WeekSportGoalAdapter weekGoalAdapter;
    private List<GoalItem> goalItems = new ArrayList<>();
    /**
     * Bound to the main looper so the results posted by the loader threads touch views only on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Goals of the current sport: what happens depends on saveMode, which the save
                // button sets to true and the arrow buttons set to false.
                case 0:
                    currentGoals.clear();
                    // Replaces the reference with the loaded list; the loader sends an empty list
                    // when the first row has sport type -1, so that case falls into the "no goal"
                    // branch.
                    currentGoals = (List<DailyGoal>)msg.obj;
                    if (currentGoals.size() != 0) {
                        if (saveMode) {
                            // Ask for confirmation before saving over the existing goal
                            showExitDialog();
                        } else {
                            // Browsing to a sport that has a goal: clear the days first, because
                            // applyGoal toggles days instead of setting them.
                            resetWeekdays();
                            updatePickerVisibility();

                            applyGoal(currentGoals.get(0));
                        }
                    }else {
                        // No goal exists for this sport, so save at once without asking, then
                        // reload all goals to refresh the list.
                        if (saveMode) {
                            saveGoal(currentSport);
                            loadCurrentGoals();
                        } else {
                            // Browsing to a sport with no goal clears the days but leaves both
                            // pickers at their last positions.
                            resetWeekdays();

                            updatePickerVisibility();
                        }
                    }

                    break;
                case 1:
                    allGoals.clear();
                    allGoals = (List<DailyGoal>)msg.obj;

                    // Items must be rebuilt before refreshGoalList, which reads goalItems.get(0)
                    // and hands goalItems to the adapter.
                    buildGoalItems(allGoals);
                    refreshGoalList(allGoals);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows a stored goal: it sets the sport and picker, turns the stored value into a picker
     * index and selects its days. Callers clear the days first, since selection is toggled.
     */
    private void applyGoal(DailyGoal goal) {
        int unit = goal.getUnit();
        float value = goal.getValue();

        applySportType(goal);

        // show values in the picker
        int pickerValue = calcPickerValue(unit, value);

        // The same sport test as updatePickerVisibility and parsePickerValue; keep all three in
        // step.
        if (currentSport == 0 || currentSport == 3) {
            pickerStep.setValue(pickerValue);
        } else {
            pickerDistance.setValue(pickerValue);
        }

        applyWeekdays(goal);

    }

    /**
     * Moves forward through sports 0 to 5 and wraps from 5 back to 0. It then tells the listener
     * and loads that sport's goal, which the handler shows while saveMode is false. Finally it
     * highlights the matching list item.
     */
    private void nextSportType() {
        if (this.currentSport < 5) {
            this.currentSport++;
            freeSettingSportType.setImageDrawable(getDrawable(sportIcons[this.currentSport]));
            textViewTitle.setText(getString(sportNames[this.currentSport]));

        } else if (this.currentSport == 5) {
            this.currentSport = 0;
            freeSettingSportType.setImageDrawable(getDrawable(sportIcons[this.currentSport]));
            textViewTitle.setText(getString(sportNames[this.currentSport]));
        }

        if (listener != null) {
            listener.onSportTypeChanged(currentSport);
        }

        loadGoals(currentSport);
        selectGoalItem(currentSport);
    }

    /**
     * Marks every item of the given sport as selected and the rest as not selected; the scroll
     * target is the last match, or 0 when none match. It does nothing until setupRecyclerView has
     * created the adapter.
     */
    private void selectGoalItem(int type) {
        if (weekGoalAdapter != null) {
            int selectedItem = 0;
            for (int i = 0; i < goalItems.size(); i ++) {
                int goalType = goalItems.get(i).getSportType();

                if (goalType == type) {
                    goalItems.get(i).setSelected(true);
                    selectedItem = i;
                } else {
                    goalItems.get(i).setSelected(false);
                }

            }

            weekGoalAdapter.notifyDataSetChanged();
            recyclerViewGoalsDone.smoothScrollToPosition(selectedItem);
        }


    }

    /**
     * Moves backward and wraps from 0 to 5; unlike nextSportType it does not call the listener.
     */
    private void previousSportType() {
        if (this.currentSport > 0) {
            this.currentSport--;
            freeSettingSportType.setImageDrawable(getDrawable(sportIcons[this.currentSport]));
            textViewTitle.setText(getString(sportNames[this.currentSport]));

        } else if (this.currentSport == 0) {
            this.currentSport = 5;
            freeSettingSportType.setImageDrawable(getDrawable(sportIcons[this.currentSport]));
            textViewTitle.setText(getString(sportNames[this.currentSport]));
        }

        loadGoals(currentSport);
        selectGoalItem(currentSport);
    }

    private void updatePickerVisibility() {
        if (currentSport == 0 || currentSport == 3) {
            pickerStep.setVisibility(View.VISIBLE);
            pickerDistance.setVisibility(View.GONE);
        } else {
            pickerDistance.setVisibility(View.VISIBLE);
            pickerStep.setVisibility(View.GONE);
        }
    }

    public RecyclerView getRecyclerViewGoalsDone() {
        return recyclerViewGoalsDone;
    }

    /**
     * Builds a new horizontal adapter over the given list each time; refreshGoalList passes the
     * shared goalItems, so later changes to it show after notifyDataSetChanged.
     */
    private void setupRecyclerView(List<GoalItem> items) {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL,
            false);
        mLinearLayoutManager.setStackFromEnd(false);
        recyclerViewGoalsDone.setLayoutManager(mLinearLayoutManager);
        weekGoalAdapter = new WeekSportGoalAdapter((this), items);
        recyclerViewGoalsDone.setAdapter(weekGoalAdapter);
        recyclerViewGoalsDone.smoothScrollToPosition(0);
    }


    /**
     * Makes the goal's sport current, and so also picks which picker is shown; the sport type must
     * be 0 to 5 to index the arrays.
     */
    private void applySportType(DailyGoal goal) {
        int sportType = goal.getSportType();
        freeSettingSportType.setImageResource(sportIcons[sportType]);
        textViewTitle.setText(sportNames[sportType]);

        this.currentSport = sportType;

        updatePickerVisibility();

    }

    /**
     * DateUtils.getWeekdays turns the stored bitmask into day indices; each is toggled, which
     * gives the right result only after resetWeekdays.
     */
    private void applyWeekdays(DailyGoal goal) {
        List<Integer> lsWeekdays = DateUtils.getWeekdays(goal.getDayOfWeek());
        for (int i = 0 ; i < lsWeekdays.size(); i++) {
            toggleWeekday(lsWeekdays.get(i));
        }
    }

    private List<Button> weekdayButtons = new ArrayList<>();

    /**
     * Flips one day's flag and shows it as a red filled circle when selected or a white outlined
     * circle when not.
     */
    private void toggleWeekday(int dayIndex) {
        if (weekdaySelected[dayIndex] ) {
            weekdayButtons.get(dayIndex).setBackground(getDrawable(R.drawable.shape_circyle_white_stroke));;
            weekdaySelected[dayIndex] = false;
        } else {
            weekdayButtons.get(dayIndex).setBackground(getDrawable(R.drawable.shape_circyle_red_fill));;
            weekdaySelected[dayIndex] = true;
        }
    }

    /**
     * Reads today's goals off the main thread and posts them as message 1. A first row with sport
     * type -1 is sent as an empty list, so the screen shows its "no goals" state.
     */
    private void loadCurrentGoals() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timeInMilis = System.currentTimeMillis();
                List<DailyGoal> dailyGoals = HealthDbManager.getInstance().loadGoalsOfDay(timeInMilis);
                Message message = new Message();
                message.what = 1;

                // A null list from the database is posted as is.
                if (dailyGoals != null && dailyGoals.size() > 0 && dailyGoals.get(0).getSportType() == -1) {
                    message.obj = new ArrayList<>();
                    handler.sendMessage(message);
                    return;
                }

                message.obj = dailyGoals;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Same as loadCurrentGoals but filtered to one sport and posted as message 0; sportType is
     * final so the runnable can capture it.
     */
    private void loadGoals(final int sportType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                long timeInMilis = System.currentTimeMillis();
                List<DailyGoal> dailyGoals = HealthDbManager.getInstance().loadGoalsOfTypeOnDay(sportType, timeInMilis);
                if (dailyGoals != null && dailyGoals.size() > 0 && dailyGoals.get(0).getSportType() == -1) {
                    message.obj = new ArrayList<>();
                    handler.sendMessage(message);
                    return;
                }


                message.obj = dailyGoals;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Sums 2^i for each selected day; for example Monday, Wednesday and Saturday give 2 + 8 + 64 =
     * 74. It also stores the result in the field, and returns 0 when no day is selected.
     */
    private int getDayOfWeekBits() {
        dayOfWeekBits = 0; // clear before calculate
        for (int i = 0; i < 7; i ++) {
            if (weekdaySelected[i]) {
                // Math.pow returns a double; the compound assignment casts the sum back to int.
                dayOfWeekBits += Math.pow(2, i);
            }
        }

        BigDecimal bigDecimal = new BigDecimal(dayOfWeekBits);
        dayOfWeekBits = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();

        return dayOfWeekBits;
    }

    /**
     * Builds a type-2 goal from the current picker and days, stamped with today's date. With no
     * days selected it only shows a warning and writes nothing. Otherwise it replaces the stored
     * goals with allGoals minus this sport's entries, plus the new goal.
     */
    private void saveGoal(int sportType) {

        DailyGoal goal = new DailyGoal();

        HitFitApplication hitfitApplication =
            HitFitApplication.getInstance();
        hitfitApplication.getSession();
        String userId = HealthDbManager.getInstance().getCurrentUserId();

        long today = Long.valueOf(DateUtils.dateToTimestamp(DateUtils.getTodayDate()));

        // This local hides the field of the same name; getDayOfWeekBits writes the field as well.
        int dayOfWeekBits = getDayOfWeekBits(); // will set dayOfWeekBits accordingly or 0 for none

        // set value from picker
        parsePickerValue();

        // Reusing the existing id makes the replace overwrite this sport's goal instead of adding
        // a second one.
        if (currentGoals.size() != 0) {
            goal.setGoalId(currentGoals.get(0).getGoalId());
        }

        goal.setUserId(userId);
        goal.setGoalType(2);
        goal.setSportType(sportType);
        goal.setUnit(unit);
        goal.setValue(value);
        goal.setDayOfWeek(dayOfWeekBits);
        goal.setCreateTime(today);
        goal.setUpdateTime(today);

        if (dayOfWeekBits == 0) {
            showNoWeekdayDialog();
        } else {
            // Walks backward so removing an entry does not shift the ones still to be checked;
            // this changes allGoals in memory until the next reload.
            for (int i = allGoals.size() - 1; i >= 0; i --) {
                DailyGoal existingGoal = allGoals.get(i);
                if (goal.getSportType() == existingGoal.getSportType()) {
                    allGoals.remove(existingGoal);
                }
            }

            ArrayList<DailyGoal> daoListSave = new ArrayList<>();
            daoListSave.addAll(allGoals);
            daoListSave.add(goal);
            HealthDbManager.getInstance().replaceGoals(daoListSave);
        }

    }

    /**
     * Reads the label at the picker's index and turns it into value and unit. For example, step
     * index 4 gives "5000", so value is 5000 with unit 3; distance index 9 gives "10" plus the km
     * unit text, so value is 10 with unit 1.
     */
    private void parsePickerValue() {
        String value;
        if (currentSport == 0 || currentSport == 3) {
            value = stepValues[pickerStep.getValue()];
        } else {
            value = distanceValues[pickerDistance.getValue()];
        }

        if (value.contains(getString(R.string.commonUnit_km))) {
            this.value = Float.parseFloat(value.replace(getString(R.string.commonUnit_km), ""));
            unit = 1;
        } else {
            this.value = Float.parseFloat(value.replace(getString(R.string.commonUnit_step), ""));
            unit = 3;
        }
    }

    /**
     * Asks before overwriting this sport's existing goal; confirm saves and reloads all goals,
     * while cancel only closes the dialog, so nothing is written.
     */
    private void showExitDialog() {

        exitDialog = new CommonDialog.CommonDialogBuilder(this)
            .setStyle(R.style.Dialog)
            .setHeight(R.dimen.common_dialog_height)
            .setWidth(R.dimen.common_dialog_width)
            .setLayout(R.layout.commondialog)
            .setText(R.id.tv_tipMessageMain, getString(R.string.weeklyGoalFree_weeklyGoalExitTip))
            .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    saveGoal(currentSport);
                    loadCurrentGoals();

                    if (goalsDoneAdapter != null) {
                        goalsDoneAdapter.notifyDataSetChanged();
                    }

                }
            }).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            })
            .build();
        exitDialog.show();
    }

    /**
     * A dialog with the cancel button hidden, so the only choice is to close it; the goal stays
     * unsaved.
     */
    private void showNoWeekdayDialog() {
        noWeekdayDialog = new CommonDialog.CommonDialogBuilder(this)
            .setStyle(R.style.Dialog)
            .setHeight(R.dimen.common_dialog_height)
            .setWidth(R.dimen.common_dialog_width)
            .setLayout(R.layout.commondialog)
            .setText(R.id.tv_tipMessageMain, getString(R.string.weeklyGoalFree_withoutWeekday))
            .setViewVisible(R.id.rlay_cancel, false)
            .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noWeekdayDialog.dismiss();
                }
            }).build();
        noWeekdayDialog.show();
    }

    /**
     * Sized to match initPickerValues, so toArray fills these arrays in place.
     */
    private String[] stepValues =  new String[95];
    private String[] distanceValues = new String[50];


    /**
     * Builds the picker labels: 95 step values from 3000 to 3000 + 94 × 500 = 50000, and 50
     * distances from "1" to "50" with the km unit text added. calcPickerValue must invert exactly
     * this layout.
     */
    private void initPickerValues() {
        List<String> list = new ArrayList<>();
        List<String> steps = new ArrayList<>();

        // picker labels: steps from 3000 in steps of 500, distances from 1 to 50 km
        for (int i = 0; i < 95; i ++) {
            steps.add((String.valueOf(i * 500 + 3000) ));
        }

        for (int i = 1; i <= 50; i ++) {
            list.add(String.valueOf(i) + getResources().getString(R.string.commonUnit_km));
        }

        stepValues = steps.toArray(stepValues);
        distanceValues = list.toArray(distanceValues);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_goal_free_setting);
        ButterKnife.bind(this);
        // The order Sunday to Saturday makes list index i the same day as weekdaySelected[i] and
        // bit i of the day mask.
        weekdayButtons.add(btnSun);
        weekdayButtons.add(btnMon);
        weekdayButtons.add(btnTue);
        weekdayButtons.add(btnWed);
        weekdayButtons.add(btnThu);
        weekdayButtons.add(btnFri);
        weekdayButtons.add(btnSat);

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run many times; the check avoids registering twice, and onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        textViewTitle.setText(getResources().getString(R.string.commonSport_walking));
        tvSportType.setText(R.string.weeklyGoalFree_exerciseTime);
        textViewSetup.setVisibility(View.VISIBLE);
        textViewSetup.setText(R.string.weeklyGoalFree_details);
        textViewSetup.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        pickerStep.setDividerColor(getResources().getColor(R.color.mainBg));
        pickerStep.setNormalTextColor(getResources().getColor(R.color.mainGray));
        pickerStep.setSelectedTextColor(getResources().getColor(R.color.mainWhite));

        pickerDistance.setDividerColor(getResources().getColor(R.color.mainBg));
        pickerDistance.setNormalTextColor(getResources().getColor(R.color.mainGray));
        pickerDistance.setSelectedTextColor(getResources().getColor(R.color.mainWhite));


        // Labels must exist before the pickers get them; a range of 0 to length - 1 makes each
        // picker value an index into its label array.
        initPickerValues();
        pickerStep.setDisplayedValues(stepValues);
        pickerStep.setMinValue(0);
        pickerStep.setMaxValue(stepValues.length - 1);

        pickerDistance.setDisplayedValues(distanceValues);
        pickerDistance.setMinValue(0);
        pickerDistance.setMaxValue(distanceValues.length - 1);

        // The first load; its message 1 fills the goal list and shows the first goal, or the
        // walking defaults when there are none.
        loadCurrentGoals();

    }


    @OnClick({R.id.btn_sun, R.id.tv_setup, R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu,
        R.id.btn_fri, R.id.btn_sat, R.id.free_setting_save_setting, R.id.iv_back, R.id.iv_next_sport_type,
        R.id.iv_pre_sport_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setup:
                Intent intent = new Intent(this, WeeklyGoalDetailActivity.class);
                // allGoals is passed as a Serializable extra, so the list object must be
                // serializable.
                intent.putExtra(Constants.weeklyGoalId, (Serializable)allGoals);
                startActivity(intent);
                break;
            case R.id.btn_sun:
                toggleWeekday(0);
                break;
            case R.id.btn_mon:
                toggleWeekday(1);
                break;
            case R.id.btn_tue:
                toggleWeekday(2);
                break;
            case R.id.btn_wed:
                toggleWeekday(3);
                break;
            case R.id.btn_thu:
                toggleWeekday(4);
                break;
            case R.id.btn_fri:
                toggleWeekday(5);
                break;
            case R.id.btn_sat:
                toggleWeekday(6);
                break;
            case R.id.free_setting_save_setting:
                // Saving starts by loading this sport's goals; the handler then either asks for
                // confirmation or saves straight away.
                saveMode = true;
                loadGoals(currentSport);
                break;
            case R.id.iv_pre_sport_type:
                // Arrow presses set saveMode to false so that the goal load they trigger only
                // shows the goal and never saves.
                saveMode = false;
                previousSportType();
                break;

            case R.id.iv_next_sport_type:
                saveMode = false;
                nextSportType();
                break;
            default:
                break;
        }
    }

    /**
     * Always clears the days. An empty list resets to walking and hides the goal list and the
     * details link. Otherwise it shows the first goal, selects its item and rebuilds the adapter,
     * which needs goalItems built from the same list.
     */
    private void refreshGoalList(List<DailyGoal> goals) {
        resetWeekdays();
        if (goals.size() == 0) {
            currentSport = 0;
            recyclerViewGoalsDone.setVisibility(View.GONE);
            freeSettingSportType.setImageResource(R.drawable.freesetting_img_walking);
            textViewSetup.setVisibility(View.GONE);
            textViewTitle.setText(sportNames[currentSport]);

            updatePickerVisibility();
        }
        else {
            recyclerViewGoalsDone.setVisibility(View.VISIBLE);
            DailyGoal goal = goals.get(0);
            applyGoal(goal);

            GoalItem item = goalItems.get(0);
            item.setSelected(true);
            setupRecyclerView(goalItems);
            textViewSetup.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void withoutWeeklyGoal(WithoutWeeklyGoalEvent event) {
        loadCurrentGoals();
    }

    /**
     * Walks goalItems and allGoals together by index, so both must have the same length, as
     * buildGoalItems ensures. It selects the item whose id matches the event and shows the
     * matching goal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choiceGoalMessage(GoalChoiceEvent event) {
        long id = event.getGoalId();
        int selectedPosition = 0;
        for (int i = 0; i < goalItems.size(); i ++) {
            GoalItem item = goalItems.get(i);
            DailyGoal goal = allGoals.get(i);

            long goalId = item.getGoalId();
            if (goalId == id) {
                item.setSelected(true);
                goalItems.set(i, item);
                selectedPosition = i;
            } else {
                item.setSelected(false);
                goalItems.set(i, item);
            }

            long id1 = goal.getGoalId();
            if (id1 == id) {
                resetWeekdays();
                applyGoal(goal);
            }
        }

        // Appending a blank item, notifying, then removing it and notifying again makes the
        // adapter rebind twice; the list ends with the same items it had before.
        goalItems.add(new GoalItem());

        if (weekGoalAdapter != null) {
            weekGoalAdapter.notifyDataSetChanged();
        }
        goalItems.remove(goalItems.size() - 1);
        if (weekGoalAdapter != null) {
            weekGoalAdapter.notifyDataSetChanged();
        }


        recyclerViewGoalsDone.smoothScrollToPosition(selectedPosition);
    }

    /**
     * Removes the goal from the database on the main thread, then reloads so the list and the
     * shown goal match the remaining goals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delteGoalMessage(GoalDeleteEvent event) {
        long id = event.getGoalId();
        HealthDbManager.getInstance().removeGoal(id);
        loadCurrentGoals();
    }

    /**
     * Creates one item per goal in the same order, with only the first one selected; an empty list
     * leaves goalItems empty.
     */
    private void buildGoalItems(List<DailyGoal> goals) {
        goalItems.clear();

        for (int i = 0; i < goals.size(); i++) {
            DailyGoal goal = goals.get(i);
            long id = goal.getGoalId();
            int type = goal.getSportType();

            GoalItem item = new GoalItem(type, id, i == 0 ? true : false);
            goalItems.add(item);
        }

    }

    /**
     * Clears every day flag and resets each button to its outlined look; the handler,
     * refreshGoalList and choiceGoalMessage call it before toggling a goal's days.
     */
    private void resetWeekdays() {
        /** reset weekdays */
        for (int i = 0; i < weekdaySelected.length; i ++) {
            weekdaySelected[i] = false;
            weekdayButtons.get(i).setBackground(getDrawable(R.drawable.shape_circyle_white_stroke));
        }
    }

    /**
     * Inverts the picker labels: steps map to (value − 3000) / 500 and kilometres to value − 1,
     * rounded down. For example 5000 steps gives index 4, and 10 km gives index 9.
     */
    private int calcPickerValue(int unit, float value) {
        // show values in the picker
        double pickerValue = 0;
        if (unit == 3) {
            pickerValue = (value - 3000) / 500;
        }
        else {
            pickerValue = (value - 1) / 1;
        }

        BigDecimal bigDecimal = new BigDecimal(pickerValue);
        return bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();
    }
}
