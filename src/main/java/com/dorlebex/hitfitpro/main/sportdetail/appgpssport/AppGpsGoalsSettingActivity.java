/*
 * Shows a titled screen with three tabs (distance, time and calories), each backed by an
 * AppGpsSettingFragment for the sport type passed in the intent. onCreate binds the views, then
 * fills the title from the sport type, then builds the pager. The tab strip takes its labels from
 * the adapter's title list, so tabs and pages line up by index.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import java.util.ArrayList;

/**
 * APP 跑步目标设置主页
 */
public class AppGpsGoalsSettingActivity extends AppCompatActivity {

	//viewpager 适配器
	GpsGoalSettingAdapter pagerAdapter;

	//三个目标的界面
	AppGpsSettingFragment distanceFragment;
	AppGpsSettingFragment timeFragment;
	AppGpsSettingFragment kcalFragment;

	//运动类型
	int sportType;

	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_title)
	NormalTextView tvTitle;
	@BindView(R.id.tv_setup)
	NormalTextView tvSetup;
	@BindView(R.id.layout_title)
	RelativeLayout layoutTitle;
	@BindView(R.id.tab_title)
	XTabLayout tabTitle;
	@BindView(R.id.pager_goal)
	ViewPager pagerGoal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_gps_goals_setting);
		ButterKnife.bind(this);
		setupTitle();
		// Must run after setupTitle, which reads sportType from the intent extra (0 when absent);
		// every fragment built here is given that value.
		setupPager();

	}

	/**
	 * 设置标题栏
	 */
	private void setupTitle() {
		//获取SportType
		sportType = getIntent().getIntExtra(Constants.sportType,0);
		//设置标题文本
		tvTitle.setText(StringUtils.getSportName(this,sportType));
		tvSetup.setVisibility(View.GONE);
	}

	/**
	 * setup view pager adapter
	 */
	private void setupPager() {

		//标题列表
		ArrayList<String> titlesList = new ArrayList<>();
		titlesList.add("Distance");
		titlesList.add("Time");
		titlesList.add("Kcal");

		//实例化目标Fragment（0：距离，1：时间，2：卡路里）
		distanceFragment = new AppGpsSettingFragment(0,sportType);
		kcalFragment = new AppGpsSettingFragment(2,sportType);
		timeFragment = new AppGpsSettingFragment(1,sportType);
		//Fragment集合
		ArrayList<Fragment> fragments = new ArrayList<>();
		// Fragments are added in the same order as titlesList, so indices 0, 1 and 2 pair with
		// Distance, Time and Kcal; the order they were constructed in above does not affect this.
		fragments.add(distanceFragment);
		fragments.add(timeFragment);
		fragments.add(kcalFragment);
		pagerAdapter = new GpsGoalSettingAdapter(getSupportFragmentManager(),titlesList,fragments);
		pagerGoal.setAdapter(pagerAdapter);
		// Called after setAdapter so the tabs are built from the adapter's three titles and follow
		// page swipes.
		tabTitle.setupWithViewPager(pagerGoal);
	}
}
