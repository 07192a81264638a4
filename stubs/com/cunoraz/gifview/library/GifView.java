/*
 * Stand-in for the GifView widget (com.cunoraz.gifview.library), which no registry here serves.
 * It plays the GIF named by the layout attribute app:gif in a loop, centred
 * and scaled to fit; app:paused="true" starts it paused. Where the platform cannot decode the
 * animation, the GIF's first frame is shown still.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

    /**
     * Set only from the layout attribute in the constructor. This stub has no setter, unlike the
     * library's GifView, whose setGifResource can change the GIF at run time.
     */
    private int gifResource;
    private Movie movie;
    private Bitmap still;
    private boolean paused;
    private long startTime;
    private int pausedAt;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("gif".equals(attrs.getAttributeName(i))) {
                    gifResource = attrs.getAttributeResourceValue(i, 0);
                } else if ("paused".equals(attrs.getAttributeName(i))) {
                    paused = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }
        load();
    }

    public void play() {
        if (paused) {
            paused = false;
            startTime = SystemClock.uptimeMillis() - pausedAt;
            invalidate();
        }
    }

    public void pause() {
        if (!paused) {
            paused = true;
            pausedAt = currentTime();
            invalidate();
        }
    }

    public boolean isPlaying() {
        return !paused;
    }

    private void load() {
        movie = null;
        still = null;
        startTime = SystemClock.uptimeMillis();
        pausedAt = 0;
        if (gifResource == 0) {
            return;
        }
        try {
            InputStream in = getResources().openRawResource(gifResource);
            movie = Movie.decodeStream(in);
            in.close();
        } catch (Throwable e) {
            movie = null;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), gifResource);
        }
    }

    private int currentTime() {
        if (movie == null || paused) {
            return pausedAt;
        }
        int duration = movie.duration() <= 0 ? 1000 : movie.duration();
        return (int) ((SystemClock.uptimeMillis() - startTime) % duration);
    }

    private int contentWidth() {
        return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
    }

    private int contentHeight() {
        return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = contentWidth();
        int height = contentHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / width, availableHeight / height);
        if (scale <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft() + (availableWidth - width * scale) / 2,
                getPaddingTop() + (availableHeight - height * scale) / 2);
        canvas.scale(scale, scale);
        if (movie != null) {
            movie.setTime(currentTime());
            movie.draw(canvas, 0, 0);
        } else {
            canvas.drawBitmap(still, 0, 0, null);
        }
        canvas.restore();
        if (movie != null && !paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
