package com.dorlebex.hitfitpro.media.remotecamera;

import com.dorlebex.hitfitpro.bluetooth.PedometerCommands;
import com.dorlebex.hitfitpro.common.event.RemoteCameraEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Remote shutter from a KCT watch (SET,14,v): the value goes to the screens as a RemoteCameraEvent
 * (1 opens the camera), and the watch gets its answer framed like every pedometer command.
 */
public class RemoteCameraManager {
    private static RemoteCameraManager instance;

    public static synchronized RemoteCameraManager getInstance() {
        if (instance == null) {
            instance = new RemoteCameraManager();
        }
        return instance;
    }

    public void setValue(int value) {
        EventBus.getDefault().post(new RemoteCameraEvent(value));
    }

    public void sendCommand(String command) {
        PedometerCommands commands = PedometerCommands.getInstance();
        commands.sendBytes(commands.buildCommand(command).getBytes());
    }
}
