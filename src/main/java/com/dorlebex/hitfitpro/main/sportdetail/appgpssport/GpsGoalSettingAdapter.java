/*
 * Adds nothing to SportTimeLinePagerAdapter; it passes the titles and fragments, paired by index,
 * straight to the superclass constructor.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.adapter.SportTimeLinePagerAdapter;

import java.util.ArrayList;

/**
 * 目标设置页的 ViewPager 适配器：标题与 Fragment 按下标一一对应
 */
public class GpsGoalSettingAdapter extends SportTimeLinePagerAdapter {

    public GpsGoalSettingAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm, titles, fragments);
    }
}
