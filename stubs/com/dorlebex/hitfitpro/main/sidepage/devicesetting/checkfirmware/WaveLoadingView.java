/*
 * Stand-in for the WaveLoadingView progress widget, which no registry here serves. The firmware
 * screen uses it without an import, so it lives in that screen's package. A shape (circle or
 * square) fills with a moving wave up to the progress value (0..100), with a top and a centre
 * title drawn over it.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private String topTitle = "";
    private String centerTitle = "";
    private int progressValue;
    private int amplitudeRatio = 20;
    private float borderWidth;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set goes only to View here, so shape, colours, titles and progress given in a
     * layout are ignored, unlike the library, which reads them from the layout. Callers must set
     * them through the setters.
     */
    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        wavePaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTopTitle(String title) {
        topTitle = title == null ? "" : title;
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title == null ? "" : title;
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Wave height in percent of the view height (1..100).
     */
    public void setAmplitudeRatio(int ratio) {
        amplitudeRatio = Math.max(1, Math.min(100, ratio));
        invalidate();
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
        invalidate();
    }

    /**
     * Fill level in percent, clamped to 0..100.
     */
    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(left + size / 2, top + size / 2, size / 2 - borderWidth / 2, Path.Direction.CW);
        } else {
            clip.addRect(left, top, left + size, top + size, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        // The wave's middle sits at the fill level; its crests move with time.
        float level = top + size * (100 - progressValue) / 100f;
        float amplitude = size * amplitudeRatio / 100f / 4;
        float phase = (SystemClock.uptimeMillis() % 2000) / 2000f * (float) (2 * Math.PI);
        wave.reset();
        wave.moveTo(left, top + size);
        for (float x = 0; x <= size; x += 4) {
            float y = level + (float) Math.sin(x / size * 2 * Math.PI + phase) * amplitude;
            wave.lineTo(left + x, progressValue >= 100 ? top : progressValue <= 0 ? top + size : y);
        }
        wave.lineTo(left + size, top + size);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        if (borderWidth > 0) {
            canvas.drawPath(clip, borderPaint);
        }
        textPaint.setTextSize(size / 10);
        canvas.drawText(topTitle, left + size / 2, top + size * 0.3f, textPaint);
        textPaint.setTextSize(size / 6);
        canvas.drawText(centerTitle, left + size / 2, top + size * 0.58f, textPaint);
        if (progressValue > 0 && progressValue < 100 && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
