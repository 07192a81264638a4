/*
 * Recycler adapter for the hot watch-face list. Each group becomes one row with its name, a strip
 * of banner tiles and a strip of dial tiles built in code. onBindViewHolder clears both strips and
 * rebuilds them from the group's kinds. Banner taps go to itemClick with the kind index and group
 * index, and dial taps go to kindWatchClick with the dial itself. Tiles are square, one third of
 * the screen width passed to the constructor, and their pictures load through Glide.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialGroup;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialItem;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;

import java.util.HashMap;
import java.util.List;

/**
 * The hot list: one row per DialGroup with its name, its kinds as banners (a tap opens the kind:
 * itemClick(kind index, group index)) and the dials of its kinds (a tap pushes that dial:
 * kindWatchClick). Three tiles fit the screen width.
 */
public class HotWatchFaceAdapter extends RecyclerView.Adapter<HotWatchFaceAdapter.GroupHolder> {

    /**
     * Callbacks to the host screen. parentIndex is the kind's index within its group, and
     * childIndex is the group's position in the list.
     */
    public interface HotWatchFaceListener {
        void itemClick(int parentIndex, int childIndex);

        void kindWatchClick(DialEntity entity);
    }

    private List<DialGroup> groups;
    private Context context;
    private HotWatchFaceListener listener;
    /**
     * Side length of each square tile in pixels.
     */
    private int tileSize;

    /**
     * dialConfig is the dial configuration handed over by the gallery; the rows do not read it.
     */
    public HotWatchFaceAdapter(List<DialGroup> groups, Context context, HotWatchFaceListener listener, HashMap dialConfig, int screenWidth) {
        this.groups = groups;
        this.context = context;
        this.listener = listener;
        // Integer division: a 1080-pixel width gives 360-pixel tiles, and 1000 gives 333, dropping
        // the remainder.
        this.tileSize = screenWidth / 3;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_watch_face, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        final int groupIndex = position;
        DialGroup group = groups.get(position);
        holder.name.setText(group.getName());
        // A recycled holder still has the previous group's tiles. Clearing first stops tiles from
        // piling up across binds.
        holder.banners.removeAllViews();
        holder.dials.removeAllViews();
        List<DialItem> items = group.getBannerEntityList();
        for (int i = 0; i < items.size(); i++) {
            // Copies taken for each banner so its click listener, run later, reports that banner's
            // index and not a later one.
            final int itemIndex = i;
            DialItem item = items.get(i);
            holder.banners.addView(tile(item.getPic_url(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kind index comes first and group index second: the second banner of the
                    // third row reports (1, 2).
                    listener.itemClick(itemIndex, groupIndex);
                }
            }));
            // The dials of every kind in the group go into the same strip, one kind after another,
            // with nothing marking where a kind ends.
            for (final DialEntity entity : item.getWatchList()) {
                holder.dials.addView(tile(entity.getPic_url(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.kindWatchClick(entity);
                    }
                }));
            }
        }
    }

    private View tile(String picUrl, View.OnClickListener click) {
        ImageView image = new ImageView(context);
        // LinearLayout params because both strips are LinearLayouts; the tile is tileSize by
        // tileSize.
        image.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding is 8 raw pixels, not dp, so it looks smaller on denser screens.
        image.setPadding(8, 8, 8, 8);
        // The placeholder shape shows until Glide has loaded the picture.
        Glide.with(context).load(picUrl).placeholder(R.drawable.shape_dial_face).into(image);
        image.setOnClickListener(click);
        return image;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout banners;
        LinearLayout dials;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_groupName);
            banners = itemView.findViewById(R.id.llay_banners);
            dials = itemView.findViewById(R.id.llay_dials);
        }
    }
}
