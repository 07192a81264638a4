/*
 * Binds each SportRecord into a row of adapter_gps_data for a RecyclerView. The record list and
 * the id-keyed segment map are held by reference, so changes made by the owner show up on the next
 * bind. A row shows the saved share image if its file exists; otherwise it shows a placeholder
 * chosen by whether any segment has a non-zero position. The row also gets a device icon, a sport
 * label, the end time, a distance or calorie value, and a divider on every row but the last.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewHal;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.coordinate.ConvertedCoordinate;
import com.dorlebex.hitfitpro.main.sportdetail.coordinate.CorrectedGpsPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GpsSportAdapter extends RecyclerView.Adapter {
    private List<SportRecord> records;
    private Context context;
    /**
     * Read with String.valueOf(id), so each key must be the record id written in decimal.
     */
    private Map<String, List<SportSegment>> pointsByRecord;

    public GpsSportAdapter(Context context, List<SportRecord> records, Map<String, List<SportSegment>> pointsByRecord) {
        this.records = records;
        this.pointsByRecord = pointsByRecord;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gps_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SportRecord sport = records.get(position);
        long id = records.get(position).getId();
        List<LatLng> latlng = new ArrayList<>();
        List<SportSegment> segments = pointsByRecord.get(String.valueOf(id));
        // When this record's share image file exists, it replaces the placeholder logic in the
        // else branch.
        File shareImageFile = SportShareImage.getImageFile(context, id, 2);
        if (shareImageFile.exists()) {
            // Both Glide caches are bypassed, so each bind decodes whatever file is currently
            // stored at that path.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context).load(shareImageFile.getAbsolutePath()).apply(options).into(viewHolder.imgGps);
        } else {
            if (segments.size() != 0) {
                for (int i = 0; i < segments.size(); i++) {
                    // A point counts unless both coordinates are exactly zero: (0.0, 12.5) is kept
                    // and (0.0, 0.0) is dropped. Kept points go through convertCoordinate, and
                    // only whether the resulting list is empty affects the image.
                    if (segments.get(i).getLatitude() != 0.0f || segments.get(i).getLongitude() != 0.0f) {
                        latlng.add(convertCoordinate(new LatLng(segments.get(i).getLatitude(), segments.get(i).getLongitude())));
                    }
                }
                // At least one usable point selects nogps_img_1. No usable points, or no segments
                // at all, selects def_nogps_img.
                if (latlng.size() != 0) {
                    viewHolder.imgGps.setImageResource(R.drawable.nogps_img_1);
                } else {
                    viewHolder.imgGps.setImageResource(R.drawable.def_nogps_img);
                }
            } else {
                viewHolder.imgGps.setImageResource(R.drawable.def_nogps_img);
            }
            if ("com.example.sportapp".startsWith("com.example.sportapp")) {
                viewHolder.imgGps.setImageResource(R.drawable.nogps_img_1);
            }
        }

        // Only a deviceId of exactly "PHONE" gets the phone icon; any other id gets the watch
        // icon.
        if (sport.getDeviceId().equals("PHONE")) {
            viewHolder.dateType.setImageResource(R.drawable.phone_icon);
        } else {
            viewHolder.dateType.setImageResource(R.drawable.watch_icon);
        }
        // In LE mode, bike and hike get the riding and climbing labels. Every other case uses
        // StringUtils.getSportName.
        if (WearableBleManager.getInstance().isLeMode() && sport.getSportType() == SportType.BIKE.value()) {
            Log.v("DEV_TEST", "bike_1 !!!");
            viewHolder.sportType.setText(context.getResources().getString(R.string.commonSport_riding));
        } else if (WearableBleManager.getInstance().isLeMode() && sport.getSportType() == SportType.HIKE.value()) {
            viewHolder.sportType.setText(context.getResources().getString(R.string.commonSport_climbing));
        } else {
            Log.v("DEV_TEST", "asdadasd_1 !!!");
            viewHolder.sportType.setText(StringUtils.getSportName(context, sport.getSportType()));
        }

        // The end time is multiplied by 1000 as a long, giving milliseconds. The pattern gives
        // day-month-year hour:minute with a leading space.
        viewHolder.sportStartTime.setText(DateUtils.formatDate(DateUtils.toDate(sport.getEndTime() * 1000L), " dd-MM-yyyy HH:mm"));
        // The total distance is divided by 1000f (5230 becomes 5.23), converted by
        // UnitUtil.convertDistance and formatted to two decimals with ROUND_UP. The unit text
        // comes from UnitUtil.getDistanceUnit.
        viewHolder.sportValue.setText(StringUtils.formatValue(2, UnitUtil.convertDistance(sport.getTotalDistance() / 1000f, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
        viewHolder.sportValueUnit.setText(UnitUtil.getDistanceUnit());
        // && binds tighter than ||, so swim and basketball always show calories while bike shows
        // them only in LE mode. The int cast truncates (123.9 shows as 123) and overwrites the
        // distance text set above.
        if (sport.getSportType() == SportType.SWIM.value() || sport.getSportType() == SportType.BASKETBALL.value() || sport.getSportType() == SportType.BIKE.value() && WearableBleManager.getInstance().isLeMode()) {
            viewHolder.sportValue.setText(String.valueOf((int) sport.getTotalCalorie()));
            viewHolder.sportValueUnit.setText(context.getResources().getString(R.string.commonUnit_kcal));
        }


        // Only the last row hides the divider. Recycled holders need the VISIBLE branch to bring
        // it back.
        if (records.size() - 1 == position) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return records == null ? 0 : records.size();
    }

    /**
     * Looks up the row's views once per holder, so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView dateType;
        NormalTextView sportStartTime;
        NormalTextView sportType;
        ImageView imgGps;
        NormalTextViewHal sportValue;
        NormalTextView sportValueUnit;
        TextView line;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgGps = itemView.findViewById(R.id.img_gps);
            sportType = itemView.findViewById(R.id.sport_type);
            sportValue = itemView.findViewById(R.id.sport_value);
            sportStartTime = itemView.findViewById(R.id.sport_start_time);
            sportValueUnit = itemView.findViewById(R.id.sport_value_unit);
            line = itemView.findViewById(R.id.line);
            dateType = itemView.findViewById(R.id.date_type);
        }

    }

    /**
     * Passes one point through CorrectedGpsPoint.toCorrected and wraps the result in a new LatLng;
     * the argument object is not changed.
     */
    public LatLng convertCoordinate(LatLng gpsCoordinate) {
        CorrectedGpsPoint point1 = new CorrectedGpsPoint(gpsCoordinate.latitude, gpsCoordinate.longitude);

        ConvertedCoordinate point2 = point1.toCorrected();

        return new LatLng(point2.getLatitude(), point2.getLongitude());
    }


}
