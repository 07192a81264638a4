/*
 * Binds PersonalizedDialShowActivity's view fields to the views with matching ids in the given
 * layout and links four of them, the back icon, the setup text and the two tab rows, to the
 * activity's onViewClicked. The four clickable views are also kept here so that unbind can remove
 * their listeners after clearing every field it set on the activity.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

public class PersonalizedDialShowActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind, so a second unbind call fails.
     */
    private PersonalizedDialShowActivity target;

    /**
     * Held only so unbind can detach the click listeners set on these views.
     */
    private View ivBackView;
    private View tvSetupView;
    private View rlayHotView;
    private View rlayMyView;

    /**
     * Must run after the layout is set, because each lookup searches source for a required id.
     */
    @UiThread
    public PersonalizedDialShowActivity_ViewBinding(final PersonalizedDialShowActivity target, View source) {
        this.target = target;

        View view;
        // Utils.findRequiredView throws with the given description if the id is missing from
        // source, and castView throws if the view has a different type.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debouncing listener drops a repeated tap that arrives before the previous one has
        // been handled, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", NormalTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_setup, "field 'tvSetup' and method 'onViewClicked'");
        target.tvSetup = Utils.castView(view, R.id.tv_setup, "field 'tvSetup'", NormalTextView.class);
        tvSetupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
        target.tvHotWatchFace = Utils.findRequiredViewAsType(source, R.id.tv_hot_watch_face, "field 'tvHotWatchFace'", NormalTextView.class);
        // Only a plain View is needed for the underline indicator, so no cast is done.
        target.viewChoiceHotWatchFace = Utils.findRequiredView(source, R.id.view_choice_hot_watch_face, "field 'viewChoiceHotWatchFace'");
        view = Utils.findRequiredView(source, R.id.rlay_hot_watch_face, "field 'rlayHotWatchFace' and method 'onViewClicked'");
        target.rlayHotWatchFace = Utils.castView(view, R.id.rlay_hot_watch_face, "field 'rlayHotWatchFace'", RelativeLayout.class);
        rlayHotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvMyWatchFace = Utils.findRequiredViewAsType(source, R.id.tv_my_watch_face, "field 'tvMyWatchFace'", NormalTextView.class);
        target.viewChoiceMy = Utils.findRequiredView(source, R.id.view_choiceMy, "field 'viewChoiceMy'");
        view = Utils.findRequiredView(source, R.id.rlay_my_watch_face, "field 'rlayMyWatchFace' and method 'onViewClicked'");
        target.rlayMyWatchFace = Utils.castView(view, R.id.rlay_my_watch_face, "field 'rlayMyWatchFace'", RelativeLayout.class);
        rlayMyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlayTypeChoice = Utils.findRequiredViewAsType(source, R.id.rlay_typeChoice, "field 'rlayTypeChoice'", LinearLayout.class);
        target.showDialHotList = Utils.findRequiredViewAsType(source, R.id.show_dial_hot_list, "field 'showDialHotList'", RecyclerView.class);
        target.showDialMyList = Utils.findRequiredViewAsType(source, R.id.show_dial_my_list, "field 'showDialMyList'", GridView.class);
    }

    /**
     * Clears every field the constructor set on the activity and then removes the four click
     * listeners so the views no longer refer back to it.
     */
    @Override
    @CallSuper
    public void unbind() {
        PersonalizedDialShowActivity target = this.target;
        // Guards against a second unbind, since target has already been set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.tvSetup = null;
        target.layoutTitle = null;
        target.tvHotWatchFace = null;
        target.viewChoiceHotWatchFace = null;
        target.rlayHotWatchFace = null;
        target.tvMyWatchFace = null;
        target.viewChoiceMy = null;
        target.rlayMyWatchFace = null;
        target.rlayTypeChoice = null;
        target.showDialHotList = null;
        target.showDialMyList = null;

        // Setting the listener to null drops the reference the anonymous listener holds to the
        // activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvSetupView.setOnClickListener(null);
        tvSetupView = null;
        rlayHotView.setOnClickListener(null);
        rlayHotView = null;
        rlayMyView.setOnClickListener(null);
        rlayMyView = null;
    }
}
