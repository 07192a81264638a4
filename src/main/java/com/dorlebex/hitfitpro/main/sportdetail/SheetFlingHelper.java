/*
 * Each frame runs on the given handler's thread. It sends a what 1001 message back to the same
 * handler, decays the velocity and posts itself again until the speed drops below MIN_VELOCITY.
 * The handler's owner must handle what 1001 and move the sheet by the Float in obj. fling and stop
 * share the velocity field and the queued frame.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.os.Handler;
import android.os.Message;

/**
 * 底部面板的惯性滑动：松手后按速度逐帧发出位移（what 1001，obj 为 Float 的 Y 偏移），
 * 速度每帧按摩擦系数衰减，直到足够小或被 stop() 打断。
 */
public class SheetFlingHelper {
    private static final int FRAME_MILLIS = 16;
    private static final float FRICTION = 0.9f;
    private static final float MIN_VELOCITY = 50f;

    private final Handler handler;
    private float velocity;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Pixels to move this frame: 2000 px/s gives 32 px, then 28.8 px at 1800 px/s, and so
            // on at 0.9 per frame.
            float delta = velocity * FRAME_MILLIS / 1000f;
            Message message = Message.obtain();
            message.what = 1001;
            message.obj = delta;
            handler.sendMessage(message);
            velocity *= FRICTION;
            if (Math.abs(velocity) >= MIN_VELOCITY) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public SheetFlingHelper(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param velocityPxPerS Y velocity of the finger in px/s; positive moves the sheet down
     */
    public void fling(int velocityPxPerS) {
        // Stopping first ensures two frame loops never run at once.
        stop();
        velocity = velocityPxPerS;
        if (Math.abs(velocity) >= MIN_VELOCITY) {
            // Flings slower than 50 px/s send no frame at all.
            handler.post(frame);
        }
    }

    public void stop() {
        // Removes a queued frame; a frame already running can still post once more only if
        // velocity is still high, which the reset below prevents.
        handler.removeCallbacks(frame);
        velocity = 0;
    }
}
