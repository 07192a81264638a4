/*
 * Drives the device-settings screen for a paired wearable: it fills rows from saved preferences,
 * the active binding record and the bound device name, then opens dialogs or other screens when
 * rows are tapped. A background thread reads the active device from the database and hands it to a
 * main-looper Handler, which shows and saves the firmware version. Renaming goes through
 * DeviceSyncManager, which calls back notifyDeviceName, and that shows a reusable success dialog
 * whose confirm button writes the pending name into the header. Settings dialogs call
 * refreshAlarmTime to redraw values, and EventBus results are received only between onStart and
 * onStop.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.BindiningDeviceNewActivity;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.event.AlertTimeEvent;
import com.dorlebex.hitfitpro.common.event.DeviceEvent;
import com.dorlebex.hitfitpro.common.event.NoDisturbResultEvent;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.MessagePushActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.NoDisturbDialog;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.SedentaryDialog;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.SedentaryTimeDialog;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.CheckFirewareActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.AlarmTimeCallback;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedialActivity;
import com.dorlebex.hitfitpro.main.sidepage.dialog.EditNameDialog;
import com.mediatek.wearable.DeviceNameListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingActivity extends BaseActivity implements AlarmTimeCallback, DeviceNameListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.iv_deviceIcon)
    ImageView ivDeviceIcon;
    @BindView(R.id.tv_device_name)
    NormalTextView tvDeviceName;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.tv_syncTime)
    NormalTextView tvSyncTime;
    @BindView(R.id.rlay_unpaird)
    RelativeLayout rlayUnpaird;
    @BindView(R.id.iv_edtBlueTooth)
    ImageView ivEdtBlueTooth;
    @BindView(R.id.tv_temp)
    NormalTextView tvTemp;
    @BindView(R.id.rlay_edtBlueTooth)
    RelativeLayout rlayEdtBlueTooth;
    @BindView(R.id.iv_noDisturb)
    ImageView ivNoDisturb;
    @BindView(R.id.tv_noDisturb)
    NormalTextView tvNoDisturb;
    @BindView(R.id.tv_noDisturbValue)
    NormalTextView tvNoDisturbValue;
    @BindView(R.id.tv_noDisturbUnit)
    NormalTextView tvNoDisturbUnit;
    @BindView(R.id.rlay_noDisturb)
    RelativeLayout rlayNoDisturb;
    @BindView(R.id.iv_brightScreen)
    ImageView ivBrightScreen;
    @BindView(R.id.tv_brightScreenValue)
    NormalTextView tvBrightScreenValue;
    @BindView(R.id.tv_brightScreenUnit)
    NormalTextView tvBrightScreenUnit;
    @BindView(R.id.rlay_brightScreen)
    RelativeLayout rlayBrightScreen;
    @BindView(R.id.rlay_sedentaryAlert)
    RelativeLayout rlaySedentaryAlert;
    @BindView(R.id.tv_alertTimeValue)
    NormalTextView tvAlertTimeValue;
    @BindView(R.id.tv_alertTimeUnit)
    TextView tvAlertUnit;
    @BindView(R.id.rlay_temperatary)
    RelativeLayout rlayTemperatary;
    @BindView(R.id.rlay_personalizeDial)
    RelativeLayout rlayPersonalizeDial;
    @BindView(R.id.rlay_findWatch)
    RelativeLayout rlayFindWatch;
    @BindView(R.id.rlay_messagePush)
    RelativeLayout rlayMessagePush;
    @BindView(R.id.tv_devicInfo)
    LinearLayout tvDevicInfo;
    @BindView(R.id.firmware_version)
    NormalTextView firmwareVersion;
    @BindView(R.id.rlay_checkFirmwareVersion)
    RelativeLayout rlayCheckFirmwareVersion;
    @BindView(R.id.ly_deviceSetting)
    LinearLayout lyDeviceSetting;
    /**
     * Created on the first rename and reused afterwards; showEditDialog only swaps its text on
     * later opens.
     */
    EditNameDialog editNameDialog;
    @BindView(R.id.tv_brightScreen)
    NormalTextView tvBrightScreen;

    SedentaryDialog sedentaryDialog;
    SedentaryTimeDialog brightScreenDialog;
    NoDisturbDialog noDisturbDialog;
    /**
     * Holds the last non-empty name sent to the device, so the success dialog's confirm button can
     * show it once the device confirms the change.
     */
    String newDeviceName;
    LoadingDialog successDialog;
    CommonDialog unpairDialog;
    /**
     * Assigned in onCreate before loadSettings starts the database thread, so the handler has a
     * Context when the result arrives.
     */
    Context activityContext;
    /**
     * Bound to the main looper, so both the database result from loadDeviceInfo and the runnable
     * posted by notifyDeviceName touch views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only loadDeviceInfo sends messages here, with a BindingRecord or null as the object;
            // a null record leaves the version text and the saved preference unchanged.
            BindingRecord value = (BindingRecord) msg.obj;
            if (value != null) {
                firmwareVersion.setText(value.getFirmwareVersion());
                // Saving the version under currentFirmwareVersion makes the last value read from
                // the database available elsewhere without another query.
                PreferenceUtils.putString(activityContext, Constants.currentFirmwareVersion, value.getFirmwareVersion());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Binding must follow setContentView and come before loadSettings, which writes into the
        // bound views.
        ButterKnife.bind(this);
        activityContext = this;
        // Builds the success dialog early so the rename callback can reuse it; the returned dialog
        // is not shown here.
        loadSettings();
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the @Subscribe methods only run
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadSettings() {
        tvTitle.setText(getResources().getString(R.string.deviceCenter_title));
        tvSetup.setText("");
        tvDeviceName.setText(BindingInfo.getInstance().getBoundDeviceName());

        // A stored value of 0 means no sync has been recorded, and the sync-time text is left as
        // the layout sets it.
        long time = PreferenceUtils.getLong(this, Constants.lastSync, 0L);
        if (time != 0) {
            tvSyncTime.setText(DateUtils.formatDate(time, "dd-MM-yyyy HH:mm"));
        }

        // The shown value is the stored value plus three, so a stored 2 shows as "5" and the
        // default 0 shows "3".
        tvBrightScreenValue.setText(String.valueOf(PreferenceUtils.getInt(context, Constants.brightDuration, 0) + 3));
        // Times are stored as half-hour slots: slot / 2 is the hour, an odd slot adds 30 minutes.
        int startTime = PreferenceUtils.getInt(context, Constants.brightStartTime, 0);
        // One slot is added to the stored end slot before formatting; with a stored end of 47 this
        // gives 48, and 48 / 2 = 24, which % 24 turns into "00:00". A start slot of 45 gives 22
        // and 1, so "22:30", and the row reads "22:30-00:00".
        int endTime = PreferenceUtils.getInt(context, Constants.brightEndTime, 0) + 1;
        String time1 = DateUtils.formatTwoDigits(startTime / 2) + ":" + DateUtils.formatTwoDigits((startTime % 2) * 30);
        String time2 = DateUtils.formatTwoDigits((endTime / 2) % 24) + ":" + DateUtils.formatTwoDigits((endTime % 2) * 30);
        String noDisturbTime = time1 + "-" + time2;
        tvNoDisturbValue.setText(noDisturbTime);

        // Defaults to 30 when no sedentary interval has been saved.
        tvAlertTimeValue.setText(String.valueOf(PreferenceUtils.getInt(context, Constants.sedentaryTime, 30)));

        loadDeviceInfo();
        // INVISIBLE hides the value but keeps its space in the row, so the layout does not shift
        // when the switch changes.
        if (PreferenceUtils.getBoolean(context, Constants.brightSwitch, false)) {
            tvNoDisturbValue.setVisibility(View.VISIBLE);
        } else {
            tvNoDisturbValue.setVisibility(View.INVISIBLE);
        }

        if (PreferenceUtils.getBoolean(context, Constants.sedentaryTimeOpen, false)) {
            tvAlertTimeValue.setVisibility(View.VISIBLE);
            tvAlertUnit.setVisibility(View.VISIBLE);
        } else {
            tvAlertTimeValue.setVisibility(View.INVISIBLE);
            tvAlertUnit.setVisibility(View.INVISIBLE);
        }

    }

    private void loadDeviceInfo() {
        // The database read runs off the UI thread and only the result crosses back through the
        // handler; a new thread is started on each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BindingRecord bindingRecord = HealthDbManager.getInstance().loadActiveDevice();
                Message message = Message.obtain();
                message.obj = bindingRecord;
                handler.sendMessage(message);
            }
        }).start();
    }


    @OnClick({R.id.iv_back, R.id.rlay_unpaird, R.id.rlay_edtBlueTooth, R.id.rlay_noDisturb, R.id.rlay_brightScreen, R.id.rlay_sedentaryAlert,
            R.id.rlay_temperatary, R.id.rlay_personalizeDial, R.id.rlay_findWatch, R.id.rlay_messagePush, R.id.rlay_checkFirmwareVersion})
    public void onViewClicked(View view) {
        // Rows for temperature and find-watch are wired to this listener but their cases do
        // nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.rlay_unpaird:
                // When the watch is not connected, tapping unpair does nothing and no dialog
                // appears.
                if (WearableBleManager.getInstance().isConnected()) {
                    unpairDialog = new CommonDialog.CommonDialogBuilder(this).setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height).setWidth(R.dimen.common_dialog_width).setCancelable(false).setLayout(R.layout.commondialog)
                            .setText(R.id.tv_title, getResources().getString(R.string.deviceCenter_syshints))
                            .setText(R.id.tv_tipMessageMain, getString(R.string.deviceCenter_msgBindNew))
                            .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming unpair resets the BLE connection first, then
                                    // opens the binding screen, closes this one and posts a
                                    // DeviceEvent carrying "upair" for other subscribers.
                                    WearableBleManager.getInstance().resetConnection();
                                    unpairDialog.dismiss();
                                    Intent intent = new Intent(DeviceSettingActivity.this, BindiningDeviceNewActivity.class);
                                    startActivity(intent);
                                    DeviceSettingActivity.this.finish();
                                    EventBus.getDefault().post(new DeviceEvent("upair"));
                                }
                            }).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    unpairDialog.dismiss();
                                }
                            }).build();
                    unpairDialog.show();
                }
                break;
            case R.id.rlay_edtBlueTooth:
                editDeviceName();
                break;
            case R.id.rlay_noDisturb:
                showNoDisturbDialog();
                break;
            case R.id.rlay_brightScreen:
                showBrightScreenDialog();
                break;
            case R.id.rlay_sedentaryAlert:
                showSedentaryDialog();
                break;
            case R.id.rlay_temperatary:
                break;
            case R.id.rlay_personalizeDial:
                Intent intent = new Intent(this, PersonalizedialActivity.class);
                startActivity(intent);
                break;
            case R.id.rlay_findWatch:
                break;
            case R.id.rlay_messagePush:
                Intent messagePush = new Intent(this, MessagePushActivity.class);
                this.startActivity(messagePush);
                break;
            case R.id.rlay_checkFirmwareVersion:
                Intent checkFireware = new Intent(this, CheckFirewareActivity.class);
                // The firmware screen gets its title through the "title" extra.
                checkFireware.putExtra("title", getString(R.string.deviceCenter_firmCheck));
                startActivity(checkFireware);
                break;
        }
    }

    private void showSedentaryDialog() {
        // The activity is passed twice, as Context and as the AlarmTimeCallback that the dialog
        // can use to trigger refreshAlarmTime.
        sedentaryDialog = new SedentaryDialog(this, R.style.Dialog, this);
        // refreshAlarmTime updates the text only, so the dismiss listener rereads the sedentary
        // switch to decide whether the value and unit are shown.
        sedentaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (PreferenceUtils.getBoolean(context, Constants.sedentaryTimeOpen, false)) {
                    tvAlertTimeValue.setVisibility(View.VISIBLE);
                    tvAlertUnit.setVisibility(View.VISIBLE);
                } else {
                    tvAlertTimeValue.setVisibility(View.INVISIBLE);
                    tvAlertUnit.setVisibility(View.INVISIBLE);
                }
            }
        });
        sedentaryDialog.show();
    }

    private void showBrightScreenDialog() {
        Log.d("yht_device", "bright");
        // Unlike the other two dialogs, this one has no dismiss listener, so only refreshAlarmTime
        // updates its row.
        brightScreenDialog = new SedentaryTimeDialog(this, R.style.Dialog, this);
        brightScreenDialog.show();
    }

    private void showNoDisturbDialog() {
        Log.d("yht_device", "disturb");
        noDisturbDialog = new NoDisturbDialog(this, R.style.Dialog, this);
        noDisturbDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The no-disturb range is shown or hidden by the brightSwitch preference, read
                // again after the dialog closes.
                if (PreferenceUtils.getBoolean(context, Constants.brightSwitch, false)) {
                    tvNoDisturbValue.setVisibility(View.VISIBLE);
                } else {
                    tvNoDisturbValue.setVisibility(View.INVISIBLE);
                }
            }
        });
        noDisturbDialog.show();
    }

    private void editDeviceName() {
        String deviceName = BindingInfo.getInstance().getBoundDeviceName();
        showEditDialog(deviceName);
    }

    public void showEditDialog(String name) {
        // Names longer than seven characters are cut before editing, e.g. "MyWatch123" becomes
        // "MyWatch"; empty names pass through unchanged.
        if (!StringUtils.isEmpty(name) && name.length() > 7) {
            name = name.substring(0, 7);
        }
        if (editNameDialog == null) {
            editNameDialog = new EditNameDialog(this, R.style.Dialog, name, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is looked up in the dialog each time, and input that is empty
                    // after trimming is ignored, so nothing is sent to the device.
                    EditText name = (EditText) editNameDialog.findViewById(R.id.edt_userName);
                    if (name != null) {
                        newDeviceName = name.getText().toString().trim();
                        if (!StringUtils.isEmpty(newDeviceName)) {
                            // This activity is passed as the DeviceNameListener, so a successful
                            // rename comes back through notifyDeviceName.
                            DeviceSyncManager.getInstance().setDeviceName(newDeviceName, DeviceSettingActivity.this);
                        }
                    }
                }
            });
        } else {
            // On later opens the existing dialog and its click listener are kept and only the
            // prefilled name changes.
            editNameDialog.setName(name);
        }
        editNameDialog.show();
    }

    @Override
    public void notifyDeviceName(String newName) {
        UserSession session = HitFitApplication.getInstance().getSession();
        session.setBluetoothDeviceName(newName);
        HitFitApplication.getInstance().setSession(session);
        // Posting to the main-looper handler keeps the dialog work on the UI thread, whichever
        // thread delivers the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("dorlebex0417device", "device name changed.");
                initDialog().show();
            }
        });

    }

    public LoadingDialog initDialog() {
        // Reuses the same LoadingDialog on every call, but the message and confirm listener are
        // set again each time.
        successDialog = (successDialog == null) ? successDialog = new LoadingDialog(this) : successDialog;
        successDialog.setMessage(getString(R.string.deviceCenter_successEditDeviceName));
        successDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows newDeviceName, the value captured when the rename was sent, not the
                // newName passed to notifyDeviceName.
                tvDeviceName.setText(newDeviceName);
                successDialog.hide();
            }
        });
        return successDialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSedntaryMessage(AlertTimeEvent event) {
        String time = event.getTime();
        tvAlertTimeValue.setText(time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWristRollScreenOnMsg(NoDisturbResultEvent event) {
        // Result 0 shows the failure toast and 1 the success toast; any other result shows
        // nothing.
        switch (event.getResult()) {
            case 0:
                Toast.makeText(this, R.string.deviceCenter_noDisturbFail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, R.string.deviceCenter_noDisturbOk, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The database is read again each time the activity comes back from being stopped, so a
        // changed firmware version shows without recreating the screen.
        loadDeviceInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshAlarmTime() {
        int time = PreferenceUtils.getInt(this, Constants.sedentaryTime, 30);
        tvAlertTimeValue.setText(String.valueOf(time));
        tvBrightScreenValue.setText(String.valueOf(PreferenceUtils.getInt(context, Constants.brightDuration, 0) + 3));
        int startTime = PreferenceUtils.getInt(context, Constants.brightStartTime, 0);
        int endTime = PreferenceUtils.getInt(context, Constants.brightEndTime, 0) + 1;
        // Here the start hour also wraps with % 24, so a start slot of 48 would show "00:00"
        // rather than "24:00".
        String time1 = DateUtils.formatTwoDigits((startTime / 2) % 24) + ":" + DateUtils.formatTwoDigits((startTime % 2) * 30);
        String time2 = DateUtils.formatTwoDigits((endTime / 2) % 24) + ":" + DateUtils.formatTwoDigits((endTime % 2) * 30);
        String noDisturbTime = time1 + "-" + time2;
        tvNoDisturbValue.setText(noDisturbTime);

    }
}
