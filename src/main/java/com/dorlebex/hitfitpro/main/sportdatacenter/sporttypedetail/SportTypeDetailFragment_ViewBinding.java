/*
 * Connects SportTypeDetailFragment's annotated fields to views in the inflated layout and routes
 * taps on seven containers to its onViewClicked. The constructor looks up each view by id and
 * fails if the id is absent or the view has another type; the string passed with each lookup names
 * the field or method for that error. Each clickable view is kept in its own field so unbind can
 * later detach its listener. unbind clears the fragment's view fields and listeners and may run
 * only once.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.sporttypedetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class SportTypeDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
   */
  private SportTypeDetailFragment target;

  /**
   * Each of the seven click views holds a container that got a listener, so unbind can remove
   * exactly those listeners.
   */
  private View hikeClickView;

  private View bikingClickView;

  private View walkClickView;

  private View trailRunClickView;

  private View runIndoorClickView;

  private View swimClickView;

  private View runClickView;

  @UiThread
  public SportTypeDetailFragment_ViewBinding(SportTypeDetailFragment target, View source) {
    this.target = target;

    // Display-only cards use findRequiredViewAsType, which finds and type-checks in one step and
    // attaches no listener.
    target.LLWalking = Utils.findRequiredViewAsType(source, R.id.ll_walking, "field 'LLWalking'", LinearLayout.class);
    target.LLRunnig = Utils.findRequiredViewAsType(source, R.id.ll_running, "field 'LLRunnig'", LinearLayout.class);
    target.LLRunIndoor = Utils.findRequiredViewAsType(source, R.id.ll_run_indoor, "field 'LLRunIndoor'", LinearLayout.class);
    target.LLTrialRun = Utils.findRequiredViewAsType(source, R.id.ll_trial_run, "field 'LLTrialRun'", LinearLayout.class);
    View view;
    // For a view that is both a field and a tap target, lookup and type check are split, so the
    // untyped view can also take the listener; the message names both uses.
    view = Utils.findRequiredView(source, R.id.ll_hiking, "field 'LLHiking' and method 'onViewClicked'");
    target.LLHiking = Utils.castView(view, R.id.ll_hiking, "field 'LLHiking'", LinearLayout.class);
    hikeClickView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the re-enable
    // posted after the previous click has run, on any view using it. A double tap therefore
    // reaches onViewClicked once, and the fragment adds its own 600 ms throttle on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Each listener forwards the clicked view itself, so onViewClicked tells the containers
        // apart by view id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_biking, "field 'LLBiking' and method 'onViewClicked'");
    target.LLBiking = Utils.castView(view, R.id.ll_biking, "field 'LLBiking'", LinearLayout.class);
    bikingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The swimming card is display-only; its taps come through ly_swimming below.
    target.LLSwimming = Utils.findRequiredViewAsType(source, R.id.ll_swimming, "field 'LLSwimming'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ly_walking, "field 'lyWalking' and method 'onViewClicked'");
    target.lyWalking = Utils.castView(view, R.id.ly_walking, "field 'lyWalking'", LinearLayout.class);
    walkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_trailRun, "field 'lyTrailRun' and method 'onViewClicked'");
    target.lyTrailRun = Utils.castView(view, R.id.ly_trailRun, "field 'lyTrailRun'", LinearLayout.class);
    trailRunClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_runnIndoor, "field 'lyRunnIndoor' and method 'onViewClicked'");
    target.lyRunnIndoor = Utils.castView(view, R.id.ly_runnIndoor, "field 'lyRunnIndoor'", LinearLayout.class);
    runIndoorClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_swimming, "field 'lySwimming' and method 'onViewClicked'");
    target.lySwimming = Utils.castView(view, R.id.ly_swimming, "field 'lySwimming'", LinearLayout.class);
    swimClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_running, "field 'lyRunning' and method 'onViewClicked'");
    target.lyRunning = Utils.castView(view, R.id.ly_running, "field 'lyRunning'", LinearLayout.class);
    runClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The seven unit labels are display-only; updateUnits writes their text.
    target.trailDistanceUnit = Utils.findRequiredViewAsType(source, R.id.trail_distance_unit, "field 'trailDistanceUnit'", NormalTextView.class);
    target.runningDistanceUnit = Utils.findRequiredViewAsType(source, R.id.running_distance_unit, "field 'runningDistanceUnit'", NormalTextView.class);
    target.runIndoorDistanceUnit = Utils.findRequiredViewAsType(source, R.id.run_indoor_distance_unit, "field 'runIndoorDistanceUnit'", NormalTextView.class);
    target.bikingDistanceUnit = Utils.findRequiredViewAsType(source, R.id.biking_distance_unit, "field 'bikingDistanceUnit'", NormalTextView.class);
    target.bikingSpeedUnit = Utils.findRequiredViewAsType(source, R.id.biking_speed_unit, "field 'bikingSpeedUnit'", NormalTextView.class);
    target.walkDistanceUnit = Utils.findRequiredViewAsType(source, R.id.walk_distance_unit, "field 'walkDistanceUnit'", NormalTextView.class);
    target.hikeDistanceUnit = Utils.findRequiredViewAsType(source, R.id.hike_distance_unit, "field 'hikeDistanceUnit'", NormalTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SportTypeDetailFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to views of a layout that is no longer
    // in use.
    target.LLWalking = null;
    target.LLRunnig = null;
    target.LLRunIndoor = null;
    target.LLTrialRun = null;
    target.LLHiking = null;
    target.LLBiking = null;
    target.LLSwimming = null;
    target.lyWalking = null;
    target.lyTrailRun = null;
    target.lyRunnIndoor = null;
    target.lySwimming = null;
    target.lyRunning = null;
    target.trailDistanceUnit = null;
    target.runningDistanceUnit = null;
    target.runIndoorDistanceUnit = null;
    target.bikingDistanceUnit = null;
    target.bikingSpeedUnit = null;
    target.walkDistanceUnit = null;
    target.hikeDistanceUnit = null;

    // Listener removal uses the saved click views, because the fragment fields were cleared above;
    // each saved view is then nulled too.
    hikeClickView.setOnClickListener(null);
    hikeClickView = null;
    bikingClickView.setOnClickListener(null);
    bikingClickView = null;
    walkClickView.setOnClickListener(null);
    walkClickView = null;
    trailRunClickView.setOnClickListener(null);
    trailRunClickView = null;
    runIndoorClickView.setOnClickListener(null);
    runIndoorClickView = null;
    swimClickView.setOnClickListener(null);
    swimClickView = null;
    runClickView.setOnClickListener(null);
    runClickView = null;
  }
}
