/*
 * Runs the firmware check and update as a started foreground service with no logic of its own.
 * Creation puts up a low-importance notification and asks FotaManager to report the watch. Each
 * start intent's action then selects one FotaManager call, and destruction detaches FotaManager
 * before the notification is removed. FotaManager, a shared singleton, does the work and holds the
 * state between these calls.
 */
package com.dorlebex.hitfitpro.fota.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.fota.manager.FotaManager;

/**
 * The firmware update service behind FirmWareUpdateAct. On start it reports the watch's state
 * (connectSuccess, checkInfoOk / checkInfoError); "com.dorlebex.check" checks the server's
 * version (checkOK with newVersionName / checkFail) and "com.dorlebex.checkEndUpdate" downloads
 * the image and sends it to the watch (downloadService, updateService, updateEndService,
 * updateError, parameterError). The work is FotaManager's.
 */
public class UpdateService extends Service {
    public static final String ACTION_CHECK = "com.dorlebex.check";
    public static final String ACTION_UPDATE = "com.dorlebex.checkEndUpdate";
    private static final String CHANNEL = "dorlebex_fota";

    @Override
    public void onCreate() {
        super.onCreate();
        // Going to the foreground first keeps the service running while the device report and
        // later transfers proceed; the notification comes from buildNotification.
        startForeground(1193047, buildNotification());
        FotaManager.getInstance().reportDeviceInfo();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches neither constant, so that start does
        // nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CHECK.equals(action)) {
            FotaManager.getInstance().checkVersion();
        } else if (ACTION_UPDATE.equals(action)) {
            FotaManager.getInstance().startUpdate();
        }
        // The system does not recreate the service after killing it, so an interrupted check or
        // update needs a new start intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FotaManager.getInstance().detach();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        // Notification channels exist only from Android O, and there the channel must exist before
        // the notification names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.firm_update),
                    NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.firm_update))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
    }
}
