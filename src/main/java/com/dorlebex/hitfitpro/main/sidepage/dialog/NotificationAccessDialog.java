/*
 * Confirm/cancel tip dialog whose message, title and mode can be changed before or after it is
 * shown. Each setter stores the value and calls refresh, which touches the views only after
 * onCreate has found them. onCreate calls refresh itself, so settings made earlier appear when the
 * dialog opens.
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
 * Tip dialog with a confirm and a cancel button. Without setMessage it explains that the app needs
 * notification access. Mode "text" also shows the title set with setTitle.
 */
public class NotificationAccessDialog extends Dialog {
    private String title;
    private String message;
    /**
     * An empty mode keeps the title hidden until setMode("text") is called.
     */
    private String mode = "";
    private View.OnClickListener confirmListener;
    private TextView titleText;
    private TextView messageText;

    public NotificationAccessDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        message = context.getString(R.string.dialog_notificationAccessTip);
    }

    public void setMessage(String message) {
        this.message = message;
        refresh();
    }

    /**
     * Calls with a String argument resolve to this overload rather than
     * Dialog.setTitle(CharSequence), so the text goes to tv_title instead of the window title.
     */
    public void setTitle(String title) {
        this.title = title;
        refresh();
    }

    public void setMode(String mode) {
        this.mode = mode;
        refresh();
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_access);
        titleText = findViewById(R.id.tv_title);
        messageText = findViewById(R.id.tv_tipMessageMain);
        findViewById(R.id.rlay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a confirm listener set, the dialog stays open; the listener has to dismiss
                // it.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.rlay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so an OnCancelListener set on the Dialog runs
                // before it closes.
                cancel();
            }
        });
        refresh();
    }

    private void refresh() {
        // Before onCreate the views are null. The stored values are applied when onCreate calls
        // refresh.
        if (messageText == null) {
            return;
        }
        messageText.setText(message);
        // Mode "text" with a null title still hides the title row.
        boolean showTitle = "text".equals(mode) && title != null;
        titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        titleText.setText(showTitle ? title : "");
    }
}
