/*
 * Firmware check screen. A background thread reads the active binding record's firmware version,
 * then hands it to the main thread. There it is shown, this activity is registered with
 * FirmWareChecker, the request starts and a 15-second timeout is set. onCallBack arrives on
 * another thread and is posted back to the main thread. It cancels the timeout and shows one of
 * three results: a failure, the newer version with its description and an enabled update button,
 * or an up-to-date message. The update button opens FirmWareUpdateAct and closes this screen.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model.FirmWareInfo;

/**
 * Firmware check: the bound band's version (from its binding record) against the server's latest
 * (FirmWareChecker). A newer server version enables the update button, which opens
 * FirmWareUpdateAct. Extra "title" replaces the screen title.
 */
public class CheckFirewareActivity extends BaseActivity implements FirmWareCheckCallback {
    /**
     * Milliseconds after the request before timeoutTask shows the network-error text.
     */
    static final long TIMEOUT = 15000;

    TextView currentText;
    TextView newText;
    TextView stateText;
    Button updateButton;
    /**
     * Set on the main thread before the request starts, so onCallBack always compares against it.
     * It is null when there is no active device record.
     */
    String currentVersion;
    /**
     * Main-looper handler: the version display, the timeout and the reply all run through it, so
     * views are touched only on the UI thread and the timeout can be cancelled.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Only the state text changes. A reply that comes later is still handled by onCallBack
            // and overwrites this text.
            stateText.setText(R.string.firmware_netWrong);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_firmware);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : getString(R.string.deviceCenter_firmCheck));
        currentText = findViewById(R.id.tv_currentVersion);
        newText = findViewById(R.id.tv_newVersion);
        stateText = findViewById(R.id.tv_checkState);
        updateButton = findViewById(R.id.btn_update);
        // Stays disabled until a reply reports a version newer than the current one.
        updateButton.setEnabled(false);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckFirewareActivity.this, FirmWareUpdateAct.class));
                // Closes this screen, so leaving the update screen does not return to a stale
                // check result.
                finish();
            }
        });
        stateText.setText(R.string.firm_checking);
        // The database read runs off the main thread; the work that follows is posted back to
        // uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BindingRecord record = HealthDbManager.getInstance().loadActiveDevice();
                final String version = record == null ? null : record.getFirmwareVersion();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentVersion = version;
                        currentText.setText(getString(R.string.firm_currentVersion, showVersion(version)));
                        // The callback is registered before the request, so a reply cannot arrive
                        // with no receiver.
                        FirmWareChecker.getInstance().setCallback(CheckFirewareActivity.this);
                        FirmWareChecker.getInstance().requestFirmWareInfo();
                        // The timeout is set after the request is sent; onCallBack or onDestroy
                        // removes it.
                        uiHandler.postDelayed(timeoutTask, TIMEOUT);
                    }
                });
            }
        }).start();
    }

    /**
     * How a version is shown on this screen.
     */
    String showVersion(String version) {
        // A null version is shown as empty text.
        return version == null ? "" : version;
    }

    /**
     * Called on the network thread.
     */
    @Override
    public void onCallBack(final FirmWareInfo info) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removed first, even when the screen is closing, so the error text cannot replace
                // a reply that already arrived.
                uiHandler.removeCallbacks(timeoutTask);
                // A reply that arrives while the screen is closing changes no views.
                if (isFinishing()) {
                    return;
                }
                // A null info is reported as a failed check, not as a network timeout.
                if (info == null) {
                    stateText.setText(R.string.firm_checkFail);
                } else if (info.isNewerThan(currentVersion)) {
                    newText.setText(getString(R.string.firm_newVersion, showVersion(info.getVersion())));
                    stateText.setText(info.getDescription());
                    updateButton.setEnabled(true);
                } else {
                    stateText.setText(R.string.firm_latestVersion);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot run against the views of a destroyed screen.
        uiHandler.removeCallbacks(timeoutTask);
    }
}
