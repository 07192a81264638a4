/*
 * A single callback that receives the newly chosen sport type as an int code.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

/**
 * 周目标设置页切换运动类型时的回调
 */
public interface SportTypeListener {
    void onSportTypeChanged(int sportType);
}
