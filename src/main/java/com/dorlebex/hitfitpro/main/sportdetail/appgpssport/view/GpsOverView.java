/*
 * A press starts a tick loop on the view's thread. Each tick works out progress from the uptime
 * since the press, redraws, and then either posts again in 16 ms or, when full, resets and calls
 * the listener. Release or cancel resets the state and removes the loop. onDraw reads progress to
 * draw a filled circle and a white arc growing clockwise from the top.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 长按结束运动按钮：按住期间外圈逐渐填满，满一圈后回调 CompleteListener；中途松开则复原。
 */
public class GpsOverView extends View {

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * How long the button must be held to finish the sport.
     */
    private static final long HOLD_MILLIS = 1500;

    private CompleteListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * -1 means not pressed; the tick loop stops when it sees this.
     */
    private long pressStart = -1;
    private float progress = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if the press was cleared before this tick ran.
            if (pressStart < 0) {
                return;
            }
            // Based on elapsed time, not on tick count: held 750 ms gives 0.5, half a ring. Capped
            // at 1.
            progress = Math.min(1f, (SystemClock.uptimeMillis() - pressStart) / (float) HOLD_MILLIS);
            invalidate();
            if (progress >= 1f) {
                // Reset before calling the listener, so the ring is empty again and holding on
                // does not fire a second time.
                pressStart = -1;
                progress = 0;
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                postDelayed(this, 16);
            }
        }
    };

    public GpsOverView(Context context) {
        this(context, null);
    }

    public GpsOverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsOverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.rgb(0xF2, 0x4B, 0x4B));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setListener(CompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStart = SystemClock.uptimeMillis();
                progress = 0;
                // Removing any queued tick first keeps a single loop running.
                removeCallbacks(tick);
                post(tick);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressStart = -1;
                progress = 0;
                removeCallbacks(tick);
                invalidate();
                return true;
            default:
                // Other actions such as moves are consumed too, so the view keeps getting the
                // gesture; moving the finger does not cancel the hold.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Example for a 120 px square: stroke 10, fill radius 50, ring radius 55. The ring then
        // runs from 50 to 60, just outside the fill and touching the view edge.
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f - stroke, fillPaint);
        float r = size / 2f - stroke / 2f;
        ringRect.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees is the top; the sweep grows clockwise with progress.
        canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
    }
}
