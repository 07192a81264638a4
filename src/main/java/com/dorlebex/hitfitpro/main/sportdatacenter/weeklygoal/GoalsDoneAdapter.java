package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.common.model.DailyGoal;

import java.util.List;

/**
 * 已完成设置的周目标列表：每行一条文字 "运动名 目标值 单位"。
 */
public class GoalsDoneAdapter extends RecyclerView.Adapter<GoalsDoneAdapter.GoalTextHolder> {
    private final List<DailyGoal> goals;

    public GoalsDoneAdapter(List<DailyGoal> goals) {
        this.goals = goals;
    }

    @NonNull
    @Override
    public GoalTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoalTextHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull GoalTextHolder holder, int position) {
        DailyGoal goal = goals.get(position);
        holder.text.setText(WeeklyGoalDetailActivity.describeGoal(holder.text.getContext(), goal));
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }

    static class GoalTextHolder extends RecyclerView.ViewHolder {
        TextView text;

        GoalTextHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
