package com.dorlebex.hitfitpro.common.service;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.receiver.NotificationReceiver18;
import com.mediatek.ctrl.notification.NotificationController;

/**
 * A notification dismissed on the watch is cleared on the phone too: the notification listener
 * service is sent the message id ("msgid") and cancels the matching stored notification.
 */
public class NotificationListener implements NotificationController.Listener {

    @Override
    public void onNotificationDismissed(int msgId) {
        Context context = HitFitApplication.getInstance();
        Intent intent = new Intent(context, NotificationReceiver18.class);
        intent.putExtra("msgid", msgId);
        context.startService(intent);
    }
}
