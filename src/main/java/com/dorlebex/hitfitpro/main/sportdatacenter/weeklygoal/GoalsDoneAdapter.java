package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

import android.support.v7.widget.RecyclerView;

/**
 * 已完成设置的周目标列表的适配器类型：WeeklyGoalFreeSettingActivity 只持有一个从未赋值的字段。
 */
public abstract class GoalsDoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
