package com.dorlebex.hitfitpro.main.sidepage.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The notification-access tip under the name MainActivity uses; it is NotificationAccessDialog.
 */
public class NotificationAccessPrompt extends NotificationAccessDialog {
    public NotificationAccessPrompt(@NonNull Context context) {
        super(context);
    }
}
