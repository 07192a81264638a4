/*
 * Asks the user, each time the activity resumes, for any of a fixed set of location, storage,
 * phone-state and SMS permissions that are still missing. A result for request code 0 that is not
 * fully granted opens a non-cancelable dialog and stops later requests from onResume. That dialog
 * either finishes the activity or opens the app's system settings page with request code 1. On
 * return from that page, onActivityResult asks again for whatever is still missing. The back key
 * finishes the activity at any time.
 */
package com.dorlebex.hitfitpro.common.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.dorlebex.hitfitpro.R;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Protected and non-final, so subclasses may assign their own set; both onResume and the
     * return from settings read whatever it holds at that moment.
     */
    protected String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS
    };
    /**
     * Starts true and is only ever set to false, after a denied result, so one denied round stops
     * onResume from raising the system prompt again; the return from settings asks regardless of
     * this flag.
     */
    private boolean shouldRequest = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRequest) {
            requestPermissions(permissions);
        }
    }

    /**
     * Requests the permissions that are not granted yet.
     */
    private void requestPermissions(String... permissions) {
        List<String> deniedPermissions = getDeniedPermissions(permissions);
        // An empty list sends no request, so no result callback and no dialog follow from this
        // call.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            // request permissions
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);
        }
    }

    /**
     * Gets denied permissions.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String p : permissions) {
            // A permission counts as missing when it is not granted, or when the system reports
            // that a rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                deniedPermissions.add(p);
            }
        }
        return deniedPermissions;
    }

    /**
     * Whether all of the requested permissions were granted.
     */
    private boolean allGranted(int[] grantResults) {
        // An empty array returns true, so a result that carries no grant codes is treated as fully
        // granted and no dialog appears.
        for (int code : grantResults) {
            if (code != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 0 is the request code that requestPermissions sends; results with other codes are
        // ignored here.
        if (requestCode == 0) {
            if (!allGranted(grantResults)) {
                // show permission denied dialog.
                showPermissionDeniedDialog();
                // Without this, the onResume that follows the closed system prompt would ask again
                // straight away and the dialog would keep coming back.
                shouldRequest = false;
            }
        }
    }

    /**
     * Shows permission denied dialog.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.commonPermission_errorTitle);
        builder.setMessage(R.string.commonPermission_errorText);
        builder.setNegativeButton(R.string.commonUI_dialogNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.commonPermission_authorization, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open the app settings
                openAppSettings();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons; the back key or a tap
        // outside does not dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Open application details settings.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Request code 1 ties this launch to the check in onActivityResult that asks for the
        // permissions again.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the event; other keys fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // check permissions on return from settings
            requestPermissions(permissions);
        }
    }
}
