/*
 * Settings screen for which phone notifications are forwarded: a master close-all switch plus one
 * switch per source, each saved as a boolean preference as soon as it changes. onCreate builds the
 * capability flags from FirmwareVersionFormatter, collects the per-source switches into
 * switchButtons and checks notification-listener access. initViews then restores the saved states
 * and hides rows the firmware flags do not cover. While CLOSE_ALL is on, every per-source switch
 * is unchecked and disabled; turning it off enables and checks them all. If this app has no
 * enabled notification listener, a dialog offers to open the system settings page.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.dorlebex.hitfitpro.device.FirmwareVersionFormatter;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.dialog.NotificationAccessDialog;

/***
 * 消息推送设置
 */
public class MessagePushHTActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.swbtn_closeAll)
    SwitchButton swbtnCloseAll;   //关闭所有推送
    @BindView(R.id.swbtn_sms)
    SwitchButton swbtnSms;        //消息推送
    @BindView(R.id.swbtn_call)
    SwitchButton swbtnCall;       //来电提醒
    @BindView(R.id.swbtn_facebook)
    SwitchButton swbtnFacebook;   //facebook
    @BindView(R.id.swbtn_gmail)
    SwitchButton swbtnGmail;      //gmail
    @BindView(R.id.swbtn_qq)
    SwitchButton swbtnQq;         //qq
    @BindView(R.id.swbtn_skype)
    SwitchButton swbtnSkype;       //skype
    @BindView(R.id.swbtn_twitter)
    SwitchButton swbtnTwitter;   //twitter
    @BindView(R.id.swbtn_wechat)
    SwitchButton swbtnWechat;     //wechat
    @BindView(R.id.swbtn_whatsapp)
    SwitchButton swbtnWhatsapp;   //whatsapp
    @BindView(R.id.swbtn_outlook)
    SwitchButton swbtnOutlook;    //outlook
    @BindView(R.id.swbtn_instagram)
    SwitchButton swbtnInstagram;  //instagram
    @BindView(R.id.swbtn_Kakao)
    SwitchButton swbtnKakao;      //kakao
    @BindView(R.id.swbtn_telegram)
    SwitchButton swbtnTelegram;   //telegram
    @BindView(R.id.swbtn_LINE)
    SwitchButton swbtnLINE;       //LINE
    @BindView(R.id.swbtn_pinterest)
    SwitchButton swbtnPinterest;  //pinterest
    @BindView(R.id.swbtn_Snapchat)
    SwitchButton swbtnSnapchat;   //snapchat
    @BindView(R.id.swbtn_LinkedIn)
    SwitchButton swbtnLinkedIn;   //linkedin
    @BindView(R.id.swbtn_viber)
    SwitchButton swbtnViber;      //viber

    @BindView(R.id.rlay_gmail)
    RelativeLayout rlayGmail;
    @BindView(R.id.rlay_skype)
    RelativeLayout rlaySkype;
    @BindView(R.id.rlay_twitter)
    RelativeLayout rlayTwitter;
    @BindView(R.id.rlay_outlook)
    RelativeLayout rlayOutlook;
    @BindView(R.id.rlay_instagram)
    RelativeLayout rlayInstagram;
    @BindView(R.id.rlay_facebook)
    RelativeLayout rlayFacebook;
    @BindView(R.id.rlay_Snapchat)
    RelativeLayout rlaySnapchat;
    @BindView(R.id.rlay_LinkedIn)
    RelativeLayout rlayLinkedIn;
    @BindView(R.id.rlay_kakao)
    RelativeLayout rlayKakao;
    @BindView(R.id.rlay_LINE)
    RelativeLayout rlayLINE;
    @BindView(R.id.rlay_pinterest)
    RelativeLayout rlayPinterest;
    @BindView(R.id.rlay_telegram)
    RelativeLayout rlayTelegram;
    @BindView(R.id.rlay_viber)
    RelativeLayout rlayViber;
    @BindView(R.id.btn_softwartAdd)
    NormalButton btnSoftwartAdd;
    @BindView(R.id.ly_pushchoice)
    LinearLayout lyPushchoice;

    /**
     * Holds the 18 per-source switches but not swbtnCloseAll, so updateSwitchesEnabled never
     * disables the master switch and setAllSwitches never flips it.
     */
    SwitchButton[] switchButtons;                    //开关数组

    /**
     * Created on first use and then reused; onDestroy dismisses it.
     */
    private NotificationAccessDialog notifyDialog;

    FirmwareVersionFormatter pushCapabilities;         //判断手环当前固件版本支持的提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push_ht);
        ButterKnife.bind(this);
        pushCapabilities = new FirmwareVersionFormatter();
        // Only modes 4 and 16 adjust the capability flags; any other mode keeps the flags the
        // formatter was built with.
        if (WearableBleManager.getInstance().getMode() == 4
                || WearableBleManager.getInstance().getMode() == 16) {
            pushCapabilities.applyDeviceMode(); //按手环模式调整支持的提醒类型
        }
        // Must run before initViews, which loops over switchButtons and would hit a null array
        // otherwise.
        initButtonArr();
        // Access is checked only here, so granting it in settings and coming back does not re-run
        // the check until the activity is created again.
        checkNotificationListener();

        initViews();
    }

    private void checkNotificationListener() {
        // The dialog is shown when access is missing, but onCreate still goes on to initViews, so
        // the switches are restored either way.
        boolean isEnabled = isNotificationListenerEnabled();
        if (!isEnabled) {
            showNotificationDialog();
        }
    }

    /***
     * 所有开关控件放入数组
     */
    public void initButtonArr() {
        // Order here does not matter to the loops; onCheckedChanged handles each switch by its
        // view id.
        switchButtons = new SwitchButton[]{swbtnSms, swbtnCall, swbtnGmail, swbtnQq, swbtnSkype, swbtnTwitter, swbtnWhatsapp,
                swbtnWechat, swbtnFacebook, swbtnOutlook, swbtnInstagram, swbtnKakao, swbtnTelegram, swbtnLINE, swbtnPinterest,
                swbtnSnapchat, swbtnLinkedIn, swbtnViber};
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        /****左侧部分****/
        tvTitle.setText(this.getResources().getString(R.string.deviceCenter_msgPush));

        /****右侧部分****/
        tvSetup.setText("");

        /**逻辑层开关**/
        swbtnCloseAll.setOnCheckedChangeListener(this);
        // Listeners go on before the saved states are applied, so any change notice SwitchButton
        // raises for the setChecked calls below reaches onCheckedChanged and is written back to
        // preferences.
        for (SwitchButton switchButton : switchButtons) {
            switchButton.setOnCheckedChangeListener(this);
        }

        // CLOSE_ALL defaults to false, so on first use each per-source switch is read from its own
        // key.
        boolean isAllOff = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), "CLOSE_ALL", false);
        // When close-all is saved as on, the per-source keys are not read at all: the switches are
        // shown unchecked and disabled whatever the keys hold.
        if (isAllOff) {
            swbtnCloseAll.setChecked(isAllOff);
            if (swbtnCloseAll.isChecked()) {
                setAllSwitches(!swbtnCloseAll.isChecked());
                updateSwitchesEnabled();
            } else {
                updateSwitchesEnabled();
            }
        } else {
            // Each per-source key defaults to true, so a source that was never toggled shows as
            // enabled.
            swbtnSms.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_SMS, true));
            swbtnCall.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_CALL, true));
            swbtnGmail.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_GMAIL, true));
            swbtnQq.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_QQ, true));
            swbtnSkype.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_SKYPE, true));
            swbtnTwitter.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_TWITTER, true));
            swbtnWhatsapp.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_WHATSAPP, true));
            swbtnWechat.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_WECHAT, true));
            swbtnFacebook.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_FACEBOOK, true));
            swbtnOutlook.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_OUTLOOK, true));
            swbtnInstagram.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_INSTAGRAM, true));
            swbtnLinkedIn.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINKEDIN, true));
            swbtnSnapchat.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_SNAPCHAT, true));
            swbtnPinterest.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_PINTEREST, true));
            swbtnLINE.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINE, true));
            swbtnKakao.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_KAKAO, true));
            swbtnTelegram.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_TELEGRAM, true));
            swbtnViber.setChecked(PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.PUSH_VIBER, true));
        }

        // Only visibility changes; a hidden row's switch stays in switchButtons, so close-all
        // still checks, unchecks, enables and disables it like a visible one.
        if (pushCapabilities.supportsMailPush) {
            //显示Gmail和Outlook选项
            rlayGmail.setVisibility(View.VISIBLE);
            rlayOutlook.setVisibility(View.VISIBLE);
        } else {
            //隐藏Gmail和Outlook选项
            rlayGmail.setVisibility(View.GONE);
            rlayOutlook.setVisibility(View.GONE);
        }
        // Only mail and social rows have a visibility rule here; the QQ, WhatsApp, WeChat, Kakao,
        // Telegram, LINE, Pinterest, Viber, SMS and call rows keep whatever the layout sets.
        if (pushCapabilities.supportsSocialPush) {
            //显示Twitter, LinkedIn, Instagram, Snapchat, Facebook选项, Skype始终隐藏
            rlayTwitter.setVisibility(View.VISIBLE);
            rlaySkype.setVisibility(View.GONE);
            rlayLinkedIn.setVisibility(View.VISIBLE);
            rlayInstagram.setVisibility(View.VISIBLE);
            rlaySnapchat.setVisibility(View.VISIBLE);
            rlayFacebook.setVisibility(View.VISIBLE);
        } else {
            //隐藏Twitter，Skype, LinkedIn, Instagram,Snapchat，Facebook选项
            rlayTwitter.setVisibility(View.GONE);
            rlaySkype.setVisibility(View.GONE);
            rlayLinkedIn.setVisibility(View.GONE);
            rlayInstagram.setVisibility(View.GONE);
            rlaySnapchat.setVisibility(View.GONE);
            rlayFacebook.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_explainMain, R.id.btn_softwartAdd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_explainMain:
                // The same settings action as the dialog's confirm button, so the user can reach
                // it again after dismissing the dialog.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
                break;
            case R.id.btn_softwartAdd:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // Dispatches on view id; each per-source case writes isChecked under that source's
        // Constants key, so the keys must match the ones initViews reads.
        switch (button.getId()) {
            case R.id.swbtn_closeAll:
                // Saved first, so CLOSE_ALL is already stored before the per-source switches
                // change.
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), "CLOSE_ALL", isChecked);
                // Turning close-all on unchecks every per-source switch and then disables them.
                // Turning it off first enables them and then checks every one, so each source ends
                // enabled whatever it held before close-all.
                if (swbtnCloseAll.isChecked()) {
                    setAllSwitches(!swbtnCloseAll.isChecked());
                    updateSwitchesEnabled();
                } else {
                    updateSwitchesEnabled();
                    setAllSwitches(!swbtnCloseAll.isChecked());
                }

                break;
            case R.id.swbtn_sms:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_SMS, isChecked);
                break;
            case R.id.swbtn_call:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_CALL, isChecked);
                break;
            case R.id.swbtn_facebook:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_FACEBOOK, isChecked);
                break;
            case R.id.swbtn_gmail:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_GMAIL, isChecked);
                break;
            case R.id.swbtn_qq:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_QQ, isChecked);
                break;
            case R.id.swbtn_skype:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_SKYPE, isChecked);
                break;
            case R.id.swbtn_twitter:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_TWITTER, isChecked);
                break;
            case R.id.swbtn_wechat:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_WECHAT, isChecked);
                break;
            case R.id.swbtn_whatsapp:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_WHATSAPP, isChecked);
                break;
            case R.id.swbtn_outlook:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_OUTLOOK, isChecked);
                break;
            case R.id.swbtn_instagram:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_INSTAGRAM, isChecked);
                break;
            case R.id.swbtn_Kakao:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_KAKAO, isChecked);
                break;
            case R.id.swbtn_LinkedIn:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINKEDIN, isChecked);
                break;
            case R.id.swbtn_LINE:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_LINE, isChecked);
                break;
            case R.id.swbtn_pinterest:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_PINTEREST, isChecked);
                break;
            case R.id.swbtn_Snapchat:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_SNAPCHAT, isChecked);
                break;
            case R.id.swbtn_telegram:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_TELEGRAM, isChecked);
                break;
            case R.id.swbtn_viber:
                PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.PUSH_VIBER, isChecked);
                break;
            default:
                break;
        }
    }

    /***
     * CloseAll开关
     */
    private void updateSwitchesEnabled() {
        // Enabled is the inverse of the master switch; with close-all on, none of the 18 can be
        // toggled by the user.
        for (SwitchButton switchButton : switchButtons) {
            switchButton.setEnabled(!swbtnCloseAll.isChecked());
        }
    }

    /***
     * 一键打开或是关闭(也是关闭其他开关对应的逻辑层开关)
     *
     * @param check
     */
    private void setAllSwitches(boolean check) {
        // Gives all 18 switches the same state; both callers pass the inverse of swbtnCloseAll.
        for (SwitchButton switchButton : switchButtons) {
            switchButton.setChecked(check);
        }
    }

    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        // The setting holds flattened component names separated by colons, e.g.
        // "pkg.a/pkg.a.Listener:pkg.b/.Other"; if this app is pkg.b, the second entry matches and
        // the method returns true.
        String str = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        Log.d("acmefit", "isEnabled: " + str);
        // Null or empty means no listener is enabled at all, which falls through to false.
        if (!TextUtils.isEmpty(str)) {
            String[] names = str.split(":");
            for (int i = 0; i < names.length; ++i) {
                ComponentName componentName = ComponentName.unflattenFromString(names[i]);
                // Only the package is compared, so any enabled listener component of this app
                // counts; entries that fail to parse come back null and are skipped.
                if (componentName != null && TextUtils.equals(pkgName, componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 提示开启通知栏权限的弹框
     */
    private void showNotificationDialog() {
        if (notifyDialog == null) {
            notifyDialog = new NotificationAccessDialog(this);
        }
        // Confirm dismisses the dialog before opening the system notification-listener settings
        // page.
        notifyDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDialog.dismiss();
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });
        notifyDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing does not outlive the
        // activity's window.
        if (notifyDialog != null) {
            notifyDialog.dismiss();
        }
        super.onDestroy();
    }
}
