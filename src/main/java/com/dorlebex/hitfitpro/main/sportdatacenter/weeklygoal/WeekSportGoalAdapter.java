/*
 * Binds a list of GoalItem to the goal strip. Each item gets the icon from SPORT_ICONS for its
 * sport type and an underline when selected. Tapping an item only posts a GoalChoiceEvent with its
 * goal id on the default EventBus. The adapter keeps the caller's list rather than a copy, so the
 * caller changes selection on the items and then notifies the adapter.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.event.GoalChoiceEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 已设置周目标的横条：每项显示运动图标，选中项带下划线；点击发送 GoalChoiceEvent。
 */
public class WeekSportGoalAdapter extends RecyclerView.Adapter<WeekSportGoalAdapter.GoalViewHolder> {
    /**
     * Icons by sport type 0..5, the order WeeklyGoalFreeSettingActivity uses.
     */
    static final int[] SPORT_ICONS = {
            R.drawable.freesetting_img_walking,
            R.drawable.freesetting_img_running,
            R.drawable.freesetting_img_biking,
            R.drawable.freesetting_img_hiking,
            R.drawable.freesetting_img_runlndoor,
            R.drawable.freesetting_img_trailrun
    };

    private final Context context;
    private final List<GoalItem> items;

    public WeekSportGoalAdapter(Context context, List<GoalItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public GoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_week_sport_goal, parent, false);
        return new GoalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoalViewHolder holder, int position) {
        // Final so the click listener below captures this exact item.
        final GoalItem item = items.get(position);
        int type = item.getSportType();
        // Codes outside 0..5, such as -1 or 6, set no image here.
        if (type >= 0 && type < SPORT_ICONS.length) {
            holder.icon.setImageResource(SPORT_ICONS[type]);
        }
        // INVISIBLE rather than GONE keeps the line's space, so items keep the same height when
        // the selection moves.
        holder.selectedLine.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The listener is replaced on every bind, so a reused holder posts the id of the item it
        // shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is not changed here; whoever handles the event decides which item is
                // selected.
                EventBus.getDefault().post(new GoalChoiceEvent(item.getGoalId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GoalViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View selectedLine;

        GoalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_weekGoalSport);
            selectedLine = itemView.findViewById(R.id.view_weekGoalSelected);
        }
    }
}
