/*
 * Reuses NumberPickerView with its horizontal flag set and adds a listener of its own type.
 * Callers then receive this NumberPicker together with the old and new value whenever the
 * superclass reports a change through notifyValueChanged.
 */
package com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlebex.hitfitpro.common.widget.NumberPickerView;

/**
 * The wheel picker laid out horizontally: items run from left to right and the user drags,
 * flings or taps sideways.
 */
public class NumberPicker extends NumberPickerView {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private OnValueChangedListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set once the super constructor has returned.
        horizontal = true;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void notifyValueChanged(int oldVal, int newVal) {
        // The superclass's own handling runs first, then the listener, which is skipped while none
        // has been set.
        super.notifyValueChanged(oldVal, newVal);
        if (listener != null) {
            listener.onValueChanged(this, oldVal, newVal);
        }
    }
}
