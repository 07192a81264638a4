/*
 * Controls media playback and volume by sending key events. handleMediaButton toggles playback:
 * when music is active it pauses, first through ordered MEDIA_BUTTON broadcasts and then, if
 * playback continues, through a play-pause key sent via AudioManager; otherwise it sends a play
 * key. previousTrack, nextTrack and the volume methods act directly through the shared
 * audioManager, which the first method called fetches from its context. The key methods sleep on
 * the calling thread between press and release, 200 ms each and up to 700 ms for a pause, so
 * calling them on the UI thread stalls it.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;

public class MediaKeyController {
    public static MediaKeyController instance;

    public static MediaKeyController getInstance() {
        if (instance == null) {
            instance = new MediaKeyController();
        }

        return instance;
    }

    /**
     * Fetched by handleMediaButton, previousTrack, nextTrack, volumeUp or volumeDown on first
     * use.
     */
    private AudioManager audioManager = null;
    private long lastEventTime = 0;

    /**
     * If no AudioManager can be obtained, the call does nothing. Example: with a track playing,
     * isMusicActive is true and the pause path runs; with nothing playing, a play key is sent.
     */
    public void handleMediaButton(Context context) {
        lastEventTime = SystemClock.uptimeMillis();

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        }

        boolean isMusicActive = audioManager.isMusicActive();
        if (isMusicActive) {
            pausePlayback(context);
        } else {
            resumePlayback(context);
        }
    }

    private void pausePlayback(Context context) {
        try {
            // Tries the broadcast route first, then waits 500 ms so a player has time to react
            // before isMusicActive is checked again.
            sendMediaKeyBroadcast(KeyEvent.KEYCODE_MEDIA_PAUSE);
            Thread.sleep(500);
            // Music still active means the broadcast had no effect, so the toggle key is sent
            // directly; because playback is running, it pauses rather than starts.
            if (audioManager.isMusicActive()) {
                // The 200 ms sleep separates the press from the release.
                audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0, 248, 0xe2, 8));
                Thread.sleep(200);
                audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0, 248, 0, 8));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a press intent and a release intent, each stamped with the uptime when it is created,
     * and sends both in that order as ordered broadcasts through the application object, with no
     * permission, result receiver or extras; any key code can be passed in.
     */
    private void sendMediaKeyBroadcast(int keyCodeMediaPause) {
        Intent keyEvent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyEvent.putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
                        keyCodeMediaPause, 0));

        Intent keyEvent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyEvent2.putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
                        keyCodeMediaPause, 0));
        HitFitApplication.getInstance().sendOrderedBroadcast(keyEvent, null, null, null, -1, null, null);
        HitFitApplication.getInstance().sendOrderedBroadcast(keyEvent2, null, null, null, -1, null, null);
    }

    //resume playing
    private void resumePlayback(Context context) {
        // Unlike the pause path, no broadcast is tried and isMusicActive is not rechecked; the
        // play key is sent once as a press and a release.
        try {
            //start playing
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PLAY, 0, 0, 248, 0xe2, 8));
            Thread.sleep(200);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PLAY, 0, 0, 248, 0, 8));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a press and a release of the previous key, 200 ms apart, through the cached
     * audioManager; nextTrack does the same with the next key.
     */
    public void previousTrack(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        try {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0, 0, 248, 0xe2, 8));
            Thread.sleep(200);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0, 0, 248, 0, 8));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void nextTrack(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        try {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_NEXT, 0, 0, 248, 0xe2, 8));
            Thread.sleep(200);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(65535L, 200L, KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_NEXT, 0, 0, 248, 0, 8));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches audioManager from the given context if no key has fetched it yet. FLAG_SHOW_UI
     * shows the system volume panel.
     */
    public void volumeUp(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        }

        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Lowers the music stream by one step with the volume panel shown, returning early only if no
     * AudioManager is available.
     */
    public void volumeDown(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }
}
