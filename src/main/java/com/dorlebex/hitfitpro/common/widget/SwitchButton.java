/*
 * Draws a two-state switch whose state is one boolean. A tap goes through performClick to toggle
 * and setChecked, which stores the state, redraws and calls the listener. onDraw reads the same
 * boolean to choose the track colour and the side of the thumb. A broadcasting flag guards the
 * listener call against re-entry from the listener itself.
 */
package com.dorlebex.hitfitpro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dorlebex.hitfitpro.R;

/**
 * On/off switch: a rounded track with a round thumb, toggled by a tap. Every change of the
 * state, by tap or by setChecked, goes to the OnCheckedChangeListener.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    /**
     * True only while the listener runs. setChecked calls made during that time change the state
     * and redraw, but report nothing.
     */
    private boolean broadcasting;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        if (attrs != null) {
            // The initial state comes from android:checked in XML and is not reported, because no
            // listener can be set yet.
            checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the state it already has neither redraws nor calls the listener.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // A listener that sets the state again does not call itself a second time.
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        if (listener != null) {
            listener.onCheckedChanged(this, this.checked);
        }
        broadcasting = false;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets a click listener see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 48 × 28 dp plus padding, unless the parent imposes another.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        float w = right - left;
        if (w <= 0 || h <= 0) {
            return;
        }
        // Keep the track at most twice as wide as high, centred.
        if (w > h * 2) {
            // For example, w 100 and h 30 give a track 60 wide, shifted right by 20.
            left += (w - h * 2) / 2;
            w = h * 2;
        }
        track.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(checked ? R.color.mainGreen : R.color.switchTrackOff));
        // Alpha is set after the colour because setColor replaces it; a disabled switch is drawn
        // faded.
        paint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        // The thumb is 8% of the height smaller than half the track, which leaves a rim. Its
        // centre sits half a height from the chosen end, so it lines up with the rounded cap.
        float radius = h / 2 - h * 0.08f;
        float cx = checked ? left + w - h / 2 : left + h / 2;
        paint.setColor(getResources().getColor(R.color.mainWhite));
        paint.setAlpha(isEnabled() ? 255 : 160);
        canvas.drawCircle(cx, top + h / 2, radius, paint);
    }
}
