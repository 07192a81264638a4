/*
 * Shows each dial's preview picture in a grid cell and reports taps to a DeviceBindingCallback;
 * the list is read in place, and subclasses swap only the cell layout and the image crop through
 * two hooks.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingCallback;

import java.util.List;

/**
 * Grid of round dial previews (M1 bands). A tap reports the dial's index as both position and
 * viewId of onGridCallBack.
 */
public class DialGridAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    protected List<DialEntity> dials;
    protected Context context;
    /**
     * May be null; taps are then ignored.
     */
    protected DeviceBindingCallback callback;

    public DialGridAdapter(List<DialEntity> dials, Context context, DeviceBindingCallback callback) {
        this.dials = dials;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return dials.size();
    }

    @Override
    public Object getItem(int position) {
        return dials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index doubles as the id, so ids shift when the list changes.
        return position;
    }

    /**
     * The layout must contain an ImageView with id iv_dial, which getView fills.
     */
    protected int itemLayout() {
        return R.layout.item_dial_grid;
    }

    protected RequestOptions imageOptions() {
        return RequestOptions.circleCropTransform();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one and inflates a new one otherwise.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout(), parent, false);
        ImageView image = view.findViewById(R.id.iv_dial);
        // The placeholder drawable shows until Glide has loaded the picture and gets the same crop
        // as the picture.
        Glide.with(context).load(dials.get(position).getPic_url()).apply(imageOptions().placeholder(R.drawable.shape_dial_face)).into(image);
        // The listener is set again on every bind, so a reused cell reports its current position
        // and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGridCallBack(position, position, true);
                }
            }
        });
        return view;
    }
}
