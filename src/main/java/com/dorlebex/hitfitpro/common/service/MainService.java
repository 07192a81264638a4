/*
 * Keeps the phone linked to a paired wearable from a started, unbound foreground service. onCreate
 * registers the service with EventBus, then registerService wires broadcast receivers, the shared
 * WearableManager controllers, battery and status listeners, and SMS, call, camera, notification,
 * GPS-sport and Bluetooth helpers; it then posts the foreground notification and starts a
 * 15-second reconnect timer. onStartCommand and ConnectDataEvent re-run registerService only when
 * WearableManager reports an empty controller list, so a lost registration can be rebuilt.
 * EventMessage events drive SportTracker by numeric type. onDestroy removes the controllers and
 * listeners, cancels the timer and stops SMS, notification and call listening.
 */
package com.dorlebex.hitfitpro.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.BluetoothTaskManager;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionManager;
import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;
import com.dorlebex.hitfitpro.bluetooth.controller.BatteryStatusController;
import com.dorlebex.hitfitpro.bluetooth.controller.CallController;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.ConnectDataEvent;
import com.dorlebex.hitfitpro.common.receiver.NotificationReceiver18;
import com.dorlebex.hitfitpro.common.receiver.SmsContentObserver;
import com.dorlebex.hitfitpro.common.service.music.MusicController;
import com.dorlebex.hitfitpro.common.util.LogCollector;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.EventMessage;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.GpsSportServiceManager;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.SportTracker;
import com.dorlebex.hitfitpro.media.remotecamera.RemoteCameraListener;
import com.dorlebex.hitfitpro.startpage.StartPageAct;
import com.mediatek.camera.service.RemoteCameraController;
import com.mediatek.ctrl.epo.EpoDownloadController;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.map.MapController;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.sos.SOSController;
import com.mediatek.ctrl.sync.DataSyncController;
import com.mediatek.ctrl.yahooweather.YahooWeatherController;
import com.mediatek.leprofiles.PxpFmStatusChangeListener;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.leprofiles.bas.BatteryChangeListener;
import com.mediatek.wearable.VxpInstallController;
import com.mediatek.wearable.WearableManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>The background service is used to monitor notifications, mobile messages,
 * music control, etc.</p>
 */
public class MainService extends Service {
    /**
     * Set to the application instance in onCreate before startForegroundNotification runs, because
     * that method takes its NotificationManager, colors and intents from this context.
     */
    private static Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static final Context hitFitApp = HitFitApplication.getInstance().getApplicationContext();
    private NotificationReceiver18 systemNotificationService = null;
    private CallStateListener callStateListener = null;
    private static NotificationReceiver18 notificationReceiver;
    private RemoteCameraListener remoteCameraListener = null;
    private NotificationListener notificationListener = null;
    /**
     * Owned by scheduleReconnect, which reuses the timer and swaps the task; onDestroy cancels
     * both through cancelTimer.
     */
    private Timer reconnectTimer;
    private TimerTask reconnectTask;
    private boolean isConnect = false;
    private SmsContentObserver smsObserver = null;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the service; it
     * only carries the delayed SMS observer registration, which onDestroy clears.
     */
    private final Handler smsHandler = new Handler();

    /**
     * Acts only while WearableManager reports itself available; otherwise every broadcast is
     * logged and dropped. Of the registered actions, only sync-data queries, screen-off and
     * user-present change state; screen-on and the command action are only logged.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ContentValues", "MainService onReceive action = " + action);
            if (WearableManager.getInstance().isAvailable()) {
                // Sync-data query broadcasts are passed whole to DeviceSyncManager, which reads
                // what it needs from the intent.
                if ("com.dorlebex.hitfitpro.ACTOIN_QUERY_SMARTWATCH_SYNC_DATA".equals(action)) {
                    Log.d("yht_bt_0311", "recevier");
                    DeviceSyncManager.getInstance().handleResponse(intent);
                }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Screen-off stores 1 and unlock (user present) stores 0, so the flag tracks
                    // whether the user is away from the phone rather than the raw screen state.
                    HitFitApplication.getInstance().setScreenON(1);
                    Log.d("ContentValues", "onReceive:************* "+1);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    HitFitApplication.getInstance().setScreenON(0);
                    Log.d("ContentValues", "onReceive:************* "+0);
                }
            }
        }
    };

    /**
     * Forwards the level to BindingInfo only while charging and when the level is known: (80,
     * true) calls setMode(80), while (80, false) or (-1, true) is ignored.
     */
    private BatteryChangeListener batteryListener = new BatteryChangeListener() {
        @Override
        public void onBatteryValueChanged(int bl, boolean isCharge) {
            if (isCharge && bl != -1) {
                BindingInfo.getInstance().setMode(bl);
            }
        }
    };

