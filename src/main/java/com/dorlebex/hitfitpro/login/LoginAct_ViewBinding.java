/*
 * Connects the views of a login screen layout to fields of a LoginAct and routes their clicks to
 * it, then undoes all of that on request. The constructor looks up fifteen views by resource id
 * inside the given root view and stores each on the target. Twelve of those views also get a click
 * listener that forwards to the target's single onViewClicked method, and each of these views is
 * kept here so unbind() can remove its listener. The constructor must run once per instance before
 * unbind(), and unbind() may run only once.
 */
package com.dorlebex.hitfitpro.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class LoginAct_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); its being null is how unbind() detects a
   * second call.
   */
  private LoginAct target;

  /**
   * Each of these twelve fields holds a clickable view, typed only as View, so unbind() can detach
   * its listener after the target's own field has been set to null.
   */
  private View viewLoginSkip;

  private View viewLoginHitFit;

  private View viewRegister;

  private View viewForgotPassword;

  private View viewLoginFacebook;

  private View viewIvFacebook;

  private View viewGoogleLogin;

  private View viewIvGoogle;

  private View viewGooglePlus;

  private View viewLoginTwitter;

  private View viewInstagram;

  private View viewIns;

  @UiThread
  public LoginAct_ViewBinding(final LoginAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are used in two steps here because this view is needed both as
    // a typed target field and as a plain View for the listener.
    view = Utils.findRequiredView(source, R.id.tv_login_skip, "field 'tvLoginSkip' and method 'onViewClicked'");
    target.tvLoginSkip = Utils.castView(view, R.id.tv_login_skip, "field 'tvLoginSkip'", NormalTextView.class);
    viewLoginSkip = view;
    // Every one of the twelve listeners calls the same target.onViewClicked(v), so that method has
    // to tell the sources apart, for example by v.getId(). DebouncingOnClickListener drops rapid
    // repeated taps so a double tap does not start the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The two text inputs get no listener, so findRequiredViewAsType can look up and check the
    // type in one call, and no View field is kept for them.
    target.etLoginEmail = Utils.findRequiredViewAsType(source, R.id.et_login_email, "field 'etLoginEmail'", EditText.class);
    target.etLoginPassword = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'etLoginPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login_hitfit, "field 'btnLoginHitFit' and method 'onViewClicked'");
    target.btnLoginHitFit = Utils.castView(view, R.id.btn_login_hitfit, "field 'btnLoginHitFit'", Button.class);
    viewLoginHitFit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_register, "field 'tvRegister' and method 'onViewClicked'");
    target.tvRegister = Utils.castView(view, R.id.tv_login_register, "field 'tvRegister'", TextView.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_forgot_password, "field 'tvForgotPassword' and method 'onViewClicked'");
    target.tvForgotPassword = Utils.castView(view, R.id.tv_login_forgot_password, "field 'tvForgotPassword'", TextView.class);
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_login_facebook, "field 'rlyLoginFacebook' and method 'onViewClicked'");
    target.rlyLoginFacebook = Utils.castView(view, R.id.rly_login_facebook, "field 'rlyLoginFacebook'", RelativeLayout.class);
    viewLoginFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The LoginButton is only bound and gets no click listener here, so its clicks are not routed
    // to onViewClicked; any handling of it has to be set up by the target.
    target.btnFacebook = Utils.findRequiredViewAsType(source, R.id.btn_login_facebook, "field 'btnFacebook'", LoginButton.class);
    view = Utils.findRequiredView(source, R.id.btn_iv_facebook, "field 'btnIvFacebook' and method 'onViewClicked'");
    target.btnIvFacebook = Utils.castView(view, R.id.btn_iv_facebook, "field 'btnIvFacebook'", ImageView.class);
    viewIvFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_googleLogin, "field 'ivGoogleLogin' and method 'onViewClicked'");
    target.ivGoogleLogin = Utils.castView(view, R.id.iv_googleLogin, "field 'ivGoogleLogin'", ImageView.class);
    viewGoogleLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_iv_google, "field 'btnIvGoogle' and method 'onViewClicked'");
    target.btnIvGoogle = Utils.castView(view, R.id.btn_iv_google, "field 'btnIvGoogle'", ImageView.class);
    viewIvGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_google_plus, "field 'btnGooglePlus' and method 'onViewClicked'");
    target.btnGooglePlus = Utils.castView(view, R.id.btn_login_google_plus, "field 'btnGooglePlus'", SignInButton.class);
    viewGooglePlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_login_twitter, "field 'rlyLoginTwitter' and method 'onViewClicked'");
    target.rlyLoginTwitter = Utils.castView(view, R.id.rly_login_twitter, "field 'rlyLoginTwitter'", RelativeLayout.class);
    viewLoginTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_instagram, "field 'ivInstagram' and method 'onViewClicked'");
    target.ivInstagram = Utils.castView(view, R.id.iv_instagram, "field 'ivInstagram'", ImageView.class);
    viewInstagram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Last binding; adding a new clickable view means adding a View field, the lookup and listener
    // here, and matching cleanup lines in unbind().
    view = Utils.findRequiredView(source, R.id.btn_login_instagram, "field 'btnIns' and method 'onViewClicked'");
    target.btnIns = Utils.castView(view, R.id.btn_login_instagram, "field 'btnIns'", Button.class);
    viewIns = view;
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
    LoginAct target = this.target;
    // A second call throws instead of failing later on the null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views so the instance no longer holds the screen once
    // unbinding begins.
    this.target = null;

    // All fifteen target fields go back to null so the screen no longer holds its views after
    // unbinding, and any later use of them shows up as a NullPointerException.
    target.tvLoginSkip = null;
    target.etLoginEmail = null;
    target.etLoginPassword = null;
    target.btnLoginHitFit = null;
    target.tvRegister = null;
    target.tvForgotPassword = null;
    target.rlyLoginFacebook = null;
    target.btnFacebook = null;
    target.btnIvFacebook = null;
    target.ivGoogleLogin = null;
    target.btnIvGoogle = null;
    target.btnGooglePlus = null;
    target.rlyLoginTwitter = null;
    target.ivInstagram = null;
    target.btnIns = null;

    // Removing each listener breaks its link back to the target, because the anonymous listener
    // holds target; the View field is then cleared as well.
    viewLoginSkip.setOnClickListener(null);
    viewLoginSkip = null;
    viewLoginHitFit.setOnClickListener(null);
    viewLoginHitFit = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewLoginFacebook.setOnClickListener(null);
    viewLoginFacebook = null;
    viewIvFacebook.setOnClickListener(null);
    viewIvFacebook = null;
    viewGoogleLogin.setOnClickListener(null);
    viewGoogleLogin = null;
    viewIvGoogle.setOnClickListener(null);
    viewIvGoogle = null;
    viewGooglePlus.setOnClickListener(null);
    viewGooglePlus = null;
    viewLoginTwitter.setOnClickListener(null);
    viewLoginTwitter = null;
    viewInstagram.setOnClickListener(null);
    viewInstagram = null;
    viewIns.setOnClickListener(null);
    viewIns = null;
  }
}
