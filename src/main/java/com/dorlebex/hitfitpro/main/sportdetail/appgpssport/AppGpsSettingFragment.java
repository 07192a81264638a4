/*
 * Lets the user pick one goal of the type given at construction (0 distance, 1 time, 2 calories)
 * from a NumberPickerView and start a GPS sport with it. onCreateView restores both types from the
 * arguments before setupPicker runs. setupPicker builds that type's list of labels, shows the
 * first entry as the current goal and keeps goalValue in step with the picker. The confirm button
 * wraps sportType, goalType and goalValue in a SportGoal, opens StartAppGpsSportActivity with it
 * and closes the host activity.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportGoal;

import java.util.ArrayList;
import java.util.List;

/**
 * APP跑步目标设置子界面
 */
public class AppGpsSettingFragment extends Fragment {
	//目标类型（0：距离，1：时间，2：卡路里）
	private int goalType = 0;
	//运动类型
	private int sportType = 0;
	//当前选中的Goal
	float goalValue;


	@BindView(R.id.tv_goalTip)
	TextView tvGoalTip;
	@BindView(R.id.picker_goal)
	NumberPickerView pickerGoal;
	@BindView(R.id.rlay_currentGoal)
	RelativeLayout rlayCurrentGoal;
	@BindView(R.id.iv_steps_target_confirm)
	ImageView ivStepsTargetConfirm;
	@BindView(R.id.tv_currentGoal)
	TextView tvCurrentGoal;

	Unbinder unbinder;

	public AppGpsSettingFragment() {
	}

	/**
	 * The values also go into the arguments, which the system keeps when it recreates this
	 * fragment through the empty constructor; onCreateView reads them back.
	 */
	@SuppressLint("ValidFragment")
	public AppGpsSettingFragment(int goalType,int sportType) {
		this.goalType = goalType;
		this.sportType = sportType;
		Bundle args = new Bundle();
		args.putInt("goalType", goalType);
		args.putInt("sportType", sportType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_gps_setting, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Read back before setupPicker, which branches on goalType.
		if (getArguments() != null) {
			goalType = getArguments().getInt("goalType");
			sportType = getArguments().getInt("sportType");
		}

		setupPicker();

		return view;
	}

	/**
	 * 参数NumberPickerView
	 */
	private void setupPicker() {
		List<String> pickerStringList = new ArrayList<>();

		//距离(kil米)
		if (goalType == 0) {
			tvGoalTip.setText("Set running distance (Km)" );
			// 197 entries give 1.0 to 50.0 in quarter steps: index 196 maps to 1 + 0.25 × 196 =
			// 50.0.
			for (int i = 0; i < 197; i++) {
				//最小值：1  最大值 50  步长：0.25
				pickerStringList.add("" + (1 + (0.25 * i)));
			}
			pickerGoal.setValue(0);
		}else if (goalType == 1) { //时间

			for (int i = 0; i < 60; i++) {
				// Each entry formats (i + 1) × 600, so index 0 is 600 and index 59 is 36000, in
				// equal steps of 600.
				pickerStringList.add(DateUtils.formatDuration((i+1) * (10 * 60)));
			}
			tvGoalTip.setText("Set running time" );
			pickerGoal.setValue(0);

		} else if (goalType == 2) { //卡路里

			for (int i = 0; i < 10; i++) {
				// Ten entries, running from 50 to 500 in steps of 50.
				pickerStringList.add(""+(i+1) * 50);
			}
			tvGoalTip.setText("Set the calories burned (Kcal)" );
			pickerGoal.setValue(0);

		}

		//设置picker字符串数据。
		String[] pickDisplay = pickerStringList.toArray(new String[pickerStringList.size()]);
		pickerGoal.setDisplayedValues(pickDisplay);
		pickerGoal.setMinValue(0);
		// The maximum index is one less than the number of labels, so each picker index maps to
		// exactly one label.
		pickerGoal.setMaxValue(pickDisplay.length - 1);

		pickerGoal.setSelectedTextColor(getResources().getColor(R.color.mainWhite));
		pickerGoal.setNormalTextColor(getResources().getColor(R.color.mainGray));

		//设置当前目标数据
		if (goalType == 0) {
			// These defaults match the label at index 0, so the shown goal agrees with the picker
			// before any scroll.
			tvCurrentGoal.setText("1.0");
			goalValue = 1.0f;
		} else if(goalType == 1){
			tvCurrentGoal.setText(DateUtils.formatDuration(10 * 60));
			goalValue = 10 * 60;
		}else {
			tvCurrentGoal.setText("50");
			goalValue = 50;
		}


		pickerGoal.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
			@Override
			public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {

				// Recomputes the goal from the index with the same formulas that built the labels;
				// for example, index 3 gives 1 + 0.75 = 1.75 for distance, 2400 for time and 200
				// for calories.
				if (goalType == 0) {
					tvCurrentGoal.setText("" + (1 + (newVal * 0.25f)));
					goalValue = 1 + (newVal * 0.25f);
				} else if (goalType == 1) {
					tvCurrentGoal.setText(DateUtils.formatDuration((newVal + 1) * (10 * 60)));
					goalValue = (newVal + 1) * (10 * 60);
				}else {
					tvCurrentGoal.setText("" + (newVal+1) * 50);
					goalValue = (newVal+1) * 50;
				}
			}
		});

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the views bound in onCreateView.
		unbinder.unbind();
	}

	@OnClick(R.id.iv_steps_target_confirm)
	public void onViewClicked() {
		// goalValue holds the value the picker last reported, or the index-0 default if it was
		// never moved.
		SportGoal sportGoal = new SportGoal(sportType,false,goalType,goalValue);
		Intent intent = new Intent(getActivity(),StartAppGpsSportActivity.class);
		intent.putExtra("data",sportGoal);
		startActivity(intent);

		// getActivity returns null once the fragment is detached; finishing the host closes the
		// goal screen after the sport screen has been started.
		if (getActivity() != null) {
			getActivity().finish();
		}

	}
}
