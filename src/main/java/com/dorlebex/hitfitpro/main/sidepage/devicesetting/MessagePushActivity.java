/*
 * Screen of switches that choose which notifications are pushed: SMS, calls and eight apps, each
 * stored as a boolean preference. A master "CLOSE_ALL" switch unchecks and disables all the others
 * while it is on. On create, the screen checks whether this app appears among the system's enabled
 * notification listeners and, if not, shows a dialog that leads to the listener settings. onStart
 * builds two index-aligned lists, the switches and their preference keys, and attaches listeners;
 * onResume then reloads every switch from preferences. applySwitchState serves both that reload
 * and each user toggle, and writes only the preference that belongs to the switch that changed.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessDialog;

import java.util.ArrayList;
import java.util.List;

public class MessagePushActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    Context context;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.swbtn_closeAll)
    SwitchButton swbtnCloseAll;
    @BindView(R.id.swbtn_sms)
    SwitchButton swbtnSms;
    @BindView(R.id.swbtn_call)
    SwitchButton swbtnCall;
    @BindView(R.id.swbtn_facebook)
    SwitchButton swbtnFacebook;
    @BindView(R.id.swbtn_twitter)
    SwitchButton swbtnTwitter;
    @BindView(R.id.swbtn_whatsapp)
    SwitchButton swbtnWhatsapp;
    @BindView(R.id.swbtn_skype)
    SwitchButton swbtnSkype;
    @BindView(R.id.swbtn_qq)
    SwitchButton swbtnQq;
    @BindView(R.id.swbtn_wechat)
    SwitchButton swbtnWechat;
    @BindView(R.id.swbtn_gmail)
    SwitchButton swbtnGmail;
    @BindView(R.id.swbtn_outlook)
    SwitchButton swbtnOutlook;
    @BindView(R.id.btn_softwartAdd)
    NormalButton btnSoftwartAdd;

    /**
     * switchButtons.get(i) is stored under switchKeys.get(i). A new switch needs its button and
     * its key added at the same position in both lists.
     */
    List<SwitchButton> switchButtons;
    List<String>       switchKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push);
        ButterKnife.bind(this);
        context = this;
        checkNotificationListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every onStart, which runs before onResume, so refreshSwitches finds both
        // lists filled.
        switchButtons = new ArrayList<>();
        switchButtons.add(swbtnSms);
        switchButtons.add(swbtnCall);
        switchButtons.add(swbtnFacebook);
        switchButtons.add(swbtnTwitter);
        switchButtons.add(swbtnWhatsapp);
        switchButtons.add(swbtnSkype);
        switchButtons.add(swbtnQq);
        switchButtons.add(swbtnWechat);
        switchButtons.add(swbtnGmail);
        switchButtons.add(swbtnOutlook);

        switchKeys = new ArrayList<>();
        // Must follow the same order as the buttons added above, since the key at index i is read
        // and written for the button at index i.
        switchKeys.add(Constants.smsAlert);
        switchKeys.add(Constants.callAlert);
        switchKeys.add(Constants.facebook);
        switchKeys.add(Constants.twitter);
        switchKeys.add(Constants.whatsApp);
        switchKeys.add(Constants.skype);
        switchKeys.add(Constants.qq);
        switchKeys.add(Constants.wechat);
        switchKeys.add(Constants.gmail);
        switchKeys.add(Constants.outlook);
        initSwitches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitches();
    }

    private void initSwitches() {
        tvTitle.setText(getResources().getString(R.string.deviceCenter_msgPush));
        tvSetup.setText("");
        swbtnCloseAll.setOnCheckedChangeListener(this);
        for (SwitchButton switchButton : switchButtons) {
            switchButton.setOnCheckedChangeListener(this);
        }

    }

    private void refreshSwitches() {
        // Reloads from storage on every resume, so values written during an earlier visit show up
        // again.
        applySwitchState(null, false);
    }

    @OnClick({R.id.iv_back, R.id.btn_softwartAdd, R.id.tv_explainMain})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_explainMain:
                // Opens the system screen where notification access is granted to apps.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
            case R.id.btn_softwartAdd:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        applySwitchState(switchButton, isChecked);
        Log.d("dorlebex0615", "onCheckedChanged\t" + isChecked);
    }

    // A null button means "reload all switches from the stored preferences".
    private void applySwitchState(SwitchButton switchButton, boolean isChecked) {
        // Reload path. With CLOSE_ALL stored as true, every app switch is shown off and disabled.
        // Otherwise each is enabled and set to its stored value, which defaults to true, so with
        // nothing stored every app switch is on and the master switch is off.
        if (switchButton == null) {
            boolean closeAll = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "CLOSE_ALL", false);
            swbtnCloseAll.setChecked(closeAll);
            if (closeAll) {
                for (SwitchButton button : switchButtons) {
                    button.setChecked(false);
                    button.setEnabled(false);
                }
            } else {
                for (int i = 0; i < switchButtons.size(); i++) {
                    switchButtons.get(i).setEnabled(true);
                    switchButtons.get(i).setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), switchKeys.get(i), true));
                }
            }
        } else {
            if (switchButton.getId() == R.id.swbtn_closeAll) {
                // Only the master flag is written. Turning it off re-reads each app key, so the
                // choices made before it was turned on come back.
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "CLOSE_ALL", isChecked);
                if (isChecked) {
                    for (SwitchButton button : switchButtons) {
                        button.setChecked(false);
                        button.setEnabled(false);
                    }
                } else {
                    for (int i = 0; i < switchButtons.size(); i++) {
                        switchButtons.get(i).setEnabled(true);
                        switchButtons.get(i).setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), switchKeys.get(i), true));
                    }
                }
            } else if (!swbtnCloseAll.isChecked()) {
                // The switch is matched by view id, and the key at the same index receives the new
                // value. While CLOSE_ALL is on, the unchecking it does is not stored, so the keys
                // keep the choices it restores when turned off.
                for (int i = 0; i < switchButtons.size(); i++) {
                    if (switchButton.getId() == switchButtons.get(i).getId()) {
                        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), switchKeys.get(i), isChecked);
                    }
                }
            }
        }
    }

    private void checkNotificationListener() {
        if(!isNotificationListenerEnabled()){
            showPermissionDialog();
        }
    }

    /**
     * The secure setting holds the enabled listeners as colon-separated flattened component names.
     * The method returns true when any entry names a component of this package; an empty or absent
     * setting counts as not enabled.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        Log.d("dorlebex", "isEnabled: " + flat);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that do not parse into a ComponentName yield null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Created on the first call and reused afterwards; onDestroy dismisses it.
     */
    private NotificationAccessDialog permissionDialog;

    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new NotificationAccessDialog(MessagePushActivity.this);
        }
        // The listener is set again on every show. Confirming closes the dialog and opens the
        // notification-access settings.
        permissionDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });

        permissionDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to a window that is going away.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

}
