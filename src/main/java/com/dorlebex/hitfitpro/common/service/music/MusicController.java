/*
 * Turns messages on the watch link's "mtk_music" channel into media actions on the phone. A single
 * lazily created instance keeps the Context given to the first getInstance call. onReceive reads
 * the last word of each message and calls the matching MediaKeyController method. Other words are
 * ignored.
 */
package com.dorlebex.hitfitpro.common.service.music;

import android.content.Context;

import com.dorlebex.hitfitpro.common.util.MediaKeyController;
import com.mediatek.wearable.Controller;

/**
 * The music channel of the watch link: the watch's play/pause, next, previous and volume keys
 * ("mtk_music 0 0 <len> play|next|prev|volup|voldown") drive the phone's player.
 */
public class MusicController extends Controller {
    private static MusicController instance;
    private final Context context;

    private MusicController(Context context) {
        super("mtk_music", 9);
        this.context = context;
    }

    /**
     * Later calls return the first instance, and the Context they pass is not used.
     */
    public static synchronized MusicController getInstance(Context context) {
        if (instance == null) {
            instance = new MusicController(context);
        }
        return instance;
    }

    @Override
    public void onReceive(byte[] data) {
        // trim lets a trailing newline still match, e.g. "mtk_music 0 0 4 play" gives key "play";
        // empty data gives key "", which matches nothing.
        String[] words = new String(data).trim().split(" ");
        String key = words[words.length - 1];
        MediaKeyController keys = MediaKeyController.getInstance();
        if ("play".equals(key) || "pause".equals(key)) {
            keys.handleMediaButton(context);
        } else if ("next".equals(key)) {
            keys.nextTrack(context);
        } else if ("prev".equals(key)) {
            keys.previousTrack(context);
        } else if ("volup".equals(key)) {
            keys.volumeUp(context);
        } else if ("voldown".equals(key)) {
            keys.volumeDown(context);
        }
    }
}
