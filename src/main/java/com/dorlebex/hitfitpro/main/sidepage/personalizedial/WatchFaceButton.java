package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;

/**
 * The push button of the watch-face dialog: its background fills from the left up to the
 * progress (0..100), and the text shows the percentage while a transfer runs.
 */
public class WatchFaceButton extends TextView {
    private int progress = 100;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatchFaceButton(Context context) {
        this(context, null);
    }

    public WatchFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(context.getResources().getColor(R.color.dialProgressFill));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setText(this.progress > 0 && this.progress < 100 ? this.progress + "%" : "");
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
        super.onDraw(canvas);
    }
}