    /**
     * Any proximity/find-me status change makes ConnectionManager re-check the link; the listener
     * passes no state of its own.
     */
    private PxpFmStatusChangeListener fmStatusListener = new PxpFmStatusChangeListener() {
        @Override
        public void onStatusChange() {
            ConnectionManager.getInstance().refreshConnection();
        }
    };

    @Override
    public void onCreate() {
        appContext = HitFitApplication.getInstance();
        // EventBus throws if the same subscriber registers twice, so registration is guarded in
        // case onCreate runs again on a registered instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must precede startForegroundNotification and scheduleReconnect so the controllers exist
        // before the first reconnect attempt, which fires with no delay.
        registerService();
        startForegroundNotification();
        scheduleReconnect();
        super.onCreate();
    }

    /**
     * Can run more than once in a service's life, from onCreate and again from onStartCommand or
     * sysncConectData whenever the controller list has gone empty.
     */
    private void registerService() {
        Log.i("ContentValues", "registerService");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorlebex.hitfitpro.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        intentFilter.addAction("com.dorlebex.hitfitpro.ACTOIN_QUERY_SMARTWATCH_SYNC_DATA");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // From API 33 the receiver is registered as not exported, so only system broadcasts and
        // this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, intentFilter);
        }

        /**
         * apply forecast service
         */
        WearableManager wearableManager = WearableManager.getInstance();
        // The same eleven controllers are removed in onDestroy; a non-empty controller list is the
        // signal onStartCommand and sysncConectData use to skip registering again.
        wearableManager.addController(YahooWeatherController.getInstance(hitFitApp));
        /**
         * apply camera service
         */
        wearableManager.addController(RemoteCameraController.getInstance());
        /**
         * apply notification service
         */
        wearableManager.addController(NotificationController.getInstance(hitFitApp));
        /**
         * apply location service
         */
        wearableManager.addController(MapController.getInstance(hitFitApp));
        /**
         * apply vxp tool service
         */
        wearableManager.addController(VxpInstallController.getInstance());
        /**
         * apply  sync data time service
         */
        wearableManager.addController(DataSyncController.getInstance(hitFitApp));
        /**
         * apply epo tool service
         */
        wearableManager.addController(EpoDownloadController.getInstance());
        /**
         * apply music tool service
         */
        wearableManager.addController(MusicController.getInstance(hitFitApp));
        /**
         * apply call tool service
         */
        wearableManager.addController(CallController.getInstance());
        /**
         * apply  alarm tool service
         */
        wearableManager.addController(AlarmController.getInstance());
        /**
         * apply sos tool service
         */
        wearableManager.addController(SOSController.getInstance());

