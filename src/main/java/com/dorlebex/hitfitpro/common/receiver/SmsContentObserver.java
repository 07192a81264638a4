/*
 * Watches the SMS provider and, on each change, reads the newest inbox row. If its _id is higher
 * than the last one seen, the row is forwarded; otherwise it is only recorded. lastSmsId is the
 * state shared by the constructor and onChange. The constructor seeds it with the current newest
 * id, so messages already in the inbox are not sent.
 */
package com.dorlebex.hitfitpro.common.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;

/**
 * Forwards each newly received SMS (the newest inbox row not sent before) to the watch while SMS
 * alerts are on: to an HTSmart band (modes 4/16) as an SMS message, to a MediaTek watch as a
 * notification.
 */
public class SmsContentObserver extends ContentObserver {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final Context context;
    /**
     * Stays -1 when the inbox is empty or cannot be read, so the first row seen after that counts
     * as new whatever its id.
     */
    private long lastSmsId = -1;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.lastSmsId = queryNewestId();
    }

    /**
     * Returns the highest _id in the inbox by reading the first row of a descending sort. Any
     * query failure is printed and turned into -1.
     */
    private long queryNewestId() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX, new String[]{"_id"}, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Returns before touching lastSmsId. A message that arrives while alerts are off or the
        // watch is not connected is therefore sent on a later change, if it is still the newest
        // row.
        if (!PreferenceUtils.getBoolean(context, Constants.PUSH_SMS, true)
                || !WearableBleManager.getInstance().isConnected()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX, new String[]{"_id", "address", "body"},
                    null, null, "_id DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            // Records the id even when it is not new, so the baseline follows the inbox. For
            // example, it drops to 9 after row 10 is deleted.
            if (id <= lastSmsId) {
                lastSmsId = id;
                return;
            }
            lastSmsId = id;
            String address = cursor.getString(1);
            String body = cursor.getString(2);
            Log.d("SmsContentObserver", "new sms from " + address);
            if (WearableBleManager.getInstance().isLeMode()) {
                // Sends the sender and the text joined by a colon. For example, 555 and hi become
                // 555:hi.
                DeviceSyncManager.getInstance().getDeviceHandler().pushMessage(0, (byte) 0x02,
                        address + ":" + body, "SMS");
            } else {
                NotificationData data = new NotificationData();
                // The row id, cast to int, becomes the message id.
                data.setMsgId((int) id);
                data.setPackageName("sms");
                data.setAppID("10000");
                data.setWhen(System.currentTimeMillis());
                data.setTextList(new String[]{address, body});
                NotificationController.getInstance(context).sendNotfications(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
