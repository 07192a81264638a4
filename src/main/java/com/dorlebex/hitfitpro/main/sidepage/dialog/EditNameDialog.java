/*
 * Rename dialog that shows the given name in an edit field. Confirm passes the click to the
 * caller's listener and then closes the dialog; cancel only closes it. setName may be called
 * before or after the dialog is created: before onCreate it only keeps the name, and afterwards it
 * also updates the field.
 */
package com.dorlebex.hitfitpro.main.sidepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.dorlebex.hitfitpro.R;

/**
 * Rename dialog. The confirm button hands the click to the caller, which reads edt_userName, and
 * then closes the dialog.
 */
public class EditNameDialog extends Dialog {
    private String name;
    private View.OnClickListener confirmListener;
    /**
     * Null until onCreate inflates the layout.
     */
    private EditText nameEdit;

    public EditNameDialog(@NonNull Context context, int themeResId, String name, View.OnClickListener confirmListener) {
        super(context, themeResId);
        this.name = name;
        this.confirmListener = confirmListener;
    }

    public void setName(String name) {
        this.name = name;
        // Before onCreate the field does not exist yet, and onCreate copies name into it then.
        if (nameEdit != null) {
            nameEdit.setText(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_name);
        nameEdit = findViewById(R.id.edt_userName);
        nameEdit.setText(name);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener runs while the dialog is still showing, so it can still read
                    // the edit field before dismiss.
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
