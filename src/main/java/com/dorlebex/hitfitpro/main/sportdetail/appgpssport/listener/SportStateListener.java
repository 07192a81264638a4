/*
 * A single callback method that takes the step count as an int.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener;

/**
 * 计步回调：GpsSportServiceManager 报告计步器的累计步数
 */
public interface SportStateListener {
    void onStepChanged(int step);
}
