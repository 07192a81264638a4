/*
 * Shows the weekly goals from the intent in a vertical list backed by the local goals copy. The
 * anonymous adapter reads goals, and bindGoal fills each row and wires its two click targets.
 * describeGoal and describeWeekdays build the row texts. A delete changes the local list and
 * refreshes before posting events, so the screen is already up to date when listeners run.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.event.GoalChoiceEvent;
import com.dorlebex.hitfitpro.common.event.GoalDeleteEvent;
import com.dorlebex.hitfitpro.common.event.WithoutWeeklyGoalEvent;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 周目标详情：列出 WeeklyGoalFreeSettingActivity 传入的全部周目标（Constants.weeklyGoalId）。
 * Tapping a row chooses that goal (GoalChoiceEvent) and returns; the delete icon posts
 * GoalDeleteEvent, and removing the last goal posts WithoutWeeklyGoalEvent and returns.
 */
public class WeeklyGoalDetailActivity extends BaseActivity {
    /**
     * Name strings by sport type code 0..5, in the same order as WeekSportGoalAdapter.SPORT_ICONS;
     * other codes get an empty name.
     */
    private static final int[] SPORT_NAMES = {
            R.string.commonSport_walking,
            R.string.commonSport_running,
            R.string.commonSport_biking,
            R.string.commonSport_hiking,
            R.string.commonSport_runIndoor,
            R.string.commonSport_trailRun
    };

    /**
     * Local copy of the passed goals. The adapter reads from it and deletes remove from it, so the
     * list in the intent is never changed.
     */
    private final List<DailyGoal> goals = new ArrayList<>();
    private RecyclerView.Adapter<GoalRowHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_goal_detail);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.weeklyGoalFree_details);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unchecked cast: the extra must hold a List of DailyGoal. A missing extra leaves goals
        // empty and the list shows no rows.
        List<DailyGoal> passed = (List<DailyGoal>) getIntent().getSerializableExtra(Constants.weeklyGoalId);
        if (passed != null) {
            goals.addAll(passed);
        }
        RecyclerView list = findViewById(R.id.rv_weeklyGoals);
        list.setLayoutManager(new LinearLayoutManager(this));
        // An anonymous adapter so it can reach goals and bindGoal directly.
        adapter = new RecyclerView.Adapter<GoalRowHolder>() {
            @NonNull
            @Override
            public GoalRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new GoalRowHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_weekly_goal_detail, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull GoalRowHolder holder, int position) {
                bindGoal(holder, goals.get(position));
            }

            @Override
            public int getItemCount() {
                return goals.size();
            }
        };
        list.setAdapter(adapter);
    }

    private void bindGoal(final GoalRowHolder holder, final DailyGoal goal) {
        int type = goal.getSportType();
        // Same 0..5 guard as WeekSportGoalAdapter; other codes leave the icon unset.
        if (type >= 0 && type < WeekSportGoalAdapter.SPORT_ICONS.length) {
            holder.icon.setImageResource(WeekSportGoalAdapter.SPORT_ICONS[type]);
        }
        holder.description.setText(describeGoal(this, goal));
        holder.weekdays.setText(describeWeekdays(goal.getDayOfWeek()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts before finish so the receiver learns the choice as this screen closes.
                EventBus.getDefault().post(new GoalChoiceEvent(goal.getGoalId()));
                finish();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) removes the first element equal to goal.
                goals.remove(goal);
                // A full refresh, because the removed row's position is not tracked here.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new GoalDeleteEvent(goal.getGoalId()));
                // After the last goal is removed, WithoutWeeklyGoalEvent follows the delete event
                // and the screen closes.
                if (goals.isEmpty()) {
                    EventBus.getDefault().post(new WithoutWeeklyGoalEvent());
                    finish();
                }
            }
        });
    }

    /**
     * "Running 10 km" or "Walking 8000 steps": unit 1 is km, unit 3 is steps.
     */
    private static String describeGoal(Context context, DailyGoal goal) {
        int type = goal.getSportType();
        // Codes outside 0..5 give an empty name, so the text starts with a space.
        String name = type >= 0 && type < SPORT_NAMES.length ? context.getString(SPORT_NAMES[type]) : "";
        // Any unit other than 1 shows the step unit, not only 3.
        String unit = goal.getUnit() == 1 ? context.getString(R.string.commonUnit_km)
                : context.getString(R.string.commonUnit_step);
        // Math.round rounds half up to a long: a value of 7999.5 gives 8000, and a type 1 goal
        // with unit 1 and value 10.4 gives the running name, then 10, then the km unit.
        return name + " " + Math.round(goal.getValue()) + " " + unit;
    }

    /**
     * Short English day names of the set bits, Sunday (bit 0) first, e.g. 67 gives "Sun Mon Sat".
     */
    static String describeWeekdays(int dayOfWeekBits) {
        // getShortWeekdays is indexed by the Calendar day constants, Sunday 1 to Saturday 7, with
        // slot 0 empty.
        String[] names = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (Integer day : DateUtils.getWeekdays(dayOfWeekBits)) {
            // A space goes only between names, so there is no leading or trailing space, and no
            // bits set gives "".
            if (text.length() > 0) {
                text.append(' ');
            }
            // Shifts the 0-based day to a Calendar index: day 0 reads names[1], Sunday, and day 6
            // reads names[7], Saturday; 65 gives "Sun Sat".
            text.append(names[day + 1]);
        }
        return text.toString();
    }

    /**
     * Holds the four views of one row, looked up once when the row is created.
     */
    static class GoalRowHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView description;
        TextView weekdays;
        ImageView delete;

        GoalRowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_goalSport);
            description = itemView.findViewById(R.id.tv_goalDescription);
            weekdays = itemView.findViewById(R.id.tv_goalWeekdays);
            delete = itemView.findViewById(R.id.iv_goalDelete);
        }
    }
}
