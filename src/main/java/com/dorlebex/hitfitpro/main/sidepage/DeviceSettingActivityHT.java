/*
 * Shows and edits the settings of the paired wristband. Each time the screen starts it reads the
 * stored preferences into the views, and each toggle writes its preference before pushing the
 * change to the band through the DeviceSyncManager handler. The firmware version is read from
 * HealthDbManager on a worker thread, then handed to a main-looper Handler that shows it and saves
 * it. EventBus registration lasts from onStart to onStop, so no-disturb results arrive only while
 * the screen is visible. The reset and unbind dialogs open only while WearableBleManager reports a
 * connection, and confirming either one closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.DeviceEvent;
import com.dorlebex.hitfitpro.common.event.NoDisturbResultEvent;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.FirmwareVersionFormatter;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderListener;
import com.dorlebex.hitfitpro.main.sidepage.dialog.GenderPickerDialog;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.AlarmTimeCallback;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.alarm.WatchAlarmListActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.drinkwater.DrinkingWaterM1;
import com.dorlebex.hitfitpro.main.sidepage.sedentary.SedentaryAlertActivity;
import com.htsmart.wristband2.WristbandApplication;
import com.mediatek.wearable.DeviceNameListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the AlarmTimeCallback and DeviceNameListener for these callbacks. All bound views are
 * filled by ButterKnife in onCreate and used from onStart onward.
 */
