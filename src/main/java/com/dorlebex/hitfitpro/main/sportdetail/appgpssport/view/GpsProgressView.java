/*
 * updateProgress clamps the percentage, sets the arc colour and requests a redraw. onDraw draws a
 * full grey ring and then the coloured arc from the top, both with a stroke of one sixteenth of
 * the smaller side. getProgress returns the clamped value.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 目标进度环：灰色底环上按百分比画出运动颜色的进度弧。
 */
public class GpsProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int progress = 0;

    public GpsProgressView(Context context) {
        this(context, null);
    }

    public GpsProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(Color.rgb(0x3A, 0x3F, 0x4B));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * @param percent 0..100; larger values draw a full ring
     * @param color   colour of the progress arc
     */
    public void updateProgress(int percent, int color) {
        // Clamped to 0..100: -5 gives 0 and 130 gives 100.
        progress = Math.max(0, Math.min(100, percent));
        progressPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16f;
        backPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Example for 160 px: stroke 10, radius 70, outer edge at 75, which leaves a 5 px margin
        // for the round caps.
        float r = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(ringRect, 0, 360, false, backPaint);
        // Dividing by 100f keeps the fraction, so 1% sweeps 3.6 degrees instead of rounding to 0.
        canvas.drawArc(ringRect, -90, 360 * progress / 100f, false, progressPaint);
    }
}
