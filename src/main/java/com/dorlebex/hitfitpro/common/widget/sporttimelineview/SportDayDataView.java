/*
 * Scrollable bar chart with one bar per data point. The bars are spaced lineSpaceWidth apart, and
 * the fractional index under the centre line is held in position. setData replaces the points and
 * clamps the range. Dragging, flinging with Scroller and snapping through computeScroll move
 * position inside [minIndex, maxIndex]. Every change calls notifyListener, and a finished movement
 * always settles on a whole index.
 */
package com.dorlebex.hitfitpro.common.widget.sporttimelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportDayData;

import java.util.ArrayList;
import java.util.List;

/**
 * Sport time line chart: one bar per period (day, week or month), lineSpaceWidth apart, of the
 * value chosen by setSportShowParamType (0..3 = the period's first..fourth value). The user
 * scrolls the bars sideways; the bar under the centre line is the selected one. While the chart
 * moves, the listener gets the centred position as a fractional index (-1 when there is no data).
 */
public class SportDayDataView extends View {

    public interface ValueChangeListener {
        void onValueChange(float value);
    }

    private final List<SportDayData> data = new ArrayList<>();
    /**
     * minIndex and maxIndex bound how far position can scroll; setData keeps them inside the data
     * and keeps minIndex no larger than maxIndex.
     */
    private int minIndex;
    private int maxIndex;
    private int labelStep = 1;
    private int sportTimeType;
    private int sportShowParamType;
    private float lineSpaceWidth;
    private ValueChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Fractional index at the centre line. For example, 3.5 means the centre lies halfway between
     * bars 3 and 4.
     */
    private float position;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * True while the Scroller is running a snap to a whole index. When false, a running scroll is
     * a fling that still needs a snap once it ends.
     */
    private boolean snapping;

    public SportDayDataView(Context context) {
        this(context, null);
    }

