/*
 * Forwards phone notifications to a connected wearable and withdraws them again when they are
 * removed. onNotificationPosted filters each notification through isNotifiable, a global off
 * switch and a per-app preference chain. That chain writes appName, appId and clientType into
 * fields that the send methods then read, so those fields carry state from one notification to the
 * next. The device mode from WearableBleManager then selects one of three pushMessage formats or
 * the NotificationController path, and only that last path records the item in NotificationStore.
 * onNotificationRemoved and CancelHandler, which onStartCommand feeds, look items up in that store
 * to delete them from the watch or cancel them on the phone.
 */
package com.dorlebex.hitfitpro.common.receiver;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.AppInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.FirmwareVersionFormatter;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;

import java.util.ArrayList;

public class NotificationReceiver18 extends NotificationListenerService {

    /**
     * Turns a Notification plus package, tag and id into NotificationData, both when posting and
     * when matching removals, so equals on its output decides whether a removal finds a stored
     * item.
     */
    private NotificationConverter converter = null;
    private Looper looper;
    private CancelHandler handler;
    /**
     * appName, appId and clientType are set by the branch chain and matchSocialApp and read by the
     * send methods. A branch that skips one leaves the value from an earlier notification: a
     * matchSocialApp hit keeps the previous appId, and the call branch keeps the previous appName.
     */
    String appName = "App Push";
    private int appId;
    private byte clientType;
    private int typeId;
    /**
     * Its supportsSocialPush and supportsMailPush flags are refreshed only in LE mode; otherwise
     * they keep whatever they held before.
     */
    FirmwareVersionFormatter clientFilter = new FirmwareVersionFormatter();
    /**
     * isNotifiable reads and writes this. Starting at 0 means the first call always clears the
     * 3000 ms gap test, because current epoch milliseconds are far larger.
     */
    private long lastPostTime = 0l;
    String lastText = "";
    /**
     * isNewNotification reads and replaces this last forwarded item.
     */
    NotificationData lastNotification;

    public NotificationReceiver18() {
        converter = new NotificationConverter(this);
    }

    @Override
    public void onCreate() {
        // The handler is built here, and onStartCommand uses it; the framework runs onCreate
        // before onStartCommand, so it is set by then.
        looper = Looper.getMainLooper();
        handler = new CancelHandler(looper);
        super.onCreate();
    }

    /**
     * Runs on the main looper and cancels on the phone the stored notification whose msgId matches
     * the "msgid" extra of the intent that onStartCommand queued.
     */
    private final class CancelHandler extends Handler {

        public CancelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With a null intent or no extra the id stays -1, so only a stored item with msgId -1
            // could match.
            int recviedMsgId = -1;
            Intent receivedIntent = (Intent) msg.obj;
            if (receivedIntent != null) {
                recviedMsgId = receivedIntent.getIntExtra("msgid", -1);
            }

            for (NotificationData notificationData : NotificationStore.getInstance().getNotifications()) {
                if (notificationData.getMsgId() == recviedMsgId) {
                    // remove from store,then cancel
                    NotificationStore.getInstance().remove(String.valueOf(recviedMsgId));
                    NotificationStore.getInstance().save();
                    cancelNotification(
                            notificationData.getPackageName(),
                            notificationData.getTag(), notificationData.getMsgId());

                    // Only the first matching item is handled, and the loop stops right after the
                    // store was changed instead of iterating further.
                    break;
                }
            }

            super.handleMessage(msg);

        }

    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notification listener callbacks exist only from API 18 (JELLY_BEAN_MR2) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        Notification notification = sbn.getNotification();

