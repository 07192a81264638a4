/*
 * Stand-in for the MediaTek wearable SDK's RemoteCameraController: the watch's remote shutter.
 * A frame "mtk_camera 0 0 <len> <command>" from the watch reaches the listener as the command
 * number (1 open the camera, 2 take a picture, 0 close).
 */
package com.mediatek.camera.service;

import com.mediatek.wearable.Controller;

public class RemoteCameraController extends Controller {
    public interface CameraListener {
        void onCameraCommand(int command);
    }

    private static RemoteCameraController instance;
    private static CameraListener listener;

    private RemoteCameraController() {
        super("mtk_camera", 9);
    }

    public static synchronized RemoteCameraController getInstance() {
        if (instance == null) {
            instance = new RemoteCameraController();
        }
        return instance;
    }

    public static void setListener(CameraListener l) {
        listener = l;
    }

    @Override
    public void onReceive(byte[] data) {
        String[] words = new String(data).trim().split(" ");
        if (words.length < 5 || listener == null) {
            return;
        }
        try {
            listener.onCameraCommand(Integer.parseInt(words[words.length - 1]));
        } catch (NumberFormatException ignored) {
        }
    }
}