public class DeviceSettingActivityHT extends BaseActivity implements AlarmTimeCallback, DeviceNameListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.iv_deviceIcon)
    ImageView ivDeviceIcon;
    /**
     * Set to the activity in onCreate, so the firmware handler can write preferences with it.
     */
    Context hostContext;
    @BindView(R.id.tv_syncTime)
    NormalTextView tvSyncTime;
    @BindView(R.id.tv_device_mac_address)
    NormalTextView tvDeviceMacAddress;
    @BindView(R.id.rlay_unpaird)
    RelativeLayout rlayUnpaird;
    @BindView(R.id.tv_leftHand)
    NormalTextView tvLeftHand;
    @BindView(R.id.rlay_leftHand)
    RelativeLayout rlayLeftHand;
    @BindView(R.id.tv_turnWristLight)
    NormalTextView tvTurnWristLight;
    @BindView(R.id.swbtn_turnWristLigh)
    SwitchButton swbtnTurnWristLigh;
    @BindView(R.id.rlay_turnWristLight)
    RelativeLayout rlayTurnWristLight;
    @BindView(R.id.tv_autoHeartRate)
    NormalTextView tvAutoHeartRate;
    @BindView(R.id.swbtn_autoHeartRate)
    SwitchButton swbtnAutoHeartRate;
    @BindView(R.id.rlay_autoHeartRate)
    RelativeLayout rlayAutoHeartRate;
    @BindView(R.id.tv_devicInfo)
    LinearLayout tvDevicInfo;
    @BindView(R.id.firmware_version)
    NormalTextView firmwareVersion;
    @BindView(R.id.rlay_messagePush)
    RelativeLayout rlayMessagePush;
    @BindView(R.id.rlay_reset)
    RelativeLayout rlayReset;
    @BindView(R.id.ly_deviceSetting)
    LinearLayout lyDeviceSetting;
    @BindView(R.id.tv_alarm_setting)
    NormalTextView tvAlarmSetting;
    @BindView(R.id.iv_alarm_setting)
    ImageView ivAlarmSetting;
    @BindView(R.id.rlay_alarm_setting)
    RelativeLayout rlayAlarmSetting;
    @BindView(R.id.tv_drinking_water_setting)
    NormalTextView tvDrinkingWaterSetting;
    @BindView(R.id.iv_drinking_water_setting)
    ImageView ivDrinkingWaterSetting;
    @BindView(R.id.rlay_drinking_water_setting)
    RelativeLayout rlayDrinkingWaterSetting;
    @BindView(R.id.tv_alertTime)
    NormalTextView tvAlertTime;
    @BindView(R.id.tv_alertTimeValue)
    NormalTextView tvAlertTimeValue;
    @BindView(R.id.iv_alertTime)
    ImageView ivAlertTime;
    @BindView(R.id.rlay_sedentaryAlert)
    RelativeLayout rlaySedentaryAlert;
    @BindView(R.id.tv_photo_switch)
    NormalTextView tvPhotoSwitch;
    @BindView(R.id.iv_photo_switch)
    ImageView ivPhotoSwitch;
    @BindView(R.id.rlay_photo_switch)
    RelativeLayout rlayPhotoSwitch;
    /**
     * The dialogs are kept in fields so their own button listeners can dismiss them.
     */
    private CommonDialog resetDialog;
    CommonDialog unbindDialog;
    GenderPickerDialog handDialog;

    /**
     * Bound to the main looper so the worker thread in loadFirmwareVersion can hand its result to
     * the UI thread. A null record (no active device) leaves both the view and the stored version
     * unchanged.
     */
    Handler firmwareHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindingRecord device = (BindingRecord) msg.obj;
            if (device != null) {
                Log.v("FW_TEST", "device.getFirmwareVersion() = " + device.getFirmwareVersion());
                firmwareVersion.setText(FirmwareVersionFormatter.format(device.getFirmwareVersion()));
                // The same formatted string that is shown is stored under currentFirmwareVersion.
                PreferenceUtils.putString(hostContext, Constants.currentFirmwareVersion, FirmwareVersionFormatter.format(device.getFirmwareVersion()));

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so each start registers exactly
        // once.
        EventBus.getDefault().register(this);
        // Re-reading the preferences on every start brings in changes made on the water, sedentary
        // and other sub-screens.
        refreshSettings();
        loadFirmwareVersion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_ht);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        // The bound fields stay null until this call.
        ButterKnife.bind(this);
        hostContext = this;
    }

    /**
     * Rebuilds every label and switch from preferences and attaches fresh switch listeners. It
     * runs from onStart and again when the hand dialog closes.
     */
    private void refreshSettings() {
        tvTitle.setText(getResources().getString(R.string.deviceCenter_title));
        tvSetup.setText("");
        long lastsync = PreferenceUtils.getLong(this, Constants.lastSync, 0l);
        // A stored 0 means no sync has been recorded, and the sync time view then keeps whatever
        // text it already has.
        if (lastsync != 0) {
            tvSyncTime.setText(DateUtils.formatDate(lastsync, "dd-MM-yyyy HH:mm"));
        }
        // Under Java string concatenation, a null bound address is shown as the text null rather
        // than left empty.
        String deviceName = "";
        deviceName += BindingInfo.getInstance().getBoundAddress();
        tvDeviceMacAddress.setText(String.valueOf(deviceName));

        // times are stored as half-hour slots: slot / 2 is the hour, an odd slot adds 30 minutes
        if (PreferenceUtils.getBoolean(context, Constants.waterSwitch, false)) {
            int startWaterTime = PreferenceUtils.getInt(context, Constants.waterStartTime, 0) + 16;
            // Stored as half-hour indexes counted from 08:00 (slot 16), as the band handler sends
            // them; the stored end is the last covered slot, so one is added to show when that
            // slot ends. With the defaults, start 0 shows 08:00 and end 27 becomes slot 44, 22:00.
            int endWaterTime = PreferenceUtils.getInt(context, Constants.waterEndTime, 27) + 16 + 1;
            // For example, a stored start of 3 gives slot 19: 19 / 2 = 9 and 19 % 2 * 30 = 30, so
            // the label reads 09:30.
            String waterTime = DateUtils.formatTwoDigits(startWaterTime / 2) + ":" + DateUtils.formatTwoDigits(startWaterTime % 2 * 30) + "-"
                    + DateUtils.formatTwoDigits(endWaterTime / 2) + ":" + DateUtils.formatTwoDigits(endWaterTime % 2 * 30);
            tvDrinkingWaterSetting.setText(waterTime);

        } else {
            // With the reminder switched off, an empty label is shown instead of a range.
            tvDrinkingWaterSetting.setText("");
        }

        // With no stored value, right hand is assumed, as the band handler assumes.
        if (PreferenceUtils.getBoolean(this, Constants.settingHand, false)) {
            tvLeftHand.setText(getString(R.string.deviceCenter_leftHand));
        } else {
            tvLeftHand.setText(getString(R.string.deviceCenter_rightHand));
        }

        if (PreferenceUtils.getBoolean(context, Constants.sedentarySwitch, false)) {
            int startTime = PreferenceUtils.getInt(context, Constants.sedentaryStartTime, 0) + 16;
            // Same slot encoding and +1 end adjustment as the water range, with the same 0/27
            // defaults giving 08:00-22:00.
            int endTime = PreferenceUtils.getInt(context, Constants.sedentaryEndTime, 27) + 16 + 1;
            // For example, a stored end of 20 gives slot 20 + 17 = 37, shown as 18:30.
            String sedentaryTime = DateUtils.formatTwoDigits(startTime / 2) + ":" + DateUtils.formatTwoDigits(startTime % 2 * 30) + "-"
                    + DateUtils.formatTwoDigits(endTime / 2) + ":" + DateUtils.formatTwoDigits(endTime % 2 * 30);
            tvAlertTimeValue.setText(sedentaryTime);
        } else {
            tvAlertTimeValue.setText("");
        }

        // The row is made visible on every refresh. An unset preference counts as on.
        rlayTurnWristLight.setVisibility(View.VISIBLE);
        boolean turnWristLightStuts = PreferenceUtils.getBoolean(this, Constants.turnWristLighting, true);
        swbtnTurnWristLigh.setChecked(turnWristLightStuts);

        swbtnTurnWristLigh.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean isCheck) {
                // The new state is saved before syncAlertSchedule receives it. The toast follows
                // the call directly, and no reply from the band is checked here.
                PreferenceUtils.putBoolean(DeviceSettingActivityHT.this, Constants.turnWristLighting, isCheck);
                DeviceSyncManager.getInstance().getDeviceHandler().syncAlertSchedule(isCheck);
                Toast.makeText(DeviceSettingActivityHT.this, getString(R.string.commonUI_success), Toast.LENGTH_SHORT).show();
            }
        });

        //heart rate monitor
        boolean heartRateStatus = PreferenceUtils.getBoolean(this, Constants.heartRateMonitor, true);
        // As with the wrist-light switch, an unset value counts as enabled.
        swbtnAutoHeartRate.setChecked(heartRateStatus);

        swbtnAutoHeartRate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean isCheck) {
                // The preference is written before the whole config is pushed. The config comes
                // from the WristbandManager, not from a value built here.
                PreferenceUtils.putBoolean(DeviceSettingActivityHT.this, Constants.heartRateMonitor, isCheck);
                DeviceSyncManager.getInstance().getDeviceHandler().applyWristbandConfig(WristbandApplication.getWristbandManager().getWristbandConfig());
                Toast.makeText(DeviceSettingActivityHT.this, getString(R.string.commonUI_success), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Runs the database lookup off the main thread and posts the record to firmwareHandler.
     * Message.obtain takes a message from the pool instead of allocating a new one. It is called
     * from onRestart and onStart, which Android runs back to back when the screen returns from the
     * stopped state.
     */
    private void loadFirmwareVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BindingRecord device = HealthDbManager.getInstance().loadActiveDevice();
                Message message = Message.obtain();
                message.obj = device;
                firmwareHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void refreshAlarmTime() {

    }

    private void showHandDialog() {
        // The dialog is built once and reused, but its listeners are replaced on every show.
        if (handDialog == null) {
            handDialog = new GenderPickerDialog(context, R.style.Dialog, getString(R.string.deviceCenter_leftHand), getString(R.string.deviceCenter_rightHand));
        }
        handDialog.setListener(new GenderListener() {
            @Override
            public void onSelected(boolean gender) {
                // The chosen boolean is stored as settingHand, which refreshSettings reads as left
                // hand when true. It is saved before the config is applied to the band.
                PreferenceUtils.putBoolean(DeviceSettingActivityHT.this, Constants.settingHand, gender);
                DeviceSyncManager.getInstance().getDeviceHandler().applyWristbandConfig(WristbandApplication.getWristbandManager().getWristbandConfig());
            }
        });
        handDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Refreshing on dismiss updates the hand label whether or not a choice was made.
                refreshSettings();
            }
        });
        handDialog.show();

    }

    @Override
    public void notifyDeviceName(String deviceName){
        // Reads the session, sets the reported Bluetooth name on it, and stores it back in the
        // application.
        UserSession us = HitFitApplication.getInstance().getSession();
        us.setBluetoothDeviceName(deviceName);
        HitFitApplication.getInstance().setSession(us);
        firmwareHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, as the toasts need. A result of 0 is
     * shown as failure and 1 as success; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWristRollScreenOnMsg(NoDisturbResultEvent e) {
        switch (e.getResult()) {
            case 0:
                Toast.makeText(this, getString(R.string.deviceCenter_noDisturbFail), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, getString(R.string.deviceCenter_noDisturbOk), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the version when the screen comes back from the stopped state.
        loadFirmwareVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events stop once the screen is no longer
        // visible.
        EventBus.getDefault().unregister(this);
    }


    /**
     * A single handler serves all nine clickable views. Each listed id has its own case.
     */
    @OnClick({R.id.iv_back, R.id.rlay_messagePush, R.id.rlay_reset, R.id.rlay_alarm_setting, R.id.rlay_drinking_water_setting, R.id.rlay_leftHand, R.id.rlay_sedentaryAlert, R.id.rlay_unpaird, R.id.rlay_photo_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlay_photo_switch:
                startActivity(new Intent(DeviceSettingActivityHT.this, CameraTipActivity.class));
                break;
            case R.id.rlay_sedentaryAlert:
                Intent intent = new Intent(this, SedentaryAlertActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_messagePush:
                startActivity(new Intent(DeviceSettingActivityHT.this, MessagePushHTActivity.class));
                break;
            case R.id.rlay_reset:
                showResetDialog();
                break;
            case R.id.rlay_alarm_setting:
                openAlarmList();
                break;
            case R.id.rlay_drinking_water_setting:
                Intent intent_water = new Intent(this, DrinkingWaterM1.class);
                startActivity(intent_water);
                break;
            case R.id.rlay_leftHand:
                showHandDialog();
                break;
            case R.id.rlay_unpaird:
                showUnbindDialog();
                break;
        }
    }

    private void showResetDialog() {
        // The reset dialog opens only when isConnected is true; otherwise the tap does nothing.
        if (WearableBleManager.getInstance().isConnected()) {
            // Built fresh for each show. It is not cancelable, so only the confirm and cancel
            // buttons close it.
            resetDialog = new CommonDialog.CommonDialogBuilder(this).setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height).setWidth(R.dimen.common_dialog_width).setCancelable(false).setLayout(R.layout.commondialog).setText(R.id.tv_title, getResources().getString(R.string.commonUI_systemTip)).setText(R.id.tv_tipMessageMain, getString(R.string.deviceCenter_resetTip)).setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetDialog.dismiss();
                    // Today's records are cleared and the screen is finished before the band reset
                    // starts. The outcome therefore appears only as a toast.
                    HealthDbManager.getInstance().clearTodayRecords();
                    finish();
                    // observeOn moves both callbacks to the main thread, so the toasts and
                    // resetConnection run on the UI thread. The connection is reset only when the
                    // reset succeeds.
                    WristbandApplication.getWristbandManager().resetWristband().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            WearableBleManager.getInstance().resetConnection();
                            Toast.makeText(DeviceSettingActivityHT.this, getString(R.string.deviceCenter_reset) + " " + getString(R.string.commonUI_success), Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // On failure, an error toast is shown and the throwable is logged. The
                            // connection is not reset in this path.
                            Toast.makeText(DeviceSettingActivityHT.this, getString(R.string.deviceCenter_reset) + " " + getString(R.string.commonUI_error), Toast.LENGTH_SHORT).show();
                            Log.e("sample", "", e);
                            Log.d("watchM1", "run: fail setAlarmList");

                        }
                    });
                }

            }).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetDialog.dismiss();
                }
            }).build();
            resetDialog.show();
        }
    }

    private void openAlarmList() {
        Intent intent = new Intent(this, WatchAlarmListActivity.class);
        startActivity(intent);
    }

    private void showUnbindDialog() {
        // As with reset, the unbind dialog appears only while a connection is reported; otherwise
        // the tap does nothing.
        if (WearableBleManager.getInstance().isConnected()) {
            unbindDialog = new CommonDialog.CommonDialogBuilder(this).setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height).setWidth(R.dimen.common_dialog_width).setCancelable(false).setLayout(R.layout.commondialog).setText(R.id.tv_title, getResources().getString(R.string.commonUI_systemTip)).setText(R.id.tv_tipMessageMain, getString(R.string.deviceCenter_msgUnbind)).setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming drops the connection first, then removes the binding and closes
                    // the screen.
                    WearableBleManager.getInstance().resetConnection();
                    unbindDialog.dismiss();
                    DeviceBindingManager.getInstance().unbind(DeviceSettingActivityHT.this);
                    finish();
                    // Posted last, so other subscribers learn of the unpairing after the binding
                    // has been removed here.
                    EventBus.getDefault().post(new DeviceEvent("upair"));
                }

            }).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDialog.dismiss();
                }
            }).build();
            unbindDialog.show();
        }
    }
}
