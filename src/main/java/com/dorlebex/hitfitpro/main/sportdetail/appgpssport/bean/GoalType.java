/*
 * Lists three goal kinds (distance, time and calorie), each holding the int code 0, 1 or 2.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean;

public enum GoalType
{
    /**
     * 距离目标运动
     */
    DISTANCE( 0),

    /**
     * 时间目标运动
     */
    TIME( 1),

    /**
     * 卡路里目标运动
     */
    CALORIE( 2);

    private int value = 0;

    private GoalType(int value) {
        this.value = value;
    }
}
