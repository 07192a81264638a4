/*
 * Binds BindiningDeviceActivity to its layout: it finds each @BindView view in the source view,
 * casts it to the field's type and assigns it to the activity. The three clickable views (skip,
 * back arrow and refresh text) get debounced listeners that all call onViewClicked, which tells
 * them apart by view id. unbind clears the fields and listeners and may run only once.
 */
package com.dorlebex.hitfitpro.bindingdevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cunoraz.gifview.library.GifView;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.liaoinstan.springview.widget.SpringView;

public class BindiningDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which marks the binding as cleared.
   */
  private BindiningDeviceActivity target;

  private View tvSkipView;

  private View ivBackView;

  private View btnRefeshDeviceView;

  @UiThread
  public BindiningDeviceActivity_ViewBinding(final BindiningDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, with the message naming the
    // field and the method that need it.
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tvSkip' and method 'onViewClicked'");
    target.tvSkip = Utils.castView(view, R.id.tv_skip, "field 'tvSkip'", NormalTextView.class);
    tvSkipView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // dispatched, so a rapid double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_deviceIcon, "field 'ivDeviceIcon'", ImageView.class);
    target.rlvDeviceList = Utils.findRequiredViewAsType(source, R.id.rlv_deviceList, "field 'rlvDeviceList'", XRecyclerView.class);
    target.springviewLoading = Utils.findRequiredViewAsType(source, R.id.springview_loading, "field 'springviewLoading'", SpringView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.gvLoadingF = Utils.findRequiredViewAsType(source, R.id.gv_loadingF, "field 'gvLoadingF'", GifView.class);
    view = Utils.findRequiredView(source, R.id.btn_refeshDevice, "field 'btnRefeshDevice' and method 'onViewClicked'");
    target.btnRefeshDevice = Utils.castView(view, R.id.btn_refeshDevice, "field 'btnRefeshDevice'", NormalTextView.class);
    btnRefeshDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindiningDeviceActivity target = this.target;
    // A second unbind call fails here instead of reaching views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSkip = null;
    target.ivDeviceIcon = null;
    target.rlvDeviceList = null;
    target.springviewLoading = null;
    target.ivBack = null;
    target.gvLoadingF = null;
    target.btnRefeshDevice = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    tvSkipView.setOnClickListener(null);
    tvSkipView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnRefeshDeviceView.setOnClickListener(null);
    btnRefeshDeviceView = null;
  }
}
