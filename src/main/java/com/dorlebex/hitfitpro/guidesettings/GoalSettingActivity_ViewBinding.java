/*
 * Wires the goal-setting screen's views into a GoalSettingActivity. The constructor looks up each
 * view by id under the given root and stores it in the activity's fields. For the back, step-goal,
 * sleep-interval and confirm views it also installs a click listener that forwards to the
 * activity's onViewClicked. unbind reverses all of this and can run only once per binding.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;

public class GoalSettingActivity_ViewBinding implements Unbinder {
  /**
   * target is held until unbind, which sets it to null to mark the binding as cleared.
   */
  private GoalSettingActivity target;

  /**
   * The four clickable views are kept here as plain View references so unbind can detach their
   * listeners after the activity's own fields are nulled.
   */
  private View ivBackView;

  private View rlyStepGoalView;

  private View rlaySleepIntervalView;

  private View rlyConfirmView;

  @UiThread
  public GoalSettingActivity_ViewBinding(GoalSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is absent from the layout, so a
    // layout lacking any of these views breaks binding instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener filters rapid repeat taps. All four clickable views route to the
    // same onViewClicked, which must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_stepGoal, "field 'rlyStepGoal' and method 'onViewClicked'");
    target.rlyStepGoal = Utils.castView(view, R.id.rly_stepGoal, "field 'rlyStepGoal'", RelativeLayout.class);
    rlyStepGoalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlay_SleepInterval, "field 'rlaySleepInterval' and method 'onViewClicked'");
    target.rlaySleepInterval = Utils.castView(view, R.id.rlay_SleepInterval, "field 'rlaySleepInterval'", RelativeLayout.class);
    rlaySleepIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_confirm, "field 'rlyConfirm' and method 'onViewClicked'");
    target.rlyConfirm = Utils.castView(view, R.id.rly_confirm, "field 'rlyConfirm'", RelativeLayout.class);
    rlyConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pickers and the title take no clicks, so they are only looked up and cast, with no View
    // reference kept.
    target.pickerStepTarget = Utils.findRequiredViewAsType(source, R.id.picker_stepTarget, "field 'pickerStepTarget'", NumberPicker.class);
    target.pickerSleepStart = Utils.findRequiredViewAsType(source, R.id.picker_sleepStart, "field 'pickerSleepStart'", NumberPicker.class);
    target.pickerSleepEnd = Utils.findRequiredViewAsType(source, R.id.picker_sleepEnd, "field 'pickerSleepEnd'", NumberPicker.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoalSettingActivity target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rlyStepGoal = null;
    target.rlaySleepInterval = null;
    target.rlyConfirm = null;
    target.pickerStepTarget = null;
    target.pickerSleepStart = null;
    target.pickerSleepEnd = null;
    target.tvTitle = null;

    // Detaching each listener means the views no longer call back into the activity after
    // unbinding.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlyStepGoalView.setOnClickListener(null);
    rlyStepGoalView = null;
    rlaySleepIntervalView.setOnClickListener(null);
    rlaySleepIntervalView = null;
    rlyConfirmView.setOnClickListener(null);
    rlyConfirmView = null;
  }
}
