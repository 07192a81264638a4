/*
 * Dialog for editing the nickname. The caller may call setNickname before or after the dialog is
 * shown, and the name reaches the edit field either way. Confirm trims the text and hands it to
 * the listener, while cancel only closes the dialog.
 */
package com.dorlebex.hitfitpro.common.widget.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorlebex.hitfitpro.R;

/**
 * Edits the nickname. Confirm with a non-empty name hands it to the listener as USERNAME.
 */
public class NicknameDialog extends Dialog implements View.OnClickListener {

    private final BirthdayListener listener;
    private EditText nameEdit;
    /**
     * Kept separately from the EditText because the field does not exist until onCreate runs; it
     * never holds null.
     */
    private String nickname = "";

    public NicknameDialog(Context context, int themeResId, BirthdayListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nickname);
        nameEdit = (EditText) findViewById(R.id.edt_userName);
        // Picks up a name set before the dialog was first shown.
        nameEdit.setText(nickname);
        // Puts the cursor after the last character so typing appends to the name.
        nameEdit.setSelection(nameEdit.getText().length());
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    /**
     * The name the field starts with.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
        // Before onCreate the field is null; the value is stored and applied when onCreate runs.
        if (nameEdit != null) {
            nameEdit.setText(this.nickname);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String name = nameEdit.getText().toString().trim();
            // A blank or whitespace-only name returns before dismiss, so the dialog stays open and
            // the listener is not called.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (listener != null) {
                listener.refreshUserInfo(UserInfoField.USERNAME, name);
            }
        }
        // Reached by the cancel icon and by a valid confirm, so both close the dialog.
        dismiss();
    }
}
