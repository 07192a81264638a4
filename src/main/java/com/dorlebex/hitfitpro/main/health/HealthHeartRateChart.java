package com.dorlebex.hitfitpro.main.health;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlebex.hitfitpro.main.heartrate.HeartRateChart;

import java.util.List;

/**
 * The heart rate curve of the health screen: the heart rate chart with start and end labels, which
 * reports the newest value to its listener whenever data is set.
 */
public class HealthHeartRateChart extends HeartRateChart {

    public interface OnDataChangeListener {
        void onDataChange(int heartRate);
    }

    private OnDataChangeListener onDataChangeListener;

    public HealthHeartRateChart(Context context) {
        super(context);
    }

    public HealthHeartRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDataChange(OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    /**
     * @param count slots on the x axis
     * @param times time label of each value; the labels shown are start and end
     */
    public void setData(List<Integer> datas, int max, int min, boolean touch, int count, String start,
                        String end, List<String> times) {
        setDataLabels(datas, max, min, start == null ? "" : start, end == null ? "" : end);
        setDataFull(datas, max, min, end == null ? "" : end, touch, count);
        notifyLatest(datas);
    }

    public void setData(List<Integer> datas, int max, int min, boolean touch) {
        setDataFull(datas, max, min, "", touch, datas.size());
        notifyLatest(datas);
    }

    private void notifyLatest(List<Integer> datas) {
        if (onDataChangeListener != null && datas != null && !datas.isEmpty()) {
            onDataChangeListener.onDataChange(datas.get(datas.size() - 1));
        }
    }
}