        /**
         * apply public ble manager
         */
        WearableBleManager.getInstance();
        /**
         * apply Battery change listener
         */
        BatteryStatusController.registerListener(batteryListener);
        /**
         * apply change listener
         */
        PxpFmStatusRegister.getInstance().registerFmListener(fmStatusListener);
        /**
         * upgrade apply
         */
        FotaOperator.getInstance(hitFitApp);
        // The helper starts run last, after all controllers and listeners are in place; SMS
        // observation itself is deferred by 1.5 s.
        registerSmsObserver();
        startCallService();
        startRemoteCameraService();
        startNotificationService();
        startLogcatHelper();
        initGpsSport();
        startBluetoothTasks();
    }

    private void initGpsSport() {
        // Hands this service to GpsSportServiceManager.
        GpsSportServiceManager.getInstance().register(this);
    }

    private void startLogcatHelper() {
        // Log collection starts only when the "logcat_helper" preference is true; it defaults to
        // off.
        if (PreferenceUtils.getBoolean(this, "logcat_helper", false)) {
            LogCollector.getInstance(this).startLogcat();
        }
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and later a notification with no existing channel is not shown, so the
        // "dorlebex_noti" channel is created first at high importance; older versions ignore the
        // channel id set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "dorlebex_noti";
            String channelName = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setLightColor(ContextCompat.getColor(appContext, R.color.mainBg));
            notificationChannel.setDescription(getString(R.string.commonUI_noti));
            manager.createNotificationChannel(notificationChannel);
        }
        // Tapping the ongoing notification opens StartPageAct.
        Intent intent = new Intent(appContext, StartPageAct.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        Log.d("ContentValues", "restartService: not enter");
        Log.d("ContentValues", "restartService: enter");

        Resources r = HitFitApplication.getInstance().getResources();
        Bitmap bm = BitmapFactory.decodeResource(r, R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(appContext)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.commonUI_noti))
                .setSmallIcon(R.drawable.logo_alpha)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setChannelId("dorlebex_noti")
                .setContentIntent(pendingIntent)
                .build();

        // A fixed id means each call replaces the same notification instead of adding another.
        startForeground(1193046, notification);
    }

    /**
     * Either argument may be null. A cancelled Timer stops its thread and can never schedule
     * again; exceptions are printed, not thrown.
     */
    public void cancelTimer(Timer timer, TimerTask task) {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (task != null) {
                task.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSmsObserver() {
        smsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == smsObserver) {
                    smsObserver = new SmsContentObserver(HitFitApplication.
                            getInstance(), new Handler(Looper.getMainLooper()));
                }
                Uri uri = Uri.parse("content://sms");
                if (getContentResolver() != null) {
                    getContentResolver().registerContentObserver(uri, true, smsObserver);
                }
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        Log.i("ContentValues", "onDestroy");
        super.onDestroy();
        // Pending callbacks are dropped first so a delayed SMS registration cannot run after
        // teardown.
        smsHandler.removeCallbacksAndMessages(null);
        // Teardown runs in one try block: if any step throws, the steps after it are skipped and
        // the exception is only printed.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            stopForeground(true);
            unregisterReceiver(screenReceiver);
            WearableManager wearableManager = WearableManager.getInstance();
            wearableManager.removeController(CallController.getInstance());
            wearableManager.removeController(AlarmController.getInstance());
            wearableManager.removeController(RemoteCameraController.getInstance());
            wearableManager.removeController(NotificationController.getInstance(hitFitApp));
            wearableManager.removeController(MusicController.getInstance(hitFitApp));
            wearableManager.removeController(VxpInstallController.getInstance());
            wearableManager.removeController(DataSyncController.getInstance(hitFitApp));
            wearableManager.removeController(EpoDownloadController.getInstance());
            // WearableBleManager is removed as a listener rather than as a controller.
            wearableManager.unregisterWearableListener(WearableBleManager.getInstance());
            wearableManager.removeController(MapController.getInstance(hitFitApp));
            wearableManager.removeController(YahooWeatherController.getInstance(hitFitApp));
            wearableManager.removeController(SOSController.getInstance());
            /**
             * unregister battery listener
             */
            BatteryStatusController.unregisterListener();
            PxpFmStatusRegister.getInstance().unregisterFmListener(fmStatusListener);
            // Stops the 15-second reconnect loop; its Timer cannot be reused afterwards.
            cancelTimer(reconnectTimer, reconnectTask);
            stopSmsService();
            stopNotificationService();
            stopCallService();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    /**
     * stop sms listen service
     */
    public void stopSmsService() {
        Log.i("ContentValues", "stopSmsService()");
        // Does nothing if the delayed registration never created an observer; the observer stays
        // in the field after unregistering.
        if (getContentResolver() != null && smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    /**
     * start call listen service
     */
    public void startCallService() {
        Log.i("ContentValues", "startCallService()");
        // An existing listener is reused, so repeated starts do not create duplicates.
        if (null == callStateListener) {
            callStateListener = new CallStateListener(hitFitApp);
        }
        TelephonyManager telephonyManager = (TelephonyManager) hitFitApp.getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are delivered to the listener.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * stop call listen service
     */
    public void stopCallService() {
        Log.i("ContentValues", "stopCallService()");
        if (null != callStateListener) {
            TelephonyManager telephonyManager = (TelephonyManager) hitFitApp.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE detaches the listener from telephony before it stops its own work;
            // clearing the field lets the next startCallService build a fresh one.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener.stopListening();
            callStateListener = null;
        }
    }

    /**
     * start remote camera listen service
     */
    public void startRemoteCameraService() {
        Log.i("ContentValues", "startRemoteCameraService()");
        // Each call builds a new listener and replaces the one held by RemoteCameraController.
        remoteCameraListener = new RemoteCameraListener(hitFitApp);
        RemoteCameraController.setListener(remoteCameraListener);
    }

    /**
     * start notification  listen service
     */
    public void startNotificationService() {
        Log.i("ContentValues", "startNotificationService()");
        notificationListener = new NotificationListener();
        // The controller holds this listener until stopNotificationService resets it to null.
        NotificationController.setListener(notificationListener);
    }

    /**
     * stop notification  listen service
     */
    public void stopNotificationService() {
        Log.i("ContentValues", "stopNotificationService()");
        NotificationController.setListener(null);
        notificationListener = null;
    }

    /**
     * Delivered on the main thread. Types map as 1 start a sport with the message extra, 2 stop
     * it, 3 setState(3), 4 setState(1), 5 and 6 start and stop location tracking; any other type
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startGpsSport(EventMessage eventMessage) {
        Log.d("tempcan", "startGpsSport: ");
        switch (eventMessage.getType()) {
            case 1:
                SportTracker.getInstance().startSport(this, eventMessage.getExtra());
                break;
            case 2:
                SportTracker.getInstance().stopSport(this);
                break;

            case 3:
                SportTracker.getInstance().setState(3);
                break;
            case 4:
                SportTracker.getInstance().setState(1);
                break;

            case 5:
                SportTracker.getInstance().startLocationTracking();
                break;
            case 6:
                SportTracker.getInstance().stopLocationTracking();
                break;
        }
    }

    /**
     * Called from both onCreate and onStartCommand; cancelling the previous task keeps repeated
     * start commands from stacking several reconnect loops on the one timer.
     */
    private void scheduleReconnect() {
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
        }
        Log.i("dorlebex1", "reConnect  ***");
        if (reconnectTask != null) {
            reconnectTask.cancel();
        }
        // Every 15 s reconnect the bound device unless a firmware or dial update is running
        reconnectTask = new TimerTask() {

            @Override
            public void run() {
                // Both flags default to false when unset, so reconnecting proceeds unless one of
                // them has been stored as true.
                if (!PreferenceUtils.getBoolean(HitFitApplication.getInstance(),
                        "isupdate", false) &&
                        !PreferenceUtils.getBoolean(HitFitApplication.getInstance(),
                                "DIAL_UPDATE", false)) {
                    Log.i("dorlebex1", "run: 15s times");
                    // No attempt is made until a device type has been bound.
                    if (BindingInfo.getInstance().getDeviceType() != DeviceType.DEVICE_UNKNOWN) {
                        WearableBleManager.getInstance().connectBoundDevice();
                    }
                }
            }
        };
        // First run is immediate, then every 15000 ms on the Timer's own background thread, not
        // the main thread.
        reconnectTimer.schedule(reconnectTask, 0, 15 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("dorlebex1", "onStartCommand:  ");
        try {
            // Rebuilds registrations only when the controller list is empty; a failure there is
            // printed so the reconnect schedule below still runs.
            if (WearableManager.getInstance().getControllers().isEmpty()) {
                registerService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        scheduleReconnect();
        // Returns Service's default result for how the system restarts it after being killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Any ConnectDataEvent, whatever its contents, re-runs registerService on the main thread if
     * the controller list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sysncConectData(ConnectDataEvent connectDataEvent) {
        try {
            Log.d("dorlebex1", "sysncConectData: " + WearableManager.getInstance().getControllers().isEmpty());
            if (WearableManager.getInstance().getControllers().isEmpty()) {
                registerService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBluetoothTasks() {
        // Starts BluetoothTaskManager's shared instance; it is the last step of registerService.
        BluetoothTaskManager.getInstance().start();
    }


}
