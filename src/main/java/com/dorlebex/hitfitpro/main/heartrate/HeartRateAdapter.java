/*
 * Adapts a list of HeartRate records to list rows inflated from the layout passed to the
 * constructor. In simple mode a row shows the formatted date and the record's single heart-rate
 * value. Otherwise getView parses the record's JSON reading array through getRange and shows its
 * highest entry in the main value field and its lowest in the extra min fields, which simple mode
 * hides.
 */
package com.dorlebex.hitfitpro.main.heartrate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HeartRateAdapter extends ArrayAdapter {
    /**
     * Row layout used for every item; it must contain the four TextView ids that getView looks up.
     */
    private int layoutResId;
    Context context;
    boolean simpleMode;

    public HeartRateAdapter(@NonNull Context context, int resource, @NonNull List objects, boolean simpleMode) {
        super(context, resource, objects);
        this.layoutResId = resource;
        this.simpleMode = simpleMode;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartRate heartRate = (HeartRate) getItem(position);
        // Each call inflates a fresh row, so visibility and text are set from scratch every time.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        //Heart rate value (highest value when not in simple mode).
        TextView itemHeartRateTv = (TextView) view.findViewById(R.id.item_heart_rate_value);
        TextView itemHeartRateTime = (TextView) view.findViewById(R.id.item_heart_rate_time);
        TextView itemHeartRateMinUnit = (TextView) view.findViewById(R.id.item_heart_rate_min_unit);
        //Lowest heart rate value.
        TextView itemHeartRateMin = (TextView) view.findViewById(R.id.item_heart_rate_value_min);

        // The min value and its unit are only meaningful for range rows, so simple mode removes
        // them from the row layout.
        itemHeartRateMinUnit.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        itemHeartRateMin.setVisibility(simpleMode ? View.GONE : View.VISIBLE);

        itemHeartRateTime.setText(DateUtils.formatDateTime(heartRate.getDate()) + "");
        if (simpleMode) {
            itemHeartRateTv.setText(heartRate.getHeartRate() + "");
        } else {
            // A malformed or non-integer hrArray makes getRange throw; the exception is only
            // printed, and the two value fields keep the layout's default text.
            try {
                int[] range = getRange(heartRate);
                itemHeartRateTv.setText(range[0] + "");
                itemHeartRateMin.setText(range[1] + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Scans the parsed array once and returns {highest, lowest}; the first element seeds both
     * slots, so [72, 90, 65] gives {90, 65}. An empty array returns {0, 0}.
     */
    private int[] getRange(HeartRate heartRate) throws JSONException {
        int[] range = new int[]{0, 0};
        String jsonStr = heartRate.getHrArray();
        JSONArray jsonArray = new JSONArray(jsonStr);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int value = jsonArray.getInt(i);
                if (i == 0) {
                    range[0] = value;
                    range[1] = value;
                }
                if (value > range[0]) {
                    range[0] = value;
                }
                if (value < range[1]) {
                    range[1] = value;
                }
            }
        }

        return range;
    }
}
