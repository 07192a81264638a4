/*
 * Pushes a watch-face file to the connected device and shows the progress in a WatchFaceDialog.
 * startDialog either uses a file already stored locally or downloads one first, then opens the
 * dialog. Pressing the dialog's button calls sendDfu, which fetches the dial file, drops the
 * device connection, resets the DFU manager and starts the transfer after a delay. Sync progress
 * arrives as DialSyncEvent on the main thread and updates the dialog, while dialogState decides
 * what the next button press does. The handler, the runnables and the event callback share
 * uiHandler, active and downloadFailed, and onDestroy resets them.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.event.DialSyncEvent;
import com.dorlebex.hitfitpro.common.event.DialSyncStatus;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.WatchFaceDialog;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialBinDownloader;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushDialBaseActivity extends BaseActivity {

  /**
   * Set false only in onDestroy. After that, the MSG_DOWNLOADED case, sendDfu and onEventMessage
   * all return early, so late messages or events leave the screen alone.
   */
  protected boolean active = true;

  /**
   * Bound to the main looper, so every message and runnable it runs updates the dialog on the main
   * thread, whatever thread posted it.
   */
  protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // dial file downloaded
        case DialDfuManager.MSG_DIAL_FILE:
          // An arg1 of -1 means the download failed, and the download error task is posted.
          if (msg.arg1 != -1) {
            String path = (String) msg.obj;
            firmwarePath = path;
            Log.d("dorlebex_dfu", "handleMessage: download success ");
            // The DFU starts only when the file's MD5 matches dialEntity's bin_md5; on a mismatch
            // the download error task is posted.
            if (!StringUtils.isEmpty(path) && dialEntity != null) {
              boolean isSuccess = checkMd5(path);
              if (isSuccess) {
                sendDfu(dialEntity);
              } else {
                uiHandler.post(downloadErrorTask);
              }
            }
          } else {
            uiHandler.post(downloadErrorTask);
          }
          break;
        // file length known, show the sync dialog
        case DialBinDownloader.MSG_DOWNLOADED:
          if (!active) {
            break;
          }
          dismissLoadingDialog();
          // The message carries the file length as a Long in obj. State 0 makes the dialog's first
          // button press call sendDfu.
          fileLength = (Long) msg.obj;
          dialogState = 0;
          showDialog();
          break;
      }
    }
  };

  protected String firmwarePath;//固件路径
  /**
   * Set by downloadErrorTask; while it is true, sendDfu stops before starting a transfer.
   */
  protected boolean downloadFailed = false;
  /**
   * The dial being pushed. startDialog and sendDfu set it, the MD5 check reads it, and FINISH
   * saves it.
   */
  DialEntity dialEntity;
  WatchFaceDialog progressDialog;
  /**
   * Byte count passed to the dialog, taken from the local file or from the MSG_DOWNLOADED message.
   */
  long fileLength;

  /**
   * Set back to -1 after a download error, timeout, failure or finish.
   */
  int progress = -1;

  //下载固件失败
  protected Runnable downloadErrorTask = new Runnable() {
    @Override
    public void run() {
      // Only acts while the dialog is showing, so if the dialog is closed, even downloadFailed
      // stays unchanged.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.setContentText(getString(R.string.dialPush_downloadError));
        progressDialog.setOutsideTouchCancelable(true);
        progress=-1;
        downloadFailed = true;
      }
    }
  };

  // shown when the sync does not report back in time
  protected Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      // Only sendDfu posts this, after it has already used the dialog. Unlike FAIL, it leaves
      // dialogState and DIAL_UPDATE as they were.
      progressDialog.setContentText(getString(R.string.showDial_retry));
      progressDialog.setTipText(getString(R.string.dial_syncFail));
      progressDialog.setProgress(String.valueOf(100));
      progressDialog.setOutsideTouchCancelable(true);
    }
  };

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  public void showDialog() {
    // A new dialog is built on every call. Button presses depend on dialogState: 0 (ready) and 1
    // (after a timeout or failure) both send the dial, 2 (sending) is ignored, and 3 (finished)
    // closes the dialog.
    progressDialog =new WatchFaceDialog(this,R.style.Dialog,fileLength,dialEntity,new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          switch (dialogState){
            case 0:
              sendDfu(dialEntity);
              break;
            case 1:
              resendDial();
              break;
            case 2:
              return;
            case 3:
              progressDialog.dismiss();
              break;
          }
      }
    });
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }
  /**
   * 重新发送表盘
   */
  private void resendDial(){

    sendDfu(dialEntity);

  }
  @Override
  protected void onDestroy() {
    // removeCallbacksAndMessages(null) clears every pending message and runnable on uiHandler,
    // including the delayed DFU start, so nothing runs after teardown. resetState clears
    // DIAL_UPDATE in case a transfer was cut short.
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    active = false;
    this.downloadFailed = false;
    DialDfuManager.getInstance().release();
    uiHandler.removeCallbacks(this.timeoutTask);
    uiHandler.removeCallbacks(this.downloadErrorTask);
    uiHandler.removeCallbacksAndMessages(null);
    resetState();
  }
  int dialogState;
  /**
   * progressDialog must already exist, so showDialog has to run first. If fetchDialFile returns no
   * path, only the downloading state is shown, and the handler's MSG_DIAL_FILE case calls this
   * method again once the file's MD5 matches.
   */
  protected void sendDfu(DialEntity entity) {
    if(!active){
      return;
    }
    Log.d("dorlebex_dfu", "sendDFU: *** ");
    this.dialEntity = entity;
    firmwarePath = DialDfuManager.getInstance().fetchDialFile(entity, uiHandler);
    if (StringUtils.isEmpty(firmwarePath)) {
      downloadFailed = false;
      progressDialog.setProgress("0");
      progressDialog.setContentText(getString(R.string.firm_downloadingFirm));
    }else{
      // Once downloadErrorTask sets this, every later call stops here until a new download or
      // onDestroy clears it.
      if (downloadFailed) {
        return;
      }
      uiHandler.removeCallbacks(downloadErrorTask);
      // 30 * 1000 ms is 30 s. Any event other than SYNCDATA cancels this; otherwise timeoutTask
      // shows the retry state.
      uiHandler.postDelayed(timeoutTask, 30 * 1000);
      // Stays true during the transfer; resetState sets it back to false on FINISH, FAIL or
      // onDestroy.
      PreferenceUtils.putBoolean(this, "DIAL_UPDATE", true);
      WearableBleManager.getInstance().disconnectDevice();
      downloadFailed = false;
      DialDfuManager.getInstance().release();
      DialDfuManager.getInstance().prepare();
      // startDialDfu runs 2500 ms after the disconnect and the manager reset above, and it reads
      // firmwarePath when it runs, not when it is posted.
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          DialDfuManager.getInstance().startDialDfu(firmwarePath, false);
          Log.d("dorlebex_dfu", "startDialDFU  " + firmwarePath);
        }
      }, 2500);
      progressDialog.setProgress("0");
      progressDialog.setContentText(getString(R.string.dial_progressPrepare));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMessage(DialSyncEvent event) {
    if (!active) {
      return;
    }
    // SYNCDATA has no case below and only keeps the 30 s timeout pending; every other status
    // cancels it.
    if (event.getStatus() != DialSyncStatus.SYNCDATA) {
      uiHandler.removeCallbacks(timeoutTask);
    }
    switch (event.getStatus()) {
      case INITING:
        progressDialog.setProgress(String.valueOf(100));
        progressDialog.setContentText(getString(R.string.dial_progressWait));
        progressDialog.setOutsideTouchCancelable(false);
        break;
      case SENDING:
        // From here the dialog button does nothing until TIMEOUT, FAIL or FINISH sets a new state.
        dialogState=2;
        progressDialog.setTipText("");
        progressDialog.setProgress( ""+event.getValue());
        progressDialog.setContentText(getString(R.string.showDial_syncing));
        progressDialog.setOutsideTouchCancelable(false);
        break;
      case TIMEOUT:
        dialogState=1;
        progressDialog.setProgress(String.valueOf(100));
        progressDialog.setTipText(getString(R.string.dial_progressTimeout));
        progressDialog.setContentText(getString(R.string.showDial_retry));
        progressDialog.setOutsideTouchCancelable(true);
        progress=-1;
        break;
      case FINISH:
        dialogState=3;
        progressDialog.setTipText("");
        progressDialog.setProgress("100");
        progressDialog.setContentText(getString(R.string.showDial_syncSuccessfully));
        saveWatchEntity();
        progress=-1;
        progressDialog.setOutsideTouchCancelable(true);
        resetState();

        break;
      case FAIL:
        // A value of 2 shows its own tip text; any other failure value shows the generic
        // sync-failure tip.
        if (event.getValue() == 2) {
          progressDialog.setTipText(getString(R.string.dialPush_errorPushTip));
          progressDialog.setContentText(getString(R.string.showDial_retry));
        } else {
          progressDialog.setTipText(getString(R.string.dial_syncFail));
          progressDialog.setContentText(getString(R.string.showDial_retry));
        }
        progressDialog.setProgress(String.valueOf(100));
        dialogState=1;
        progressDialog.setOutsideTouchCancelable(true);
        progress=-1;
        resetState();
        break;
    }
  }

  private void saveWatchEntity() {
    if(null != dialEntity){
      Log.d("dorlebex1", "saveWatchEntity: ");
      DialDfuManager.getInstance().saveWatchEntity(dialEntity);
    }
  }

  /**
   * Called on FINISH, FAIL and in onDestroy; TIMEOUT leaves the flag true.
   */
  protected void resetState() {
    Log.d("dorlebex1", "resetState: ");
    PreferenceUtils.putBoolean(this, "DIAL_UPDATE", false);
  }

  /**
   * Returns false without reading the file when no dial is set; otherwise it compares the file
   * against the entity's bin_md5.
   */
  public boolean checkMd5(String filePath) {
    boolean isSuccess = false;
    if (dialEntity != null) {
      isSuccess = DialDfuManager.getInstance().checkMd5(filePath, dialEntity.getBin_md5());
    }
    return isSuccess;
  }

  /**
   * A non-empty local path skips the download and opens the dialog at once with that file's
   * length. Otherwise the loading dialog stays up until the handler's MSG_DOWNLOADED case
   * dismisses it and opens the sync dialog.
   */
  public void startDialog(DialEntity entity) {
    this.dialEntity=entity;
    String fileurl = entity.getBin_url();
    String filePath = DialDfuManager.getInstance().getLocalDialPath(entity);
    if (!StringUtils.isEmpty(filePath)) {
      fileLength = new File(filePath).length();
      dialogState=0;
      showDialog();
    } else {
      showLoadingDialog();
      DialBinDownloader.getInstance().download(fileurl, uiHandler);
    }
  }

  protected void onPrepared() {
  }
}
