package com.dorlebex.hitfitpro.common.event;

/**
 * Camera command from the band; 1 opens the camera.
 */
public class RemoteCameraEvent {

    private int command;

    public RemoteCameraEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
