package com.dorlebex.hitfitpro.common.receiver;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.mediatek.ctrl.notification.NotificationData;

/**
 * Turns a posted phone notification into the watch's NotificationData: the message id is the
 * notification's id (so it can be cancelled by it), the text list is [title, text]. The context is
 * not used, since the service builds this before it has a context.
 */
public class NotificationConverter {
    public NotificationConverter(Context context) {
    }

    public NotificationData convert(Notification notification, String packageName, String tag, int id) {
        String title = "";
        String text = "";
        Bundle extras = notification.extras;
        if (extras != null) {
            CharSequence t = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence c = extras.getCharSequence(Notification.EXTRA_TEXT);
            if (c == null) {
                c = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            }
            title = t == null ? "" : t.toString();
            text = c == null ? "" : c.toString();
        }
        if (text.isEmpty() && notification.tickerText != null) {
            text = notification.tickerText.toString();
        }
        NotificationData data = new NotificationData();
        data.setMsgId(id);
        data.setPackageName(packageName);
        data.setTag(tag);
        data.setWhen(notification.when);
        data.setTextList(new String[]{title, text});
        return data;
    }
}
