/*
 * Drives the firmware upgrade screen through a tap-driven state machine and a broadcast receiver
 * fed by the update service. The int field state decides what a tap on the progress area does: 0
 * starts UpdateService, 1 checks the network and device info and then asks for a version check,
 * and 2 sends the end-update action. Broadcasts reaching UpdateStateReceiver become numbered
 * messages for messageHandler, which switches between the start button, the wave progress view and
 * the result texts. The preference isSendUpdateFile marks an update already sent: onResume and
 * startUpdateService read it to jump to the wave view, and back handling reads it to ask before
 * leaving.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.NetworkUtil;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.fota.FotaCommander;
import com.dorlebex.hitfitpro.fota.manager.FotaManager;
import com.dorlebex.hitfitpro.fota.service.UpdateService;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessDialog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FirmWareUpdateAct extends Activity implements View.OnClickListener {

    private static final String TAG = "FirmWareUpdateAct";
    private String deviceName;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.state_text_1) TextView stateText1;
    @BindView(R.id.state_text_2_layout) RelativeLayout stateText2Layout;
    @BindView(R.id.state_text_3) TextView stateText3;
    @BindView(R.id.state_text_3_layout) RelativeLayout stateText3Layout;
    @BindView(R.id.state_text_2) TextView stateText2;
    @BindView(R.id.state_text_1_layout) RelativeLayout stateText1Layout;
    @BindView(R.id.new_version) TextView newVersion;
    @BindView(R.id.iv_back) ImageView imgLeft;
    @BindView(R.id.progressImageView) ImageView progressImageView;
    @BindView(R.id.is_success_img) ImageView isSuccessImg;
    @BindView(R.id.waveview) WaveLoadingView waveview;
    @BindView(R.id.waveview_layout) RelativeLayout waveviewLayout;
    @BindView(R.id.progressLayout) RelativeLayout progressLayout;
    private Animation rotateAnimation;

    /**
     * state is 0 at the start, 1 once the service has been started, and 2 when the next tap sends
     * or an update is already sent. progress is the wave percentage that progressHandler advances
     * and resetViews zeroes.
     */
    int state = 0, progress = 0;
    /**
     * infoPending starts true and is cleared only by a checkInfoOk broadcast, which unlocks the
     * version check in startUpgrade. newVersionFound is set by checkOK or checkFail just before
     * the 102 message that reads it, and upgradeDone picks the tick or the fork in showFinalState.
     */
    boolean newVersionFound = false, upgradeDone = false, infoPending = true;
    private NotificationAccessDialog tipDialog;
    private CommonDialog quitDialog;
    /**
     * Created and registered anew in initBluetooth on every resume, and unregistered in onPause.
     */
    private UpdateStateReceiver stateReceiver = null;
    /**
     * Built during construction, so it is bound to the main thread's looper; initBluetooth hands
     * it to FotaManager.
     */
    public Handler m_handler = new Handler();
    private BluetoothAdapter bluetoothAdapter;

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        // When the default locale's display country equals this Greek name, the title font is set
        // to density times 6, e.g. density 3.0 gives 18. findViewById is used because ButterKnife
        // has not bound the fields yet at this point.
        if (Locale.getDefault().getDisplayCountry().equals("Ελλάδα")) {
            float scale = HitFitApplication.getInstance().getResources().getDisplayMetrics().density;
            float fontSize = scale * 6.0f;
            TextView tv = this.findViewById(R.id.tv_title);
            tv.setTextSize(fontSize);
        }
        // Must come after setContentView so the @BindView fields resolve against this layout; none
        // of them may be touched before this line.
        ButterKnife.bind(FirmWareUpdateAct.this);
    }

    private void startUpdateService() {
        // If an update file was already sent, the service is not started again; the screen goes
        // straight to the locked wave view with state 2.
        if (PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "isSendUpdateFile", false)) {
            state = 2;
            progressLayout.setVisibility(View.GONE);
            waveviewLayout.setVisibility(View.VISIBLE);
            progressLayout.setClickable(false);
            waveviewLayout.setClickable(false);
        } else {
            Intent it = new Intent(FirmWareUpdateAct.this, UpdateService.class);
            // A service started with startForegroundService has to call startForeground soon after
            // it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FirmWareUpdateAct.this.startForegroundService(it);
            } else {
                FirmWareUpdateAct.this.startService(it);
            }
        }

        // Pairs with onDestroy, which sets isBackgroundUpdate back to true when the screen goes
        // away.
        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "isBackgroundUpdate", false);
    }

    @Override protected void onPause() {
        super.onPause();
        // onResume registers the receiver again each time, so every pause has to unregister it.
        // The catch covers a pause with no registration, where unregisterReceiver throws.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "isBackgroundUpdate", true);
    }

    /**
     * Besides the Bluetooth checks, this registers the update receiver for ten actions and gives
     * FotaManager m_handler. onResume calls it every time.
     */
    private void initBluetooth() {
        deviceName = HitFitApplication.getInstance().getSession().getBluetoothDeviceName();
        // 注册广播接收器
        stateReceiver = new UpdateStateReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.dorlebex.downloadService");
        updateFilter.addAction("com.dorlebex.updateService");
        updateFilter.addAction("com.dorlebex.updateEndService");
        updateFilter.addAction("com.dorlebex.connectSuccess");
        updateFilter.addAction("com.dorlebex.checkInfoOk");
        updateFilter.addAction("com.dorlebex.checkInfoError");
        updateFilter.addAction("com.dorlebex.updateError");
        updateFilter.addAction("com.dorlebex.parameterError");
        updateFilter.addAction("com.dorlebex.checkOK");
        updateFilter.addAction("com.dorlebex.checkFail");
        // On Android 13 and later the receiver is not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, updateFilter);
        }
        FotaManager.getInstance().setHandler(m_handler);


        // Devices without BLE, or without a Bluetooth adapter, get a toast and the screen is
        // finished.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.firm_bleNotSupported, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.firm_errorBluetoothNotSupported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

    }

    /**
     * Puts the screen back to its starting layout, with state 0, on every resume, and onResume may
     * then move state to 2. It also makes both layouts clickable again after checkBluetoothEnabled
     * or showUpgradeEndState locked them.
     */
    private void resetViews() {
        waveview.setCenterTitle("");
        waveview.setWaveColor(Color.RED);
        waveview.setBorderWidth(0);
        waveview.setAmplitudeRatio(30);

        waveview.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        waveviewLayout.setVisibility(View.GONE);
        waveviewLayout.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        waveviewLayout.setClickable(true);
        progressLayout.setClickable(true);

        progressLayout.setVisibility(View.VISIBLE);
        stateText1Layout.setVisibility(View.VISIBLE);
        stateText2Layout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.GONE);
        stateText3.setVisibility(View.GONE);
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(this);

        stateText1.setText("Enter the upgrade mode");
        tvTitle.setText("Upgrade firmware version");

        state = 0;
        progress = 0;
    }

    // isDownloading 为 true 时显示下载进度，否则显示升级进度
    public void startUpdateProgress(int progress, boolean isDownloading) {
        // Both branches feed the same value to the wave, and only the top title tells download
        // from update. For example, 45 with isDownloading shows "downloading..." and "45%".
        progressLayout.setVisibility(View.GONE);
        waveviewLayout.setVisibility(View.VISIBLE);
        progressLayout.setClickable(false);
        if (isDownloading) {
            waveview.setTopTitle("downloading...");
            waveview.setProgressValue(progress);
            waveview.setCenterTitle(progress + "%");
        } else {
            waveview.setTopTitle("Updating...");
            waveview.setProgressValue(progress);
            waveview.setCenterTitle(progress + "%");
        }
    }

    /**
     * The animation is loaded on each call; stopRotateAnimation does nothing until this has set
     * rotateAnimation once.
     */
    private void startRotateAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate2);
        if (rotateAnimation != null) {
            progressImageView.setVisibility(View.VISIBLE);
            progressImageView.startAnimation(rotateAnimation);
        }
    }

    private void stopRotateAnimation() {
        if (rotateAnimation != null) {
            progressImageView.setVisibility(View.GONE);
            progressImageView.clearAnimation();
        }
    }

    /**
     * Back arrow: if an update file was already sent, only the quit dialog appears; otherwise
     * UpdateService is stopped and the screen closes. A tap on the progress area advances the
     * state machine.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                boolean inBackgroundUpdating = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "isSendUpdateFile", false);
                if (inBackgroundUpdating) {
                    showQuitDialog();
                } else {
                    stopService(new Intent(this, UpdateService.class));
                    finish();
                }
                break;
            }
            case R.id.progressLayout: {
                onStateClick();
                break;
            }
        }
    }

    /**
     * Example with Bluetooth on: the first tap starts the service and moves state from 0 to 1. The
     * second tap runs startUpgrade, which reaches checkVersion only when the network is up and
     * checkInfoOk has arrived. A checkOK broadcast then sets state 2 through showNewVersion, and
     * the third tap sends the end-update action. With Bluetooth off, states 0 and 1 stay put and
     * the enable dialog shows instead.
     */
    private void onStateClick() {
        switch (state) {
            case 0:
                if (checkBluetoothEnabled()) {
                    startUpdateService();
                    stateText1.setText("Firmware version");
                    state = 1;
                }
                break;
            case 1:
                if (checkBluetoothEnabled()) {
                    startUpgrade();
                }
                break;
            case 2:
                sendEndUpdate();
                break;
        }
    }

    private void startUpgrade() {
        // The network is checked first, so with no network the info tip never shows, even while
        // infoPending is true.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showCheckNetTip();
        } else if (infoPending) {
            showGetInfoTip();
        } else {
            checkVersion();
        }
    }

    private void sendEndUpdate() {
        // Taps are locked so that a second tap cannot resend. The flag is stored before the action
        // goes out, so resume and back handling already treat the update as sent.
        waveviewLayout.setClickable(false);
        progressLayout.setClickable(false);

        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "isSendUpdateFile", true);
        FotaCommander.sendAction(this, "com.dorlebex.checkEndUpdate");
    }

    private void showUpgradeFail() {
        // Returns to state 0 with the button clickable, so the next tap begins again from
        // startUpdateService.
        state = 0;
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        isSuccessImg.setBackgroundResource(R.drawable.img_fork);
        stateText3.setText(R.string.firm_updateFail);
    }

    private void showUpgradeSuccess() {
        state = 0;
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        isSuccessImg.setBackgroundResource(R.drawable.img_tick);
        stateText3.setText("You have upgraded to the latest firmware!");
    }

    private void showDownloadProgress(int downloadProgress) {
        // Also locks the wave layout, which startUpdateProgress on its own leaves as it was.
        progressLayout.setVisibility(View.GONE);
        waveviewLayout.setVisibility(View.VISIBLE);
        progressLayout.setClickable(false);
        waveviewLayout.setClickable(false);
        startUpdateProgress(downloadProgress, true);
    }

    private void showUpdateProgress(int updateProgress) {
        progressLayout.setVisibility(View.GONE);
        waveviewLayout.setVisibility(View.VISIBLE);
        progressLayout.setClickable(false);
        waveviewLayout.setClickable(false);
        startUpdateProgress(updateProgress, false);
    }

    private void showFinalState() {
        // Reached through message 103; upgradeDone decides between the success and failure views.
        if (upgradeDone) {
            showUpgradeSuccess();
        } else {
            showUpgradeFail();
        }
    }

    private void showGetInfoTip() {
        if (infoPending) {
            Toast.makeText(context, getString(R.string.firm_getInfoTip), Toast.LENGTH_SHORT).show();
        }
    }

    private void showCheckNetTip() {
        Toast.makeText(context, getString(R.string.firm_checkNetTip), Toast.LENGTH_SHORT).show();
    }

    private void showUpgradeEndMessage() {
        showUpgradeEndState();
    }

    private void showUpgradeEndState() {
        // Unlike the failure views, this leaves both layouts unclickable while resetting state to
        // 0. Taps work again only after the next resume runs resetViews.
        progressLayout.setClickable(false);
        waveviewLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        stateText2Layout.setVisibility(View.GONE);
        stateText1Layout.setVisibility(View.GONE);
        isSuccessImg.setBackgroundResource(R.drawable.img_tick);
        stateText3.setText("Upgrade end");
        state = 0;
    }

    private void showUpdateFailed() {
        // Same layout as showParameterError apart from the text; both turn taps back on, so a
        // retry starts from state 0.
        state = 0;
        progressLayout.setClickable(true);
        waveviewLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        stateText2Layout.setVisibility(View.GONE);
        stateText1Layout.setVisibility(View.GONE);
        isSuccessImg.setBackgroundResource(R.drawable.img_fork);
        stateText3.setText("The upgrade failed. Please click to retry!");
    }

    private void showParameterError() {
        state = 0;
        progressLayout.setClickable(true);
        waveviewLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        stateText2Layout.setVisibility(View.GONE);
        stateText1Layout.setVisibility(View.GONE);
        isSuccessImg.setBackgroundResource(R.drawable.img_fork);
        stateText3.setText("Parameter is wrong, please try again!");
    }

    private boolean checkBluetoothEnabled() {
        // The dialog is created once and reused, and its confirm button opens the system request
        // to turn Bluetooth on. Taps stay locked while Bluetooth is off. They come back when this
        // runs with Bluetooth on, or when resetViews runs on return from the system screen.
        if (!HitFitApplication.getInstance().isBluetoothEnable()) {
            progressLayout.setClickable(false);
            waveviewLayout.setClickable(false);
            if (tipDialog == null) {
                tipDialog = new NotificationAccessDialog(this);
            }
            tipDialog.setMessage(getString(R.string.firm_turnOnBT));
            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    tipDialog.dismiss();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                }
            });
            tipDialog.show();
            return false;
        } else {
            progressLayout.setClickable(true);
            waveviewLayout.setClickable(true);
            return true;
        }
    }

    private void showNewVersion(Object value) {
        // The value must be a String; messageHandler turns a null into an empty string before it
        // gets here. State 2 makes the next tap call sendEndUpdate.
        String newVersionName = (String) value;
        stateText2Layout.setVisibility(View.VISIBLE);
        stateText1Layout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        stateText3Layout.setVisibility(View.GONE);
        stateText3.setVisibility(View.GONE);
        waveviewLayout.setVisibility(View.GONE);
        newVersion.setText(getString(R.string.firm_newVersion, newVersionName));
        stateText2.setText("Click upgrade");
        state = 2;
    }

    private void showLatestVersion() {
        stateText2Layout.setVisibility(View.GONE);
        stateText1Layout.setVisibility(View.GONE);
        stateText3Layout.setVisibility(View.VISIBLE);
        stateText3.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        waveviewLayout.setVisibility(View.GONE);
        isSuccessImg.setBackgroundResource(R.drawable.img_tick);
        stateText3.setText("Already latest firmware version");
        state = 0;
    }

    private void handleCheckResult(Object value) {
        // newVersionFound is set by the receiver right before it posts message 102, so the flag
        // and the value come from the same broadcast.
        if (newVersionFound) {
            stopRotateAnimation();
            showNewVersion(value);
        } else {
            stopRotateAnimation();
            showLatestVersion();
        }
    }

    private void checkVersion() {
        // The spinner is stopped only in handleCheckResult, so it keeps turning until a checkOK or
        // checkFail broadcast arrives. The check action is sent from a new thread, not from the
        // main thread.
        startRotateAnimation();
        stateText1.setText("Testing...");
        new Thread(new Runnable() {
            @Override public void run() {
                click_check_version();
            }
        }).start();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下back键时退出服务
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean inBackgroundUpdating = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "isSendUpdateFile", false);
            if (inBackgroundUpdating) {
                showQuitDialog();
            } else {
                stopService(new Intent(this, UpdateService.class));
                finish();
            }
        }
        return false;
    }

    private void showQuitDialog() {
        // A new dialog is built on each call. Both buttons only dismiss it, so the screen stays
        // open either way.
        quitDialog = new CommonDialog.CommonDialogBuilder(this).setHeight(R.dimen.common_dialog_height).setWidth(R.dimen.common_dialog_width).setLayout(R.layout.commondialog).setStyle(R.style.Dialog).setText(R.id.tv_tipMessageMain, "you will continue to upgrade in the background. Do you want to quit?").setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
            @Override public void onClick(View v) {
                quitDialog.dismiss();
            }
        }).setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
            @Override public void onClick(View v) {
                quitDialog.dismiss();
            }
        }).build();
        quitDialog.show();
    }

    @Override protected void onResume() {
        // Order matters: resetViews forces state 0 first and initBluetooth registers the receiver.
        // Then, if an update file was already sent, the screen switches to state 2 and the wave
        // view, so the user sees progress instead of the start button.
        super.onResume();
        resetViews();
        initBluetooth();
        boolean inBackgroundUpdating = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "isSendUpdateFile", false);
        if (inBackgroundUpdating) {
            progressLayout.setVisibility(View.GONE);
            waveviewLayout.setVisibility(View.VISIBLE);
            progressLayout.setClickable(false);
            waveviewLayout.setClickable(false);
            state = 2;
        }
    }

    /**
     * 检测固件版本升级
     */
    public void click_check_version() {
        // Runs on the worker thread started by checkVersion. handleCheckResult is driven by the
        // checkOK and checkFail broadcasts, not by this call.
        FotaCommander.sendAction(this, "com.dorlebex.check");
    }

    /**
     * Created with no looper argument during construction, so it handles messages on the main
     * thread and can touch views. 105 and 106 turn taps on or off, 102 carries the version check
     * result, 1002 and 1001 carry the download and update percentages, and 103, 104, 107 and 108
     * each pick an end view.
     */
    @SuppressLint("HandlerLeak") private Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 105) {
                waveviewLayout.setClickable(true);
                progressLayout.setClickable(true);
            } else if (msg.what == 106) {
                waveviewLayout.setClickable(false);
                progressLayout.setClickable(false);
            } else if (msg.what == 102) {
                // checkFail sends 102 with no obj, and checkOK may carry a null extra. The empty
                // string keeps null away from showNewVersion's cast and formatting.
                if (msg.obj == null) {
                    msg.obj = "";
                }
                handleCheckResult(msg.obj);
            } else if (msg.what == 1002) {
                // The receiver boxes the percentage as an Integer, and this cast unboxes it. For
                // example, downloadProgress 37 shows "downloading..." and "37%".
                showDownloadProgress((int) msg.obj);
            } else if (msg.what == 1001) {
                showUpdateProgress((int) msg.obj);
            } else if (msg.what == 103) {
                showFinalState();
            } else if (msg.what == 104) {
                showUpgradeEndMessage();
            } else if (msg.what == 107) {
                showUpdateFailed();
            } else if (msg.what == 108) {
                showParameterError();
            }
        }
    };

    public class UpdateStateReceiver extends BroadcastReceiver {
        /**
         * Apart from checkInfoOk, which only clears infoPending, each action is posted to
         * messageHandler, so every view change happens in handleMessage. Missing progress extras
         * default to 0.
         */
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorlebex.connectSuccess")) {
                Message msg = new Message();
                msg.what = 105;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.checkInfoOk")) {
                infoPending = false;
            } else if (intent.getAction().equals("com.dorlebex.checkInfoError")) {
                Message msg = new Message();
                msg.what = 106;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.checkOK")) {
                Message msg = new Message();
                String newVersionName = intent.getStringExtra("newVersionName");
                msg.what = 102;
                msg.obj = newVersionName;
                // The flag is set before the message is sent, so handleCheckResult sees it when
                // the message runs.
                newVersionFound = true;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.checkFail")) {
                Message msg = new Message();
                msg.what = 102;
                newVersionFound = false;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.downloadService")) {
                int downloadProgress = intent.getIntExtra("downloadProgress", 0);
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = downloadProgress;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.updateService")) {
                int updateProgress = intent.getIntExtra("updateProgress", 0);
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = updateProgress;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.updateEndService")) {
                Message msg = new Message();
                msg.what = 104;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.updateError")) {
                Message msg = new Message();
                msg.what = 107;
                messageHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.dorlebex.parameterError")) {
                Message msg = new Message();
                msg.what = 108;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The field initializer runs at construction, so context is this activity; the toast helpers
     * use it.
     */
    private Context context = FirmWareUpdateAct.this;

    public void queryDevice() {
        HealthDbManager.getInstance().loadActiveDevice();
    }

    //wave animation
    Timer timer = new Timer();
    TimerTask progressTask = new TimerTask() {
        // Runs on the Timer's own thread, so it only posts a what-1 message to progressHandler
        // instead of touching the wave view.
        @Override public void run() {
            Message msg = new Message();
            msg.what = 1;
            progressHandler.sendMessage(msg);
        }
    };

    /**
     * Bound to the main looper. Each what-1 message adds one percent, e.g. progress 41 becomes 42
     * and the wave shows "Updating..." and "42%".
     */
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progress = progress + 1;
                waveview.setProgressValue(progress);
                waveview.setTopTitle("Updating...");
                waveview.setCenterTitle(progress + "%");
            }
        }
    };
}