    public SportDayDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportDayDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        lineSpaceWidth = 40 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(getResources().getColor(R.color.mainGray));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * @param points        one point per period, oldest first
     * @param selectedIndex the point centred at first
     * @param minIndex      first point the chart can centre
     * @param maxIndex      last point the chart can centre
     * @param labelStep     a date label is drawn under every labelStep-th bar
     */
    public void setData(List<SportDayData> points, int selectedIndex, int minIndex, int maxIndex, int labelStep) {
        data.clear();
        if (points != null) {
            data.addAll(points);
        }
        // With no data, last is 0, so both bounds become 0 and clamp cannot go negative.
        int last = Math.max(0, data.size() - 1);
        // For example, with 5 points, a minIndex of -2 and a maxIndex of 10 become 0 and 4.
        this.minIndex = Math.max(0, Math.min(minIndex, last));
        this.maxIndex = Math.max(this.minIndex, Math.min(maxIndex, last));
        this.labelStep = Math.max(1, labelStep);
        // Stops any fling or snap in progress so it cannot overwrite the new position in
        // computeScroll.
        scroller.forceFinished(true);
        position = clamp(selectedIndex);
        invalidate();
        // Tells the listener the starting position right away, or -1 when there is no data.
        notifyListener();
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 0 day, 1 week, 2 month: decides how the date labels read.
     */
    public void setSportTimeType(int sportTimeType) {
        this.sportTimeType = sportTimeType;
        invalidate();
    }

    /**
     * The bars look the same for every sport type; DayFragment still passes its choice.
     */
    public void setSportType(int sportType) {
    }

    public void setLineSpaceWidth(int px) {
        // position math divides by this value, so it is kept at least 1 pixel.
        this.lineSpaceWidth = Math.max(1, px);
        invalidate();
    }

    /**
     * Which value of the points the bars show: 0 first .. 3 fourth.
     */
    public void setSportShowParamType(int type) {
        this.sportShowParamType = type;
        invalidate();
    }

    private double valueOf(SportDayData point) {
        switch (sportShowParamType) {
            case 1:
                return point.getSecondValue();
            case 2:
                return point.getThirdValue();
            case 3:
                return point.getForthValue();
            default:
                return point.getFirstValue();
        }
    }

    private String labelOf(SportDayData point) {
        String date = point.getDate();
        // A date shorter than yyyy-MM-dd is shown unchanged, and null is shown as an empty string,
        // so substring never goes out of range.
        if (date == null || date.length() < 10) {
            return date == null ? "" : date;
        }
        // yyyy-MM-dd: months show yyyy-MM, days and weeks MM/dd.
        return sportTimeType == 2 ? date.substring(0, 7) : date.substring(5, 7) + "/" + date.substring(8, 10);
    }

    private float clamp(float p) {
        // Keeps a position within the scrollable range; fractional values inside the range pass
        // through unchanged.
        return Math.max(minIndex, Math.min(maxIndex, p));
    }

    private void notifyListener() {
        if (listener != null) {
            // The listener cannot tell an empty chart from a position, so -1 marks the empty case.
            listener.onValueChange(data.isEmpty() ? -1 : position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (180 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        // Reserves two text heights under the bars for the date labels, and one text height above
        // them.
        float labelHeight = textPaint.getTextSize() * 2;
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        float top = getPaddingTop() + textPaint.getTextSize();
        // Bars take a third of the spacing but are never thinner than 2 pixels.
        float barWidth = Math.max(2f, lineSpaceWidth / 3);
        // Bars are scaled against the largest value among all points, not just the visible ones,
        // so heights stay the same while scrolling.
        double max = 0;
        for (SportDayData point : data) {
            max = Math.max(max, valueOf(point));
        }
        // The bar nearest the centre is the one highlighted, so 2.4 highlights bar 2 and 2.5
        // highlights bar 3.
        int selected = Math.round(position);
        int active = getResources().getColor(R.color.mainGreen);
        int idle = getResources().getColor(R.color.main_data_bg_color);
        for (int i = 0; i < data.size(); i++) {
            // For example, with a width of 400, a spacing of 40 and a position of 2, bar 2 sits at
            // x = 200 and bar 5 sits at x = 320.
            float x = centerX + (i - position) * lineSpaceWidth;
            // Skips bars more than one spacing outside the view; the margin keeps bars and labels
            // that are partly visible.
            if (x < -lineSpaceWidth || x > getWidth() + lineSpaceWidth) {
                continue;
            }
            SportDayData point = data.get(i);
            double value = valueOf(point);
            // When every value is 0 or below, max stays 0 and all heights are 0, which avoids
            // dividing by zero.
            float barHeight = max > 0 ? (float) ((bottom - top) * value / max) : 0f;
            barPaint.setColor(i == selected ? active : idle);
            // Every bar is drawn at least 1 pixel tall, so a zero value still shows a baseline
            // mark.
            canvas.drawRect(x - barWidth / 2, bottom - Math.max(barHeight, 1f), x + barWidth / 2, bottom, barPaint);
            // Labels are counted from minIndex. For example, with a labelStep of 7 and a minIndex
            // of 3, bars 3, 10, 17 and so on get labels, and the selected bar always gets one.
            if ((i - minIndex) % labelStep == 0 || i == selected) {
                canvas.drawText(labelOf(point), x, bottom + labelHeight * 0.75f, textPaint);
            }
        }
        barPaint.setColor(getResources().getColor(R.color.mainWhite));
        // This 2 pixel centre line is drawn last so it lies over the bars and marks the selection.
        canvas.drawRect(centerX - 1, top - textPaint.getTextSize(), centerX + 1, bottom, barPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches get the default View handling and nothing scrolls.
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                snapping = false;
                downX = x;
                lastX = x;
                dragging = false;
                // Stops scrolling parents from stealing the horizontal drag once this view has the
                // down event.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement only counts as a drag after it passes the touch slop, so a slightly
                // shaky tap is still read as a tap.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger right scrolls to earlier bars. For example, with a spacing
                    // of 40, a move of +20 pixels lowers position by 0.5.
                    position = clamp(position - (x - lastX) / lineSpaceWidth);
                    invalidate();
                    notifyListener();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    snapping = false;
                    // The Scroller works in pixels, so position and the bounds are multiplied by
                    // the spacing. The velocity is negated to match the drag direction, and
                    // computeScroll snaps to a whole index when the fling ends.
                    scroller.fling((int) (position * lineSpaceWidth), 0, (int) -velocity, 0,
                            (int) (minIndex * lineSpaceWidth), (int) (maxIndex * lineSpaceWidth), 0, 0);
                    invalidate();
                } else if (dragging) {
                    // A slow release snaps to the nearest bar.
                    snapTo(Math.round(position));
                } else {
                    // A tap on a bar centres it.
                    snapTo(Math.round(position + (x - getWidth() / 2f) / lineSpaceWidth));
                    performClick();
                }
                dragging = false;
                // The tracker is released after each gesture and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void snapTo(int index) {
        // A tap beyond the ends snaps to the nearest end index.
        index = (int) clamp(index);
        snapping = true;
        // start and end are pixel offsets because the Scroller takes ints. When they match, no
        // animation is needed.
        int start = (int) (position * lineSpaceWidth);
        int end = (int) (index * lineSpaceWidth);
        // Already in place: the position is set to the exact index and the listener is told
        // immediately.
        if (start == end) {
            position = index;
            snapping = false;
            invalidate();
            notifyListener();
            return;
        }
        // Runs the snap as a 200 ms animation that computeScroll advances.
        scroller.startScroll(start, 0, end - start, 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Nothing is running, so draw calls that are not part of a fling or snap leave position
        // alone.
        if (scroller.isFinished()) {
            return;
        }
        boolean running = scroller.computeScrollOffset();
        // The pixel offset is converted back to a fractional index and clamped to the range.
        position = clamp(scroller.getCurrX() / lineSpaceWidth);
        notifyListener();
        // Keeps requesting frames until the Scroller reports it is done.
        if (running && !scroller.isFinished()) {
            postInvalidateOnAnimation();
            return;
        }
        // The end of a snap rounds away pixel truncation so position is an exact whole index.
        if (snapping) {
            snapping = false;
            position = Math.round(position);
            invalidate();
            notifyListener();
        } else {
            // The end of a fling starts a snap to the nearest bar. When that snap ends, it takes
            // the branch above.
            snapTo(Math.round(position));
        }
    }
}
