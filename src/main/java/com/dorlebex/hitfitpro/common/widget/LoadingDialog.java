package com.dorlebex.hitfitpro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;

/**
 * Small centred dialog. Without a message it shows a spinner (waiting); with a message it shows
 * the text, and with a confirm listener also an OK button that calls it.
 */
public class LoadingDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView messageText;
    private TextView confirmText;
    private String message;
    private View.OnClickListener confirmListener;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_message);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        messageText = (TextView) findViewById(R.id.tv_loadingMessage);
        confirmText = (TextView) findViewById(R.id.tv_loadingConfirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        updateViews();
    }

    public void setMessage(String message) {
        this.message = message;
        updateViews();
    }

    /**
     * The listener runs instead of the default dismiss when OK is tapped.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        updateViews();
    }

    private void updateViews() {
        if (messageText == null) {
            return;
        }
        boolean hasMessage = message != null;
        progressBar.setVisibility(hasMessage ? View.GONE : View.VISIBLE);
        messageText.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        messageText.setText(hasMessage ? message : "");
        confirmText.setVisibility(hasMessage && confirmListener != null ? View.VISIBLE : View.GONE);
    }
}
