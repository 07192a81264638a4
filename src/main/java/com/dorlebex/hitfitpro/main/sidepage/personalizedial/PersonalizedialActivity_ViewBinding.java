/*
 * Binds the views of a PersonalizedialActivity layout to the activity's fields and sends clicks on
 * six of them to its single onViewClicked method. The constructor looks up each view by resource
 * id inside the source view and casts it to the field's type. For the back icon, the four choice
 * rows and the setup button, it also attaches a click listener and keeps the view in this object.
 * Later, unbind uses those kept views to detach the listeners. unbind may run only once, and it
 * leaves every bound field of the activity null.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.circlerecyclerview.CircleRecyclerView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class PersonalizedialActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is null after unbind, which is how a second unbind call is
   * detected.
   */
  private PersonalizedialActivity target;

  /**
   * The six view fields below hold the same objects as the activity's clickable fields, so their
   * listeners can still be removed after unbind has nulled the activity's fields.
   */
  private View viewIvBack;

  private View viewChoiceOne;

  private View viewChoiceTwo;

  private View viewChoiceThree;

  private View viewChoiceFour;

  private View viewBtnSetup;

  @UiThread
  public PersonalizedialActivity_ViewBinding(final PersonalizedialActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The debouncing listener ignores a repeat click that arrives before the first has been
    // handled. Every clickable view passes itself on, so onViewClicked can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without click handling are found and cast in one step, and no reference is kept here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", NormalTextView.class);
    target.tvSetup = Utils.findRequiredViewAsType(source, R.id.tv_setup, "field 'tvSetup'", NormalTextView.class);
    target.recylvDial = Utils.findRequiredViewAsType(source, R.id.recylv_dial, "field 'recylvDial'", CircleRecyclerView.class);
    target.rlayDial = Utils.findRequiredViewAsType(source, R.id.rlay_dial, "field 'rlayDial'", RelativeLayout.class);
    target.tvDialName = Utils.findRequiredViewAsType(source, R.id.tv_dialName, "field 'tvDialName'", NormalTextView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", NormalTextView.class);
    target.ivColorOneChoice = Utils.findRequiredViewAsType(source, R.id.iv_colorOneChoice, "field 'ivColorOneChoice'", ImageView.class);
    target.ivColorOne = Utils.findRequiredViewAsType(source, R.id.iv_colorOne, "field 'ivColorOne'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlay_choiceOne, "field 'rlayChoiceOne' and method 'onViewClicked'");
    target.rlayChoiceOne = Utils.castView(view, R.id.rlay_choiceOne, "field 'rlayChoiceOne'", RelativeLayout.class);
    viewChoiceOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivColorTwoChoice = Utils.findRequiredViewAsType(source, R.id.iv_colorTwoChoice, "field 'ivColorTwoChoice'", ImageView.class);
    target.ivColorTwo = Utils.findRequiredViewAsType(source, R.id.iv_colorTwo, "field 'ivColorTwo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlay_choiceTwo, "field 'rlayChoiceTwo' and method 'onViewClicked'");
    target.rlayChoiceTwo = Utils.castView(view, R.id.rlay_choiceTwo, "field 'rlayChoiceTwo'", RelativeLayout.class);
    viewChoiceTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivColorThreeChoice = Utils.findRequiredViewAsType(source, R.id.iv_colorThreeChoice, "field 'ivColorThreeChoice'", ImageView.class);
    target.ivColorThree = Utils.findRequiredViewAsType(source, R.id.iv_colorThree, "field 'ivColorThree'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlay_choiceThree, "field 'rlayChoiceThree' and method 'onViewClicked'");
    target.rlayChoiceThree = Utils.castView(view, R.id.rlay_choiceThree, "field 'rlayChoiceThree'", RelativeLayout.class);
    viewChoiceThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivColorFourChoice = Utils.findRequiredViewAsType(source, R.id.iv_colorFourChoice, "field 'ivColorFourChoice'", ImageView.class);
    target.ivColorFour = Utils.findRequiredViewAsType(source, R.id.iv_colorFour, "field 'ivColorFour'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlay_choiceFour, "field 'rlayChoiceFour' and method 'onViewClicked'");
    target.rlayChoiceFour = Utils.castView(view, R.id.rlay_choiceFour, "field 'rlayChoiceFour'", RelativeLayout.class);
    viewChoiceFour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup, "field 'btnSetup' and method 'onViewClicked'");
    target.btnSetup = Utils.castView(view, R.id.btn_setup, "field 'btnSetup'", NormalButton.class);
    viewBtnSetup = view;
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
    PersonalizedialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a repeated call hits the check above instead
    // of running the clearing twice.
    this.target = null;

    // Nulling these stops the activity from holding the layout's views after unbinding.
    target.ivBack = null;
    target.tvTitle = null;
    target.tvSetup = null;
    target.recylvDial = null;
    target.rlayDial = null;
    target.tvDialName = null;
    target.hintText = null;
    target.ivColorOneChoice = null;
    target.ivColorOne = null;
    target.rlayChoiceOne = null;
    target.ivColorTwoChoice = null;
    target.ivColorTwo = null;
    target.rlayChoiceTwo = null;
    target.ivColorThreeChoice = null;
    target.ivColorThree = null;
    target.rlayChoiceThree = null;
    target.ivColorFourChoice = null;
    target.ivColorFour = null;
    target.rlayChoiceFour = null;
    target.btnSetup = null;

    // Each anonymous listener captured target, so removing it breaks the path from the view back
    // to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewChoiceOne.setOnClickListener(null);
    viewChoiceOne = null;
    viewChoiceTwo.setOnClickListener(null);
    viewChoiceTwo = null;
    viewChoiceThree.setOnClickListener(null);
    viewChoiceThree = null;
    viewChoiceFour.setOnClickListener(null);
    viewChoiceFour = null;
    viewBtnSetup.setOnClickListener(null);
    viewBtnSetup = null;
  }
}
