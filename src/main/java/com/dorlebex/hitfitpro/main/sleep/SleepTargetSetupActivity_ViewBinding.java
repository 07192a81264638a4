/*
 * Connects the activity to its layout. The constructor looks up both pickers and stores them in
 * the activity's fields, then puts a click listener on the back, interval and confirm views that
 * forwards each click to onViewClicked. unbind reverses this by clearing the fields and detaching
 * the listeners, and it throws if it is called a second time.
 */
package com.dorlebex.hitfitpro.main.sleep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;

public class SleepTargetSetupActivity_ViewBinding implements Unbinder {
  private SleepTargetSetupActivity target;

  private View backView;

  private View sleepIntervalView;

  private View confirmView;

  @UiThread
  public SleepTargetSetupActivity_ViewBinding(final SleepTargetSetupActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is missing or the view is not a NumberPicker, and the quoted
    // description appears in the error.
    target.pickerSleepStart = Utils.findRequiredViewAsType(source, R.id.picker_sleepStart, "field 'pickerSleepStart'", NumberPicker.class);
    target.pickerSleepEnd = Utils.findRequiredViewAsType(source, R.id.picker_sleepEnd, "field 'pickerSleepEnd'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap
    // reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlay_SleepInterval, "method 'onViewClicked'");
    sleepIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SleepTargetSetupActivity target = this.target;
    // A null target marks the bindings as already cleared, which is how a repeated unbind is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerSleepStart = null;
    target.pickerSleepEnd = null;

    // The views are kept only so their listeners can be detached here; after that, the listeners
    // no longer hold a reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
    sleepIntervalView.setOnClickListener(null);
    sleepIntervalView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
