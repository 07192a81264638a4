/*
 * A single callback method that receives each update as an android.location.Location.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener;

import android.location.Location;

/**
 * 定位回调：LocationSensor 每收到一个有效定位点就通知一次
 */
public interface SportEventListener {
    void onLocationUpdate(Location location);
}
