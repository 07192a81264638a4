package com.dorlebex.hitfitpro.media.remotecamera;

import android.content.Context;

import com.dorlebex.hitfitpro.common.event.RemoteCameraEvent;
import com.mediatek.camera.service.RemoteCameraController;

import org.greenrobot.eventbus.EventBus;

/**
 * Remote shutter commands from a MediaTek watch's camera channel, passed to the screens as
 * RemoteCameraEvents (1 opens the camera).
 */
public class RemoteCameraListener implements RemoteCameraController.CameraListener {
    public RemoteCameraListener(Context context) {
    }

    @Override
    public void onCameraCommand(int command) {
        EventBus.getDefault().post(new RemoteCameraEvent(command));
    }
}
