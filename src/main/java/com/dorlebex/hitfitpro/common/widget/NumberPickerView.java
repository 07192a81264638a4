/*
 * Keeps the wheel's scroll state in one float, position, counted in items from minValue, and draws
 * every label from it. Dragging changes position directly. Flings and snaps run on a Scroller in
 * pixels that computeScroll turns back into items. A fling, when it ends, starts a snap to the
 * nearest item; a snap, when it ends, calls settle. Besides setValue, settle is the only place
 * that writes value, and it is the only caller of the listener. The snapping flag tells
 * computeScroll which of the two animations has just finished.
 */
package com.dorlebex.hitfitpro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Wheel picker of the values minValue..maxValue. Value v is shown as displayedValues[v - minValue]
 * when such a label exists, otherwise as the number. The user drags or flings the wheel, or taps
 * an item beside the centre; when the wheel stops on another value the listener gets the old
 * and the new value. setValue moves the wheel without calling the listener.
 */
public class NumberPickerView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Number of items that fit along the wheel. itemSize divides the content length by it, and
     * onMeasure multiplies the row size by it.
     */
    private static final int SHOWN_COUNT = 5;

    /**
     * Items run from left to right instead of from top to bottom.
     */
    protected boolean horizontal;

    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private int normalTextColor = Color.GRAY;
    private int selectedTextColor = Color.WHITE;
    private int dividerColor = Color.GRAY;
    private OnValueChangedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float normalTextSize;
    private final float selectedTextSize;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    /**
     * Scroll position in items from minValue; the centred value is minValue + round(position).
     */
    private float position;
    /**
     * Touch coordinate along the wheel's axis at ACTION_DOWN, used for the slop check that tells a
     * drag from a tap.
     */
    private float downCoord;
    /**
     * Coordinate of the previous touch event, so each move scrolls only by its own delta.
     */
    private float lastCoord;
    private boolean dragging;
    /**
     * True while the Scroller runs a snap whose end commits the value, false during a fling whose
     * end must still snap.
     */
    private boolean snapping;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        normalTextSize = 15 * scaled;
        selectedTextSize = 20 * scaled;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The divider stroke is one density-independent pixel, but at least one physical pixel.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setClickable(true);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising maxValue keeps the range non-empty, and setValue then clamps the current value
        // into it. For example, value 3 with setMinValue(5) and max 10 becomes 5, and the listener
        // is not told.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    /**
     * Centres the given value, clamped to the range, without calling the listener.
     */
    public void setValue(int value) {
        // Stops any running fling or snap, so that computeScroll cannot overwrite the new position
        // or settle on another value afterwards.
        scroller.forceFinished(true);
        snapping = false;
        this.value = Math.max(minValue, Math.min(maxValue, value));
        // The position is the offset from minValue: with min 10 and value 13 it is 3.
        position = this.value - minValue;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /**
     * Called when the wheel has settled on a new value.
     */
    protected void notifyValueChanged(int oldVal, int newVal) {
        if (listener != null) {
            listener.onValueChanged(this, oldVal, newVal);
        }
    }

    /**
     * The label shown for a value.
     */
    private String getLabel(int value) {
        // Labels are indexed from minValue. Values past the end of the array show as numbers, and
        // a null label shows as empty text.
        int index = value - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index] == null ? "" : displayedValues[index];
        }
        return String.valueOf(value);
    }

    private float itemSize() {
        float size = horizontal ? (getWidth() - getPaddingLeft() - getPaddingRight())
                : (getHeight() - getPaddingTop() - getPaddingBottom());
        // The floor of one pixel keeps the divisions by itemSize finite before layout, while the
        // size is still 0.
        return Math.max(1f, size / SHOWN_COUNT);
    }

    private float widestLabel() {
        // Labels are measured at the larger selected size so the centred item fits. The width
        // starts from the digits of maxValue and grows to any wider label.
        textPaint.setTextSize(selectedTextSize);
        float widest = textPaint.measureText(String.valueOf(maxValue));
        if (displayedValues != null) {
            for (String label : displayedValues) {
                if (label != null) {
                    widest = Math.max(widest, textPaint.measureText(label));
                }
            }
        }
        return widest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets twice the selected text size, and the width gets one selected text size as
        // margin. At scaledDensity 2 the selected size is 40 px, so a vertical wheel asks for 80 ×
        // 5 = 400 px of height plus padding.
        float rowHeight = selectedTextSize * 2;
        float labelWidth = widestLabel() + selectedTextSize;
        int wantWidth;
        int wantHeight;
        if (horizontal) {
            wantWidth = (int) (labelWidth * SHOWN_COUNT);
            wantHeight = (int) rowHeight;
        } else {
            wantWidth = (int) labelWidth;
            wantHeight = (int) (rowHeight * SHOWN_COUNT);
        }
        // resolveSize keeps to an exact or at-most size imposed by the parent and uses the wanted
        // size otherwise.
        setMeasuredDimension(
                resolveSize(wantWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(wantHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float item = itemSize();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int first = (int) Math.floor(position) - SHOWN_COUNT / 2 - 1;
        int last = (int) Math.ceil(position) + SHOWN_COUNT / 2 + 1;
        for (int i = first; i <= last; i++) {
            if (i < 0 || i > maxValue - minValue) {
                continue;
            }
            float distance = i - position;
            // Closeness is 1 at the centre and 0 from one item away, so the text grows linearly as
            // an item nears the middle. At distance 0.25 the closeness is 0.75 and the size is 15
            // + 5 × 0.75 = 18.75 sp.
            float closeness = Math.max(0f, 1f - Math.abs(distance));
            textPaint.setTextSize(normalTextSize + (selectedTextSize - normalTextSize) * closeness);
            // The colour switches at half an item, the same point where Math.round(position) moves
            // to the next value.
            textPaint.setColor(Math.abs(distance) < 0.5f ? selectedTextColor : normalTextColor);
            float x = horizontal ? centerX + distance * item : centerX;
            float y = horizontal ? centerY : centerY + distance * item;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs on y instead of putting
            // the baseline there.
            canvas.drawText(getLabel(minValue + i), x, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
        dividerPaint.setColor(dividerColor);
        // The two dividers sit half an item either side of the centre and frame the selected slot.
        if (horizontal) {
            canvas.drawLine(centerX - item / 2, getPaddingTop(), centerX - item / 2, getHeight() - getPaddingBottom(), dividerPaint);
            canvas.drawLine(centerX + item / 2, getPaddingTop(), centerX + item / 2, getHeight() - getPaddingBottom(), dividerPaint);
        } else {
            canvas.drawLine(getPaddingLeft(), centerY - item / 2, getWidth() - getPaddingRight(), centerY - item / 2, dividerPaint);
            canvas.drawLine(getPaddingLeft(), centerY + item / 2, getWidth() - getPaddingRight(), centerY + item / 2, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled picker falls back to plain View handling and does not scroll.
            return super.onTouchEvent(event);
        }
        float coord = horizontal ? event.getX() : event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                snapping = false;
                downCoord = coord;
                lastCoord = coord;
                dragging = false;
                // Asks the parent not to intercept, so a scrolling container cannot take over the
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement counts as a drag only past the touch slop; a smaller movement ends as a
                // tap on ACTION_UP.
                if (!dragging && Math.abs(coord - downCoord) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving down raises the coordinate and lowers the position, bringing
                    // smaller values to the centre. With 80 px items, a 40 px drag down moves the
                    // position by −0.5 items.
                    position = clampPosition(position - (coord - lastCoord) / itemSize());
                    invalidate();
                }
                lastCoord = coord;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Units of 1000 give pixels per second, capped at the platform's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(velocity);
                    } else {
                        // A slow release snaps to the nearest item, so the wheel does not rest
                        // between two values.
                        snapTo(Math.round(position));
                    }
                } else {
                    // A tap beside the centre moves the wheel by the tapped number of items.
                    float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
                    // The offset is measured from the view's centre. With a height of 400 px and
                    // 80 px items, a tap at y 360 gives round(160 / 80) = 2 items forward.
                    int steps = Math.round((coord - center) / itemSize());
                    snapTo(Math.round(position) + steps);
                    performClick();
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps to the nearest item and releases the tracker.
                snapTo(Math.round(position));
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseTracker() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float clampPosition(float p) {
        return Math.max(0f, Math.min(maxValue - minValue, p));
    }

    private void fling(float velocity) {
        float item = itemSize();
        snapping = false;
        // The Scroller works in whole pixels. The velocity is negated for the same reason the drag
        // delta is subtracted, and the Y bounds stop the fling at the first and last item.
        scroller.fling(0, (int) (position * item), 0, (int) -velocity, 0, 0,
                0, (int) ((maxValue - minValue) * item));
        invalidate();
    }

    private void snapTo(int index) {
        float item = itemSize();
        // The target is clamped, so a tap or snap beyond either end stops at the first or last
        // value.
        index = Math.max(0, Math.min(maxValue - minValue, index));
        int start = (int) (position * item);
        int end = (int) (index * item);
        snapping = true;
        // When no pixel needs to move, no scroll would run for computeScroll to finish, so the
        // wheel settles here at once.
        if (start == end) {
            scroller.forceFinished(true);
            settle(index);
            return;
        }
        scroller.startScroll(0, start, 0, end - start, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The View calls this on each draw. It does nothing once the Scroller has stopped.
        if (scroller.isFinished()) {
            return;
        }
        boolean running = scroller.computeScrollOffset();
        // Converts the Scroller's pixel offset back into items, clamped to the range.
        position = clampPosition(scroller.getCurrY() / itemSize());
        if (running && !scroller.isFinished()) {
            postInvalidateOnAnimation();
            return;
        }
        // The end of a snap commits the value. The end of a fling starts a snap, which in turn
        // ends in settle.
        if (snapping) {
            settle(Math.round(position));
        } else {
            snapTo(Math.round(position));
        }
    }

    private void settle(int index) {
        snapping = false;
        position = index;
        int old = value;
        value = minValue + index;
        invalidate();
        // Snapping back to the value already held does not call the listener.
        if (old != value) {
            notifyValueChanged(old, value);
        }
    }
}
