/*
 * Keeps the grid behaviour of DialGridAdapter and changes only the cell layout and the crop.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingCallback;

import java.util.List;

/**
 * Grid of rectangular dial previews (026P bands).
 */
public class DialGridRectAdapter extends DialGridAdapter {

    public DialGridRectAdapter(List<DialEntity> dials, Context context, DeviceBindingCallback callback) {
        super(dials, context, callback);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_dial_grid_rect;
    }

    @Override
    protected RequestOptions imageOptions() {
        // Fills the whole cell, cutting off the edges, in place of the round crop.
        return RequestOptions.centerCropTransform();
    }
}
