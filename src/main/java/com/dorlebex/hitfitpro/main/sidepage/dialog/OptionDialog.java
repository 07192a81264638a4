/*
 * Three-option list dialog. onCreate labels the three rows and tags each with its index, and the
 * shared onClick reads the tag back to report that index. Unlike the two-option picker, it does
 * not close after a pick; only cancel dismisses it, so the listener must dismiss it when done.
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
 * Three-option list. A tap on option i reports i; the listener decides whether to dismiss.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    private String[] options;
    private OnOptionClickListener listener;

    public OptionDialog(@NonNull Context context, int themeResId, String first, String second, String third) {
        super(context, themeResId);
        options = new String[]{first, second, third};
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_three);
        int[] ids = {R.id.tv_optionFirst, R.id.tv_optionSecond, R.id.tv_optionThird};
        for (int i = 0; i < ids.length; i++) {
            TextView option = findViewById(ids[i]);
            option.setText(options[i]);
            // The tag carries the position, so onClick does not need to compare ids; a tap on the
            // second row reports 1.
            option.setTag(i);
            option.setOnClickListener(this);
        }
        findViewById(R.id.tv_optionCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_optionCancel) {
            dismiss();
        } else if (listener != null) {
            // Without a listener, tapping an option does nothing and the dialog stays open.
            listener.onOptionClick((Integer) v.getTag());
        }
    }
}
