package com.dorlebex.hitfitpro.common.receiver;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.mediatek.ctrl.notification.NotificationData;

import java.util.ArrayList;

/**
 * The notifications sent to the watch, kept (in the preference "NOTIFICATION_STORE") until they
 * are removed on the phone or dismissed on the watch.
 */
public class NotificationStore {
    private static final String KEY = "NOTIFICATION_STORE";
    private static NotificationStore instance;
    private final ArrayList<NotificationData> notifications = new ArrayList<NotificationData>();

    @SuppressWarnings("unchecked")
    private NotificationStore() {
        Object saved = PreferenceUtils.getObject(HitFitApplication.getInstance(), KEY);
        if (saved instanceof ArrayList) {
            notifications.addAll((ArrayList<NotificationData>) saved);
        }
    }

    public static synchronized NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
        }
        return instance;
    }

    /** The live list: changes to it are kept by the next save(). */
    public ArrayList<NotificationData> getNotifications() {
        return notifications;
    }

    /** Adds the notification unless an equal one is kept already. */
    public synchronized void add(NotificationData data) {
        if (!notifications.contains(data)) {
            notifications.add(data);
        }
    }

    public synchronized void remove(String msgId) {
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (String.valueOf(notifications.get(i).getMsgId()).equals(msgId)) {
                notifications.remove(i);
            }
        }
    }

    public synchronized void save() {
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), KEY, new ArrayList<NotificationData>(notifications));
    }
}
