/*
 * Binds SportRecord rows into the adapter_gps_data layout for a ListView, reusing convertView with
 * a ButterKnife holder kept in its tag. context and records are package-visible fields that
 * callers assign, and getCount reads records directly, so both must be set before the ListView
 * queries the adapter. Each row gets a share image or a fixed placeholder, a sport label, the end
 * time and a device icon. It then gets a value and unit chosen by sport type.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;

import java.io.File;
import java.util.List;

public class GpsSportDataAdapter extends BaseAdapter {

    Context context;

    List<SportRecord> records;

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an item's id changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created and stored as the tag only when a view is freshly inflated; recycled
        // views get theirs back from getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gps_data, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SportRecord sport = records.get(position);


        File shareImageFile = SportShareImage.getImageFile(context, sport.getId(), 2);
        // No segment data is consulted here: without a share image the row always shows
        // nogps_img_1, and Glide keeps its default caching.
        if (shareImageFile.exists()) {
            com.bumptech.glide.Glide.with(context).load(shareImageFile.getAbsolutePath()).into(holder.imgGps);
        } else {
            holder.imgGps.setImageResource(R.drawable.nogps_img_1);
        }

        if (WearableBleManager.getInstance().isLeMode() && sport.getSportType() == SportType.BIKE.value()) {
            holder.sportType.setText(context.getResources().getString(R.string.commonSport_riding));
        } else if (WearableBleManager.getInstance().isLeMode() && sport.getSportType() == SportType.HIKE.value()) {
            holder.sportType.setText(context.getResources().getString(R.string.commonSport_climbing));
        } else {
            holder.sportType.setText(StringUtils.getSportName(context, sport.getSportType()));
        }

        holder.sportStartTime.setText(DateUtils.formatDate(DateUtils.toDate(sport.getEndTime() * 1000L), " dd-MM-yyyy HH:mm"));

        if (sport.getDeviceId().equals("PHONE")) {
            holder.dateType.setImageResource(R.drawable.phone_icon);
        } else {
            holder.dateType.setImageResource(R.drawable.watch_icon);
        }
        // Code 0 shows steps; 1, 4 and 5 show distance; 2 and 3 show average pace divided by 1000;
        // 6 shows calories with a literal kcal unit. Any other code leaves the text as it was. The
        // next statement overwrites all of these.
        switch (sport.getSportType()) {
            case 0:
                holder.sportValue.setText(String.valueOf(sport.getTotalSteps()));
                holder.sportValueUnit.setText(context.getResources().getString(R.string.commonUnit_step));
                break;
            case 1:
            case 4:
            case 5:
                holder.sportValue.setText(String.valueOf(StringUtils.roundValue(UnitUtil.convertDistance(sport.getTotalDistance() / 1000f, 6), 2, 0.0)));
                holder.sportValueUnit.setText(UnitUtil.getDistanceUnit());
                break;
            case 2:
                holder.sportValue.setText(String.valueOf(StringUtils.roundValue(UnitUtil.convertPace(sport.getAvgPace() / 1000f), 2, 0.0)));
                holder.sportValueUnit.setText(UnitUtil.getPaceUnit());
                break;
            case 3:
                holder.sportValue.setText(String.valueOf(StringUtils.roundValue(UnitUtil.convertPace(sport.getAvgPace() / 1000f), 2, 0.0)));
                holder.sportValueUnit.setText(UnitUtil.getPaceUnit());
                break;
            case 6:
                holder.sportValue.setText(String.valueOf(sport.getTotalCalorie()));
                holder.sportValueUnit.setText("kcal");
                break;
        }

        // Sets distance and unit on every row whatever the switch chose: the total is divided by
        // 1000f, converted, and formatted to two decimals rounding up.
        holder.sportValue.setText(StringUtils.formatValue(2, UnitUtil.convertDistance(sport.getTotalDistance() / 1000f, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
        holder.sportValueUnit.setText(UnitUtil.getDistanceUnit());
        SportType.valueOf(sport.getSportType());
        Log.v("DEV_TEST", "==== sport.getSportType()==== " + sport.getSportType());
        // The eight listed types, plus bike only in LE mode because && binds tighter than ||, show
        // whole calories instead of distance; 250.7 shows as 250.
        if (sport.getSportType() == SportType.SWIM.value() || sport.getSportType() == SportType.BASKETBALL.value() || sport.getSportType() == SportType.BADMINTON.value() || sport.getSportType() == SportType.FOOTBALL.value()
                || sport.getSportType() == SportType.ELLIPTICAL.value() || sport.getSportType() == SportType.YOGA.value() || sport.getSportType() == SportType.TENNIS.value() || sport.getSportType() == SportType.OTHER.value()
                || sport.getSportType() == SportType.BIKE.value() && WearableBleManager.getInstance().isLeMode()) {
            Log.v("DEV_TEST", "==== basketball ==== ");
            holder.sportValue.setText(String.valueOf((int) sport.getTotalCalorie()));
            holder.sportValueUnit.setText(context.getResources().getString(R.string.commonUnit_kcal));
        }

        // The divider is hidden on the last row and restored on every other row, since views are
        // recycled.
        if (records.size() - 1 == position) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * ButterKnife fills these fields in the constructor, so every id must exist in the inflated
     * layout.
     */
    static class ViewHolder {

        @BindView(R.id.date_type)
        ImageView dateType;
        @BindView(R.id.sport_start_time)
        TextView sportStartTime;
        @BindView(R.id.sport_type)
        TextView sportType;
        @BindView(R.id.img_gps)
        ImageView imgGps;
        @BindView(R.id.sport_value)
        TextView sportValue;
        @BindView(R.id.sport_value_unit)
        TextView sportValueUnit;
        @BindView(R.id.line)
        TextView line;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
