/*
 * Fills each of the activity's six bound view fields by looking up its id in the given view and
 * checking its type, and sets them back to null on unbind.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.androidkun.xtablayout.XTabLayout;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class AppGpsGoalsSettingActivity_ViewBinding implements Unbinder {
  private AppGpsGoalsSettingActivity target;

  @UiThread
  public AppGpsGoalsSettingActivity_ViewBinding(AppGpsGoalsSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different class, so the layout
    // must contain all six ids with these view types.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", NormalTextView.class);
    target.tvSetup = Utils.findRequiredViewAsType(source, R.id.tv_setup, "field 'tvSetup'", NormalTextView.class);
    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tab_title, "field 'tabTitle'", XTabLayout.class);
    target.pagerGoal = Utils.findRequiredViewAsType(source, R.id.pager_goal, "field 'pagerGoal'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppGpsGoalsSettingActivity target = this.target;
    // A second unbind call fails here because the first one set target to null; clearing target
    // before the fields keeps this check meaningful.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvSetup = null;
    target.layoutTitle = null;
    target.tabTitle = null;
    target.pagerGoal = null;
  }
}
