/*
 * A lazily created singleton driven by handleCommand with the argument of the watch's command.
 * Starting plays a ringtone on the alarm stream, vibrates in a repeating pattern and may open
 * FindPhoneActivity. Stopping ends sound and vibration. The ringtone is created once and kept for
 * later rounds.
 */
package com.dorlebex.hitfitpro.bluetooth.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.FindPhoneActivity;

/**
 * "Find my phone" from the watch (SET,40,x): any value but "0" rings and vibrates the phone and
 * opens the "phone is being found" screen; "0", or the screen's confirm button, stops it.
 */
public class PhoneFinder {
    private static PhoneFinder instance;
    private Ringtone ringtone;
    /**
     * True from startFinding until stopFinding.
     */
    private boolean finding;

    public static synchronized PhoneFinder getInstance() {
        if (instance == null) {
            instance = new PhoneFinder();
        }
        return instance;
    }

    public void handleCommand(String arg) {
        // The argument is trimmed, so " 0 " also stops; null or any other value, such as "1",
        // starts.
        if ("0".equals(arg == null ? null : arg.trim())) {
            stopFinding();
        } else {
            startFinding();
        }
    }

    public boolean isFinding() {
        return finding;
    }

    /**
     * A repeat start while already finding does not restart the playing ringtone, but calls
     * vibrate again, which restarts the pattern.
     */
    private synchronized void startFinding() {
        Context context = HitFitApplication.getInstance();
        Log.d("PhoneFinder", "watch is looking for the phone");
        finding = true;
        if (ringtone == null) {
            // Falls back to the default ringtone when there is no alarm sound; with neither, only
            // vibration and the screen remain.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                // Played on the alarm stream, so the alarm volume applies rather than the ringer
                // volume.
                ringtone.setStreamType(AudioManager.STREAM_ALARM);
            }
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Pattern: no delay, 800 ms on, 400 ms off; repeat index 0 loops from the start until
            // cancel().
            vibrator.vibrate(new long[]{0, 800, 400}, 0);
        }
        // The screen opens only while the preference "find_it" is false. NEW_TASK is needed
        // because the context is the application, not an activity.
        if (!PreferenceUtils.getBoolean(context, "find_it", false)) {
            Intent intent = new Intent(context, FindPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Public so the screen's confirm can call it; the ringtone is stopped but kept for the next
     * round.
     */
    public synchronized void stopFinding() {
        finding = false;
        if (ringtone != null) {
            ringtone.stop();
        }
        Context context = HitFitApplication.getInstance();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
