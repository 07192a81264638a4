package com.dorlebex.hitfitpro.bluetooth.controller;

import com.mediatek.wearable.Controller;

/**
 * The call channel of the watch link: tells the watch that the phone rings (with the caller's
 * number), that a call was taken or that it ended.
 */
public class CallController extends Controller {
    public static final int CALL_IDLE = 0;
    public static final int CALL_RINGING = 1;
    public static final int CALL_OFFHOOK = 2;
    private static CallController instance;

    private CallController() {
        super("mtk_call", 9);
    }

    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    public void sendCallState(int state, String number) {
        byte[] payload = (state + "|" + (number == null ? "" : number)).getBytes();
        send("mtk_call call 0 0 " + payload.length + " ", payload, false, false, 0);
    }
}
