/*
 * Singleton that runs a watch firmware update. checkVersion stores a newer FirmWareInfo in latest.
 * startUpdate then downloads the image on a worker thread and, if the download and MD5 check pass,
 * sends it to the watch through the MediaTek or Realtek path. Progress and results go out as
 * package-local broadcasts. Every ending path goes through finish, which clears the updating flag
 * and the two preferences.
 */
package com.dorlebex.hitfitpro.fota.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.fota.util.FotaPathUtil;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.FirmWareCheckCallback;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.FirmWareChecker;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model.FirmWareInfo;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.BluetoothDfuHelper;
import com.realsil.sdk.dfu.utils.ConnectParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Firmware update of the bound watch: its version against the server's (FirmWareChecker), then
 * the image download (to FotaPathUtil's path, MD5-checked) and the send to the watch, over the
 * MediaTek FOTA channel for a KCT watch or the Realtek DFU path for an HTSmart band (modes 4/16).
 * Each step is told to FirmWareUpdateAct with the com.dorlebex.* broadcasts. While the image is
 * sent, "isupdate" is set so the background service does not reconnect; at the end it and
 * "isSendUpdateFile" are cleared.
 */
public class FotaManager {
    private static FotaManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The update offer found by the last check. It is cleared on a failed check, by detach, and
     * after a successful update.
     */
    private FirmWareInfo latest;
    /**
     * Read on the caller's thread and cleared from the worker thread or SDK callbacks, so it is
     * volatile.
     */
    private volatile boolean updating;

    public static synchronized FotaManager getInstance() {
        if (instance == null) {
            instance = new FotaManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
    }

    public void detach() {
        // After this, startUpdate finds no info and reports parameterError.
        latest = null;
    }

    private Context context() {
        return HitFitApplication.getInstance();
    }

    private String currentVersion() {
        BindingRecord record = HealthDbManager.getInstance().loadActiveDevice();
        return record == null ? null : record.getFirmwareVersion();
    }

    public void reportDeviceInfo() {
        if (WearableBleManager.getInstance().isConnected()) {
            broadcast(new Intent("com.dorlebex.connectSuccess"));
        }
        String version = currentVersion();
        // An active device with no stored firmware version is reported as an info error.
        broadcast(new Intent(version == null || version.isEmpty() ? "com.dorlebex.checkInfoError" : "com.dorlebex.checkInfoOk"));
    }

    public void checkVersion() {
        FirmWareChecker.getInstance().setCallback(new FirmWareCheckCallback() {
            @Override
            public void onCallBack(FirmWareInfo info) {
                // Only an offer that isNewerThan says is newer than the stored version is kept;
                // anything else, including null, clears latest.
                if (info != null && info.isNewerThan(currentVersion())) {
                    latest = info;
                    broadcast(new Intent("com.dorlebex.checkOK").putExtra("newVersionName", info.getVersion()));
                } else {
                    latest = null;
                    broadcast(new Intent("com.dorlebex.checkFail"));
                }
            }
        });
        // The callback is set before the request so the reply cannot arrive with no callback set.
        FirmWareChecker.getInstance().requestFirmWareInfo();
    }

    public void startUpdate() {
        final FirmWareInfo info = latest;
        // No checked offer, or an offer without a URL, ends right away through finish, which also
        // resets the update flags.
        if (info == null || info.getUrl() == null || info.getUrl().isEmpty()) {
            finish("com.dorlebex.parameterError");
            return;
        }
        // A second call while an update is running is ignored without any broadcast.
        if (updating) {
            return;
        }
        updating = true;
        // The download uses a blocking OkHttp execute, so it runs on its own thread rather than
        // the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File image = download(info);
                if (image == null) {
                    finish("com.dorlebex.updateError");
                } else {
                    send(image, info);
                }
            }
        }, "FotaManager").start();
    }

    private File download(FirmWareInfo info) {
        File file = new File(FotaPathUtil.getUpdatePackagePath(context()));
        // Creates the target folder so FileOutputStream does not fail on a fresh install.
        file.getParentFile().mkdirs();
        Response response = null;
        OutputStream out = null;
        try {
            response = client.newCall(new Request.Builder().url(info.getUrl()).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // When the server gives no length, the size from the firmware info is used. If that is
            // 0 as well, progress stays at 0.
            long total = response.body().contentLength() > 0 ? response.body().contentLength() : info.getSize();
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            long read = 0;
            int last = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                read += n;
                // For example, with a total of 2000 and 500 bytes read, percent is 25; a broadcast
                // goes out only when the value changes.
                int percent = total > 0 ? (int) Math.min(100, read * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    broadcast(new Intent("com.dorlebex.downloadService").putExtra("downloadProgress", percent));
                }
            }
            // Closed here so all bytes are written before the MD5 check reads the file. The
            // finally block closes it again only on the error path.
            out.close();
        } catch (IOException | IllegalArgumentException e) {
            Log.d("FotaManager", "download failed " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The MD5 is checked only when the offer provides one; a mismatch counts as a download
        // failure.
        if (info.getMd5() != null && !info.getMd5().isEmpty()
                && !DialDfuManager.getInstance().checkMd5(file.getPath(), info.getMd5())) {
            Log.d("FotaManager", "image md5 differs");
            return null;
        }
        return file;
    }

    private void send(final File image, final FirmWareInfo info) {
        // Set before either path starts. done and finish clear it on every outcome.
        PreferenceUtils.putBoolean(context(), "isupdate", true);
        // An HTSmart band in modes 4/16 uses Realtek DFU; otherwise the MediaTek FOTA operator
        // sends the image.
        if (WearableBleManager.getInstance().isLeMode()) {
            sendOverDfu(image, info);
            return;
        }
        FotaOperator.getInstance(context()).sendFotaFirmwareData(image, new FotaOperator.FotaCallback() {
            @Override
            public void onProgress(int percent) {
                broadcast(new Intent("com.dorlebex.updateService").putExtra("updateProgress", percent));
            }

            @Override
            public void onFinished(boolean success, int errorCode) {
                // The error code is not passed on; only success or failure decides the end
                // broadcast.
                done(success, info);
            }
        });
    }

    private void sendOverDfu(File image, final FirmWareInfo info) {
        final BluetoothDfuHelper helper = new BluetoothDfuHelper() {
        };
        helper.mContext = context();
        // Helper callbacks are posted on the main thread, so done can be called from there.
        helper.handler = new Handler(Looper.getMainLooper());
        helper.initBluetooth();
        helper.setDfuCallback(new BluetoothDfuHelper.DfuHelperCallback() {
            @Override
            public void onError(int type, int code) {
                // The helper is reset before reporting, on errors and on success alike.
                helper.reset();
                done(false, info);
            }

            @Override
            public void onStateChanged(int state, Throughput throughput) {
                // Only the image-activated state ends the update; other states are ignored.
                if (state == DfuConstants.PROGRESS_IMAGE_ACTIVE_SUCCESS) {
                    helper.reset();
                    done(true, info);
                }
            }

            @Override
            public void onProgressChanged(DfuProgressInfo progressInfo) {
                broadcast(new Intent("com.dorlebex.updateService").putExtra("updateProgress", progressInfo.getProgress()));
            }
        });
        String address = BindingInfo.getInstance().getBoundAddress();
        DfuConfig config = new DfuConfig();
        config.setAddress(address);
        config.setFilePath(image.getPath());
        config.setFileSuffix(null);
        // An empty bound address is passed as null. Failed prerequisites or an invalid config end
        // the update as a failure before anything is sent.
        if (!helper.checkPrerequisites(new ConnectParams(address == null || address.isEmpty() ? null : address))
                || !helper.checkConfig(config)) {
            helper.reset();
            done(false, info);
            return;
        }
        helper.dfuProxy.setDfuConfig(config);
        // If startUpdate returns false, the helper is reset and the update fails the same way as a
        // failed precondition.
        if (!helper.startUpgrade()) {
            helper.reset();
            done(false, info);
        }
    }

    private void done(boolean success, FirmWareInfo info) {
        if (success) {
            BindingRecord record = HealthDbManager.getInstance().loadActiveDevice();
            if (record != null) {
                // Saves the new version on the active device so the next check compares against
                // it.
                record.setFirmwareVersion(info.getVersion());
                HealthDbManager.getInstance().saveDevice(record);
            }
            latest = null;
        }
        finish(success ? "com.dorlebex.updateEndService" : "com.dorlebex.updateError");
    }

    /**
     * Every path ends here: the flags are cleared first, then the action is broadcast, so a
     * receiver can start a new update right away.
     */
    private void finish(String action) {
        updating = false;
        PreferenceUtils.putBoolean(context(), "isupdate", false);
        PreferenceUtils.putBoolean(context(), "isSendUpdateFile", false);
        broadcast(new Intent(action));
    }

    private void broadcast(Intent intent) {
        Context ctx = context();
        // Limits delivery to receivers in this app.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
}
