package com.dorlebex.hitfitpro.common.widget.mainpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's activity clock: a ring of twelve hour sectors starting at the top with the
 * start hour and going clockwise. Each hour of the active window (start to end hour) that has
 * steps is filled, more strongly the more steps it has; the other hours stay grey.
 */
public class ActiveView extends View {

    private static final int HOURS = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<Float> hourlySteps = new ArrayList<>();
    private int startHour = 8;
    private int endHour = 20;

    public ActiveView(Context context) {
        super(context);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param hourly    steps per hour of the day (index 0 = 00:00)
     * @param startHour first hour of the active window, drawn at the top
     * @param endHour   hour the active window ends
     */
    public void setData(List<Float> hourly, int startHour, int endHour) {
        hourlySteps.clear();
        if (hourly != null) {
            hourlySteps.addAll(hourly);
        }
        this.startHour = startHour;
        this.endHour = endHour;
        invalidate();
    }

    private float stepsAt(int hour) {
        hour = ((hour % 24) + 24) % 24;
        if (hour >= hourlySteps.size() || hourlySteps.get(hour) == null) {
            return 0f;
        }
        return hourlySteps.get(hour);
    }

    private boolean inWindow(int hour) {
        int span = ((endHour - startHour) % 24 + 24) % 24;
        int from = ((hour - startHour) % 24 + 24) % 24;
        // Equal hours mean the whole day.
        return from < (span == 0 ? 24 : span);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float stroke = diameter / 8;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = (diameter - stroke) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);

        float max = 0f;
        for (int i = 0; i < HOURS; i++) {
            max = Math.max(max, stepsAt(startHour + i));
        }
        int active = getResources().getColor(R.color.mainGreen);
        int idle = getResources().getColor(R.color.main_data_bg_color);
        float sweep = 360f / HOURS;
        for (int i = 0; i < HOURS; i++) {
            int hour = startHour + i;
            float steps = stepsAt(hour);
            if (steps > 0 && max > 0 && inWindow(hour)) {
                paint.setColor(active);
                paint.setAlpha(80 + (int) (175 * steps / max));
            } else {
                paint.setColor(idle);
            }
            // -90 puts the start hour at the top; a small gap separates the sectors.
            canvas.drawArc(oval, -90 + i * sweep + 1, sweep - 2, false, paint);
        }
    }
}
