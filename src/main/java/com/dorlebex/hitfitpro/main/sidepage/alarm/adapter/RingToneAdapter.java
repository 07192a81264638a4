/*
 * Binds a list of RingtoneItem objects to RecyclerView rows. Each row shows the ring title and a
 * state mark that is visible only when ringState equals "1". The adapter keeps the caller's list
 * as it is, so the owner changes the items and must notify the adapter itself. A tap on a row goes
 * to the optional OnItemClickListener with the row's current position.
 */
package com.dorlebex.hitfitpro.main.sidepage.alarm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.main.sidepage.alarm.model.RingtoneItem;

import java.util.List;

/**
 * Ringtone rows: the title and a mark that is shown on the selected row.
 */
public class RingToneAdapter extends RecyclerView.Adapter<RingToneAdapter.RingViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Not copied here: the list passed to the constructor is read directly on every bind and
     * count.
     */
    private List<RingtoneItem> items;
    private OnItemClickListener listener;

    public RingToneAdapter(List<RingtoneItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new RingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RingViewHolder holder, int position) {
        RingtoneItem item = items.get(position);
        holder.title.setText(item.getRingTitle());
        // Any state other than "1", including null, hides the mark. INVISIBLE keeps the mark's
        // space, so titles line up whether a row is selected or not.
        holder.state.setVisibility("1".equals(item.getRingState()) ? View.VISIBLE : View.INVISIBLE);
        // A fresh click listener is set on each bind, so a recycled view never keeps the handler
        // of the row it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, not when the row was bound, so
                    // a row that moved reports its current index. During layout changes it can be
                    // NO_POSITION.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View state;

        RingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_ringTitle);
            state = itemView.findViewById(R.id.view_ringState);
        }
    }
}