        if (notification == null)
            return;
        Log.i("dorlebex1", "onNotificationPosted:****  " + notification.toString() + "   ****" + sbn.getPackageName());
        if (!isNotifiable(notification)) {
            return;
        }
        // Defaults to false. isNotifiable has already run by this point, so a dropped notification
        // still updates lastPostTime and lastText.
        if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "CLOSE_ALL", false)) {
            return;
        }
        boolean requestPush = true;
        // Only protocols 4 and 16 refresh the filter. Its supportsSocialPush and supportsMailPush
        // flags gate the Twitter, Skype, Gmail and Outlook branches below.
        if (WearableBleManager.getInstance().isLeMode()) {
            clientFilter.applyDeviceMode();
        }
        // This check heads the else-if chain below, so a call notification skips the other
        // branches and keeps requestPush.
        if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_CALL, true) && sbn.getPackageName().contains("com.android.incallui")) {
            appId = 10001;
            clientType = (byte) 0x01;
        }
        else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_FACEBOOK, true) && (sbn.getPackageName().contains("com.facebook.katana") || sbn.getPackageName().contains("com.facebook.orca"))) {
            appName = getResources().getString(R.string.msgPush_clientFacebook);
            appId = 10002;
            clientType = (byte) 0x07;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_TWITTER, true) && sbn.getPackageName().contains("com.twitter.android") && clientFilter.supportsSocialPush) {
            // Reached only with the Twitter preference on and supportsSocialPush set. Otherwise a
            // Twitter notification falls through to the AppInfo check and then matchSocialApp,
            // which has no Twitter case, so it is dropped unless the package is in the AppInfo
            // list.
            appName = getResources().getString(R.string.msgPush_clientTwitter);
            appId = 10003;
            clientType = (byte) 0x08;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_WHATSAPP, true) && sbn.getPackageName().contains("com.whatsapp")) {
            appName = getResources().getString(R.string.msgPush_clientWhatsApp);
            appId = 10004;
            clientType = (byte) 0x0c;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_SKYPE, true) && (sbn.getPackageName().contains("com.skype") || sbn.getPackageName().contains("com.skype.raider")) && clientFilter.supportsSocialPush) {
            appName = getResources().getString(R.string.msgPush_clientSkype);
            appId = 10005;
            clientType = (byte) 0x10;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_QQ, true) && (sbn.getPackageName().contains("com.tencent.mobileqq") || sbn.getPackageName().contains("com.tencent.qqlite"))) {
            // Package tests use contains, and the first passing branch wins, so the order of these
            // branches decides which label a package gets.
            appName = getResources().getString(R.string.msgPush_clientQQ);
            appId = 10006;
            clientType = (byte) 0x05;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_WECHAT, true) && sbn.getPackageName().contains("com.tencent.mm")) {
            appName = getResources().getString(R.string.msgPush_clientWeChat);
            appId = 10007;
            clientType = (byte) 0x06;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_GMAIL, true) && sbn.getPackageName().contains("com.google.android.gm") && clientFilter.supportsMailPush) {
            appName = getResources().getString(R.string.msgPush_clientGmail);
            appId = 10008;
            clientType = (byte) 0x11;
        } else if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_OUTLOOK, true) && sbn.getPackageName().contains("com.microsoft.office.outlook") && clientFilter.supportsMailPush) {
            appName = getResources().getString(R.string.msgPush_clientOutlook);
            appId = 10009;
            // Gmail and Outlook share clientType 0x11 and differ only in appId and appName.
            clientType = (byte) 0x11;
        } else if (AppInfo.contains(this, sbn.getPackageName())) {
            appName = "App Push";
            // user-selected apps are numbered after the built-in ids
            appId = 10010 + AppInfo.indexOf(this, sbn.getPackageName());
            clientType = -1;
        } else {
            // Only packages that no branch above accepted reach this call. It decides requestPush
            // and may set clientType and appName.
            requestPush = matchSocialApp(sbn.getPackageName());
        }

        if (requestPush) {
            // Any exception from conversion or sending is caught and logged, so one bad
            // notification ends only its own handling.
            try {
                NotificationData notificationData = converter.convert(
                        notification, sbn.getPackageName(),
                        sbn.getTag(), sbn.getId());
                notificationData.setAppID(String.valueOf(appId));
                Log.i("dorlebex1", "onNotificationPosted: push " + notificationData);
                // This runs before the connection check, so a notification seen while the watch is
                // disconnected still becomes lastNotification, and an identical one after
                // reconnecting is skipped.
                if (isNewNotification(notificationData)) {
                    if (WearableBleManager.getInstance().isConnected()) {
                        // The reported mode selects the wire format: 5 uses the id-and-text form,
                        // 2 and 15 the plain form, and 4 and 16 the form with a title argument.
                        switch (WearableBleManager.getInstance().getMode()) {
                            case 5:
                                sendIdText(notificationData);
                                break;
                            case 2:
                            case 15:
                                sendPlainText(notificationData);
                                break;
                            case 4:
                            case 16:
                                sendAppText(notificationData);
                                break;
                            // These modes send nothing for notifications.
                            case 1:
                            case 3:
                            case 10:
                            case 11:
                            case 14:
                                break;
                            default:
                                // Only this path adds the item to NotificationStore, so only items
                                // sent this way can later be found by onNotificationRemoved or
                                // CancelHandler.
                                NotificationController.getInstance(
                                        HitFitApplication.getInstance()).sendNotfications(
                                        notificationData);
                                NotificationStore.getInstance().add(notificationData);
                                break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies only in LE mode and returns false in every other mode, which drops the notification.
     * It sets clientType and appName but not appId.
     */
    private boolean matchSocialApp(String packagename) {
        if (WearableBleManager.getInstance().isLeMode()) {
            boolean instagram = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_INSTAGRAM, true);
            boolean linkedin = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINKEDIN, true);
            boolean snapchat = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_SNAPCHAT, true);
            boolean pinterest = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_PINTEREST, true);
            boolean line = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINE, true);
            boolean kakao = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_KAKAO, true);
            boolean tele = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_TELEGRAM, true);
            boolean viber = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_VIBER, true);
            Log.i("dorlebex1", "checkHTMessage: " + instagram + " " + linkedin + " " + snapchat + " " + pinterest + " " + line + " " + kakao + " " + tele + " " + viber);

            // Names are lowercased and matched by substring, and the first enabled match wins. For
            // example, "org.telegram.messenger" with the Telegram preference on passes the earlier
            // checks, then sets clientType 0x12 and appName "Telegram".
            if (instagram && packagename.toLowerCase().contains("instagram")) {
                clientType = (byte) 0x0a;
                appName = "Instagram";
                return true;
            } else if (linkedin && packagename.toLowerCase().contains("linkedin")) {
                appName = "Linkedin";
                clientType = (byte) 0x09;
                return true;
            } else if (snapchat && packagename.toLowerCase().contains("snapchat")) {
                clientType = (byte) 0x15;
                appName = "snapchat";
                return true;
            } else if (pinterest && packagename.toLowerCase().contains("pinterest")) {
                clientType = (byte) 0x0b;
                appName = "Pinterest";
                return true;
            } else if (line && packagename.toLowerCase().contains("line.android")) {
                clientType = (byte) 0x0d;
                appName = "Line";
                return true;
            } else if (kakao && packagename.toLowerCase().contains("kakao")) {
                clientType = (byte) 0x0f;
                appName = "Kakao";
                return true;
            } else if (tele && packagename.toLowerCase().contains("telegram")) {
                clientType = (byte) 0x12;
                appName = "Telegram";
                return true;
            } else if (viber && packagename.toLowerCase().contains("viber")) {
                clientType = (byte) 0x13;
                appName = "Viber";
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the text list with a space after each entry, so {"Bob","Hello"} becomes "Bob Hello ".
     * Calls (appId 10001) are never sent in this format.
     */
    private void sendPlainText(NotificationData notificationData) {
        String text = "";
        String[] textInfo = notificationData.getTextList();

        if (textInfo != null && textInfo.length > 0) {
            for (int i = 0; i < textInfo.length; i++) {
                text += textInfo[i] + " ";
            }
        }


        if (appId != 10001) {
            DeviceSyncManager.getInstance().getDeviceHandler().pushMessage(
                    2, appName, text);

        }

    }

    /**
     * Sends clientType, the text prefixed with the app name, for example "Viber:Bob Hello ", and
     * the app name again as a separate argument.
     */
    private void sendAppText(NotificationData notificationData) {
        String text = "";
        String[] textInfo = notificationData.getTextList();

        if (textInfo != null && textInfo.length > 0) {
            for (int i = 0; i < textInfo.length; i++) {
                text += textInfo[i] + " ";
            }
        }

        DeviceSyncManager.getInstance().getDeviceHandler().pushMessage(
                0, clientType, appName + ":" + text,
                "" + appName);

    }

    /**
     * Same text as sendAppText, but without the separate name argument.
     */
    private void sendIdText(NotificationData notificationData) {
        String text = "";
        String[] textInfo = notificationData.getTextList();

        if (textInfo != null && textInfo.length > 0) {
            for (int i = 0; i < textInfo.length; i++) {
                text += textInfo[i] + " ";
            }
        }

        DeviceSyncManager.getInstance().getDeviceHandler().pushMessage(
                0, clientType,
                appName + ":" + text);
    }

    /**
     * A notification counts as a repeat when its package and its second text entry both equal
     * those of the last accepted one. On a repeat, lastNotification is left unchanged.
     */
    public boolean isNewNotification(NotificationData notificationData) {
        if (lastNotification != null) {
            try {
                if (lastNotification.getPackageName().equals(notificationData.getPackageName())
                        && lastNotification.getTextList()[1].equals(notificationData.getTextList()[1])) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastNotification = notificationData;
                return true;
            }
        }
        lastNotification = notificationData;
        return true;
    }

    /**
     * Rebuilds NotificationData from the removed notification and, if an equal item is stored,
     * tells NotificationController to delete that msgId from the watch and drops it from the
     * store.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        //delete notification
        if (sbn == null)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            Notification notification = sbn.getNotification();
            if (notification == null) {
                return;
            }
            NotificationData temp = converter.convert(notification, sbn.getPackageName(),
                    sbn.getTag(), sbn.getId());
            ArrayList<NotificationData> tempList = NotificationStore.getInstance().getNotifications();

            for (NotificationData notificationData : tempList) {
                if (notificationData.equals(temp)) {
                    NotificationController.getInstance(getBaseContext()).sendDelNotfications(
                            temp.getMsgId());
                    // Removes the element equal to temp, and the break below keeps the loop from
                    // advancing over the list after it changed.
                    tempList.remove(temp);
                    NotificationStore.getInstance().save();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start command is handed to CancelHandler with its intent, so cancellation happens on
     * the main looper rather than in this call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * The binder from the superclass is the one the system uses to deliver notification callbacks,
     * so it must be returned as is.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Filters out notifications that are not private, have no time, or repeat
     * the last text within 3 seconds.
     */
    private boolean isNotifiable(Notification t) {
        // Only VISIBILITY_PRIVATE passes; that is the default when an app sets no visibility, so
        // public and secret notifications are dropped.
        if (t.visibility != Notification.VISIBILITY_PRIVATE) {
            return false;
        }
        if (t.when == 0) {
            return false;
        }
        if (t.when == 0) {
            return false;
        }
        // lastPostTime is updated on both paths, so a steady stream of posts under 3 s apart stays
        // on the text-comparison path.
        long now = System.currentTimeMillis();
        if (now - lastPostTime > 3000) {
            lastPostTime = now;
            return true;

        } else {
            lastPostTime = now;
            // lastText is written only on this path. For example, at 10000 ms a post passes on
            // time alone; at 12000 ms the gap is 2000, so its content plus title is compared with
            // the text saved by the previous in-window call.
            Bundle bundle = t.extras;
            if (bundle != null && !bundle.isEmpty()) {
                String title = bundle.getString(Notification.EXTRA_TITLE);

                CharSequence content = bundle.getCharSequence(Notification.EXTRA_TEXT);
                if (content == null)
                    content = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
                // If both content and title are null, the key becomes "nullnull", and two such
                // posts in a row within 3 s are dropped.
                if (lastText.equals(content + title)) {
                    lastText = content + title;
                    return false;
                } else {
                    lastText = content + title;
                    return true;
                }

            }
            // A post within 3 s of the last one whose extras are null or empty is always dropped.
            return false;
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }
}
