/*
 * Binds FirstUseActivity's annotated fields to the views found under the given root view. It also
 * routes btn_confirm clicks to the activity's onViewClicked through a debouncing listener. The
 * button view is kept in a field so that unbind can remove its listener as well as clear every
 * bound field on the activity.
 */
package com.dorlebex.hitfitpro.guidesettings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class FirstUseActivity_ViewBinding implements Unbinder {
  private FirstUseActivity target;

  private View viewBtnConfirm;

  @UiThread
  public FirstUseActivity_ViewBinding(final FirstUseActivity target, View source) {
    this.target = target;

    View view;
    target.tvIntroPrivacyBtnConfirm = Utils.findRequiredViewAsType(source, R.id.tv_intro_privacy_btn_confirm, "field 'tvIntroPrivacyBtnConfirm'", NormalTextView.class);
    target.tvIntroPrivacyStatementTitle = Utils.findRequiredViewAsType(source, R.id.tv_intro_privacy_statement_title, "field 'tvIntroPrivacyStatementTitle'", NormalTextView.class);
    target.flyFirstUse = Utils.findRequiredViewAsType(source, R.id.fly_firstUse, "field 'flyFirstUse'", FrameLayout.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", LinearLayout.class);
    // A single lookup serves both the btnConfirm field and the click handler.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", NormalTextView.class);
    viewBtnConfirm = view;
    // The debouncing listener drops a rapid repeat click, so a quick double tap does not call
    // onViewClicked twice.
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
    FirstUseActivity target = this.target;
    // Unbinding is allowed only once; a second call throws because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIntroPrivacyBtnConfirm = null;
    target.tvIntroPrivacyStatementTitle = null;
    target.flyFirstUse = null;
    target.line = null;
    target.text = null;
    target.btnConfirm = null;

    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
