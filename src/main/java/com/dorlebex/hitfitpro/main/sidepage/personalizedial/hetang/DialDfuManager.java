package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.bindingdevice.model.BoundDevice;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.DialSyncEvent;
import com.dorlebex.hitfitpro.common.event.DialSyncStatus;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.BluetoothDfuHelper;
import com.realsil.sdk.dfu.utils.ConnectParams;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pushes a watch face (dial file) to the bound HTSmart band over the Realtek DFU path
 * (BluetoothDfuHelper), reporting DialSyncEvents: INITING when the push starts, SENDING with the
 * percentage, FINISH, or FAIL with the error code. It also keeps the dial files (by address), the
 * dials pushed to each band ("my dials") and the catalogue's dial config, and is the handler
 * holder DialDataLoader reports to.
 */
public class DialDfuManager {
    public static final int MSG_DIAL_FILE = 1052929;
    private static final String KEY_MY_DIALS = "WATCH_FACE_MY_";
    private static DialDfuManager instance;

    private Handler handler;
    private DialDfuHelper helper;
    private String pendingPath;
    private volatile boolean running;

    /** The app's use of the Realtek DFU helper: retries (codes 0, 1, 6) restart the upgrade. */
    static class DialDfuHelper extends BluetoothDfuHelper {
        DialDfuHelper(Context context) {
            mContext = context;
            handler = new Handler(Looper.getMainLooper());
            reconnectTimes = 3;
            reconnectTask = new Runnable() {
                @Override
                public void run() {
                    startUpgrade();
                }
            };
        }
    }

    public static synchronized DialDfuManager getInstance() {
        if (instance == null) {
            instance = new DialDfuManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Binds the DFU service for the next push. */
    public synchronized void prepare() {
        if (helper == null) {
            helper = new DialDfuHelper(HitFitApplication.getInstance());
            helper.initBluetooth();
            helper.setDfuCallback(callback);
        }
    }

    /** Stops a running push and lets the DFU service go. */
    public synchronized void release() {
        if (helper != null) {
            helper.reset();
            helper = null;
        }
        running = false;
    }

    /**
     * From a sync (which passes null; path is not used): resumes the push that failed last, if
     * there is one and none is running.
     */
    public void startDfu(String path) {
        if (pendingPath != null && !running && new File(pendingPath).isFile()) {
            startDialDfu(pendingPath, true);
        }
    }

    public synchronized void startDialDfu(String path, boolean resume) {
        Log.d("DialDfuManager", "start dial push " + path + (resume ? " (resumed)" : ""));
        prepare();
        pendingPath = path;
        running = true;
        EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.INITING));
        String address = BindingInfo.getInstance().getBoundAddress();
        if (!helper.checkPrerequisites(new ConnectParams(address == null || address.isEmpty() ? null : address))) {
            fail(DfuConstants.ERROR_CONNECT);
            return;
        }
        DfuConfig config = new DfuConfig();
        config.setAddress(helper.connectParams.getAddress());
        config.setFilePath(path);
        config.setFileSuffix("bin");
        config.setBatteryCheckEnabled(true);
        config.setBatteryLevelThreshold(20);
        // checkConfig reports its own failures through the callback
        if (!helper.checkConfig(config)) {
            running = false;
            return;
        }
        helper.dfuProxy.setDfuConfig(config);
        if (!helper.startUpgrade()) {
            fail(DfuConstants.ERROR_CONNECT);
        }
    }

    private void fail(int code) {
        running = false;
        EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.FAIL, code));
    }

    private final BluetoothDfuHelper.DfuHelperCallback callback = new BluetoothDfuHelper.DfuHelperCallback() {
        @Override
        public void onError(int type, int code) {
            Log.d("DialDfuManager", "dial push failed " + type + "/" + code);
            fail(code);
        }

        @Override
        public void onStateChanged(int state, Throughput throughput) {
            if (state == DfuConstants.PROGRESS_IMAGE_ACTIVE_SUCCESS) {
                running = false;
                pendingPath = null;
                EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.FINISH, 100));
            } else if (state == DfuConstants.PROGRESS_ABORTED) {
                fail(state);
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            EventBus.getDefault().post(new DialSyncEvent(DialSyncStatus.SENDING, progressInfo.getProgress()));
        }
    };

    /** Where the dial file of that address is kept. */
    public File getDialFile(String url) {
        File dir = new File(HitFitApplication.getInstance().getFilesDir(), "dial");
        return new File(dir, StringUtils.hash(url == null ? "" : url) + ".bin");
    }

    /**
     * The kept dial file of the entity, or "" when it has not been downloaded or does not match
     * the entity's md5, if it has one (it is then fetched again and checked before a push).
     */
    public String getLocalDialPath(DialEntity entity) {
        File file = getDialFile(entity.getBin_url());
        String md5 = entity.getBin_md5();
        boolean valid = md5 == null || md5.isEmpty() || checkMd5(file.getPath(), md5);
        return file.isFile() && valid ? file.getPath() : "";
    }

    /**
     * The kept dial file of the entity; "" while it is being downloaded, the handler then gets
     * MSG_DIAL_FILE with the path, or with arg1 -1 when the download failed.
     */
    public String fetchDialFile(DialEntity entity, final Handler resultHandler) {
        String local = getLocalDialPath(entity);
        if (!local.isEmpty()) {
            return local;
        }
        DialBinDownloader.getInstance().download(entity.getBin_url(), new DialBinDownloader.Listener() {
            @Override
            public void onDone(File file) {
                resultHandler.sendMessage(resultHandler.obtainMessage(MSG_DIAL_FILE, file.getPath()));
            }

            @Override
            public void onFailed() {
                Message msg = resultHandler.obtainMessage(MSG_DIAL_FILE);
                msg.arg1 = -1;
                resultHandler.sendMessage(msg);
            }
        });
        return "";
    }

    /** True when the file's MD5 equals md5 (hex, any case). */
    public boolean checkMd5(String path, String md5) {
        if (path == null || md5 == null) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return hex(digest.digest()).equalsIgnoreCase(md5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Adds the pushed dial to the bound band's "my dials" (newest first, no repeats). */
    public void saveWatchEntity(DialEntity entity) {
        String name = boundName();
        if (name == null || entity == null) {
            return;
        }
        List<DialEntity> dials = getDeviceDials(name);
        for (int i = dials.size() - 1; i >= 0; i--) {
            if (same(dials.get(i), entity)) {
                dials.remove(i);
            }
        }
        dials.add(0, entity);
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), KEY_MY_DIALS + name, new ArrayList<DialEntity>(dials));
    }

    @SuppressWarnings("unchecked")
    public List<DialEntity> getDeviceDials(String deviceName) {
        Object saved = PreferenceUtils.getObject(HitFitApplication.getInstance(), KEY_MY_DIALS + deviceName);
        return saved instanceof ArrayList ? (ArrayList<DialEntity>) saved : new ArrayList<DialEntity>();
    }

    public HashMap getDialConfig() {
        Object saved = PreferenceUtils.getObject(HitFitApplication.getInstance(), DialDataLoader.KEY_CONFIG);
        return saved instanceof HashMap ? (HashMap) saved : new HashMap();
    }

    private static String boundName() {
        BoundDevice device = DeviceBindingManager.getInstance().getBoundDevice(HitFitApplication.getInstance());
        return device == null ? null : device.getName();
    }

    private static boolean same(DialEntity a, DialEntity b) {
        String ka = a.getBin_url() == null ? a.getBin_md5() : a.getBin_url();
        String kb = b.getBin_url() == null ? b.getBin_md5() : b.getBin_url();
        return ka != null && ka.equals(kb);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
