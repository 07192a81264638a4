/*
 * Receives call state changes from the telephony service and forwards them to the connected watch.
 * It stays silent once stopListening has been called, while the call alert preference is off (it
 * defaults to on), or while no watch is connected.
 */
package com.dorlebex.hitfitpro.common.service;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.CallController;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * Tells the watch about phone calls while call alerts are on: an HTSmart band (modes 4/16) gets
 * the ringing number as a call message, a MediaTek watch gets each call state on its call channel.
 */
public class CallStateListener extends PhoneStateListener {
    private final Context context;
    /**
     * Starts true and can only go to false. No method turns it back on, so a stopped listener
     * stays silent.
     */
    private boolean listening = true;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (!listening || !PreferenceUtils.getBoolean(context, Constants.PUSH_CALL, true)) {
            return;
        }
        WearableBleManager manager = WearableBleManager.getInstance();
        if (!manager.isConnected()) {
            return;
        }
        Log.d("CallStateListener", "call state " + state);
        if (manager.isLeMode()) {
            // In this mode only the ringing state is sent. A null number is sent as an empty
            // string, and the number fills both text arguments.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                String number = incomingNumber == null ? "" : incomingNumber;
                DeviceSyncManager.getInstance().getDeviceHandler().pushMessage(0, (byte) 0x01, number, number);
            }
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            CallController.getInstance().sendCallState(CallController.CALL_RINGING, incomingNumber);
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            CallController.getInstance().sendCallState(CallController.CALL_OFFHOOK, incomingNumber);
        } else {
            // Every state other than ringing and off-hook is reported as idle. The number is
            // passed as given, which may be null.
            CallController.getInstance().sendCallState(CallController.CALL_IDLE, incomingNumber);
        }
    }

    public void stopListening() {
        listening = false;
    }
}
