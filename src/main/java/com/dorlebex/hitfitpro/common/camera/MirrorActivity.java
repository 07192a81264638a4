/*
 * Drives the front camera through the old Camera API. The preview starts only once the surface
 * exists and the camera permission is granted, whichever comes last. Shots are saved as JPEG files
 * named by the current millisecond, and preview restarts after each shot. The camera is released
 * when the surface goes away.
 */
package com.dorlebex.hitfitpro.common.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.event.RemoteCameraEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * In-app camera for the band's remote shutter: a front-camera (mirror) preview; the shutter button
 * or a band camera command (any RemoteCameraEvent except 1, which asks to open the camera) takes a
 * picture into the app's Pictures folder. Leaving the screen takes the band out of camera mode.
 */
public class MirrorActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int CAMERA_REQUEST = 0x402;

    /**
     * Non-null only between a successful open in startPreview and releaseCamera.
     */
    private Camera camera;
    /**
     * Set while the preview surface exists; startPreview waits for it.
     */
    private SurfaceHolder holder;
    /**
     * True from takePicture until its callback or a release, so repeated band commands or taps
     * during a shot are ignored.
     */
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        SurfaceView preview = findViewById(R.id.sv_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // Registered here and unregistered in onDestroy, so band commands reach this screen for
        // its whole life.
        EventBus.getDefault().register(this);
        // Without permission, the request's result starts the preview; with it, surfaceCreated
        // does.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or empty results from a cancelled dialog, shows the toast and leaves the
        // preview off.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        } else if (requestCode == CAMERA_REQUEST) {
            Toast.makeText(this, R.string.commonPermission_deny, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // Surface creation and permission grant can arrive in either order; both call
        // startPreview, which goes ahead only when both hold.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        releaseCamera();
    }

    private void startPreview() {
        // The camera != null check stops a second open when both paths fire.
        if (camera != null || holder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open(frontCameraId());
            // A fixed 90 degree rotation, whatever the device orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("MirrorActivity", "camera", e);
            // An open or preview failure releases any half-opened camera, so a later startPreview
            // can retry.
            releaseCamera();
            Toast.makeText(this, R.string.camera_openFail, Toast.LENGTH_SHORT).show();
        }
    }

    private int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Without a front camera it falls back to camera 0; with no camera at all, Camera.open
        // fails and the catch shows the toast.
        return 0;
    }

    public void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        // Only the JPEG callback is given; shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Cleared first so a failed save does not block later shots.
                taking = false;
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // The timestamp names the file, e.g. IMG_1500000000000.jpg.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    Toast.makeText(MirrorActivity.this, getString(R.string.camera_saved, file.getName()), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("MirrorActivity", "save", e);
                }
                // Preview stops after a shot; it is restarted only if this camera is still the
                // open one, since the screen may have released it meanwhile.
                if (cam == camera) {
                    cam.startPreview();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteCamera(RemoteCameraEvent event) {
        // Command 1 only asks to open the camera, which this screen already is, so it takes no
        // shot; every other value shoots.
        if (event.getCommand() != 1) {
            takePicture();
        }
    }

    private void releaseCamera() {
        taking = false;
        if (camera != null) {
            // Preview is stopped before the camera is released, and the field is cleared so
            // startPreview can open it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseCamera();
        // Runs on every destroy, back button included, so the band never stays in camera mode
        // after this screen.
        DeviceSyncManager.getInstance().getDeviceHandler().setCameraMode(false);
        super.onDestroy();
    }
}
