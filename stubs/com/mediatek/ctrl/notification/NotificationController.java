/*
 * Stand-in for the MediaTek wearable SDK's NotificationController: sends phone notifications to
 * the watch as text frames ("mtk_noti notification 0 0 <len> add|<msgId>|<appId>|<text...>", and
 * "del|<msgId>"), and passes the watch's "dismiss <msgId>" frames to the listener.
 */
package com.mediatek.ctrl.notification;

import android.content.Context;

import com.mediatek.wearable.Controller;

public class NotificationController extends Controller {
    /** Told when the watch user dismisses a notification that the phone sent. */
    public interface Listener {
        void onNotificationDismissed(int msgId);
    }

    private static NotificationController instance;
    private static Listener listener;

    private NotificationController() {
        super("mtk_noti", 9);
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public void sendNotfications(NotificationData data) {
        if (data == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("add|").append(data.getMsgId()).append('|').append(data.getAppID());
        if (data.getTextList() != null) {
            for (String s : data.getTextList()) {
                sb.append('|').append(s);
            }
        }
        sendPayload(sb.toString());
    }

    public void sendDelNotfications(int msgId) {
        sendPayload("del|" + msgId);
    }

    private void sendPayload(String payload) {
        byte[] bytes = payload.getBytes();
        send("mtk_noti notification 0 0 " + bytes.length + " ", bytes, false, false, 0);
    }

    /** "mtk_noti 0 0 <len> dismiss <msgId>" from the watch. */
    @Override
    public void onReceive(byte[] data) {
        String[] words = new String(data).trim().split(" ");
        for (int i = 0; i + 1 < words.length; i++) {
            if ("dismiss".equals(words[i]) && listener != null) {
                try {
                    listener.onNotificationDismissed(Integer.parseInt(words[i + 1]));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
    }
}
