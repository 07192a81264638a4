/*
 * Two-option picker dialog. onCreate writes the two labels into the layout and routes both options
 * and cancel to one onClick. onClick reports true for the first option and false for the second,
 * reports nothing for cancel, and closes the dialog in every case. Without a listener, picking an
 * option only closes the dialog.
 */
package com.dorlebex.hitfitpro.main.sidepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;

/**
 * Two-option picker (gender, hand, unit system, ...). Picking an option tells the listener
 * (true = first option) and closes the dialog.
 */
public class GenderPickerDialog extends Dialog implements View.OnClickListener {
    private String firstOption;
    private String secondOption;
    private GenderListener listener;

    public GenderPickerDialog(@NonNull Context context, int themeResId, String firstOption, String secondOption) {
        super(context, themeResId);
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    public void setListener(GenderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_picker);
        TextView first = findViewById(R.id.tv_optionFirst);
        TextView second = findViewById(R.id.tv_optionSecond);
        first.setText(firstOption);
        second.setText(secondOption);
        first.setOnClickListener(this);
        second.setOnClickListener(this);
        findViewById(R.id.tv_optionCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A cancel tap skips the listener and falls through to dismiss.
        if (id == R.id.tv_optionFirst || id == R.id.tv_optionSecond) {
            if (listener != null) {
                listener.onSelected(id == R.id.tv_optionFirst);
            }
        }
        // Runs for every tap, so the dialog never stays open after a choice or a cancel.
        dismiss();
    }
}
