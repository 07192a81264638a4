/*
 * Dialog asking where a new portrait comes from. Tapping the album or camera entry passes
 * FROM_GALLERY or FROM_CAMERA to the listener's refreshUserPortrait. The caller then opens the
 * matching picker.
 */
package com.dorlebex.hitfitpro.common.widget.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorlebex.hitfitpro.R;

/**
 * Asks where the new portrait comes from: the album (160) or the camera (161), handed to the
 * listener's refreshUserPortrait.
 */
public class PortraitDialog extends Dialog implements View.OnClickListener {

    /**
     * These codes are the values refreshUserPortrait receives, so the listener must compare
     * against them.
     */
    public static final int FROM_GALLERY = 160;
    public static final int FROM_CAMERA = 161;

    private final BirthdayListener listener;

    public PortraitDialog(Context context, int themeResId, BirthdayListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_portrait);
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before anything else, so every tap closes the dialog, including cancel and the
        // case where there is no listener.
        dismiss();
        int id = v.getId();
        if (listener == null) {
            return;
        }
        // Cancel matches neither branch, so it closes the dialog without calling the listener.
        if (id == R.id.tv_album) {
            listener.refreshUserPortrait(FROM_GALLERY);
        } else if (id == R.id.tv_camera) {
            listener.refreshUserPortrait(FROM_CAMERA);
        }
    }
}
