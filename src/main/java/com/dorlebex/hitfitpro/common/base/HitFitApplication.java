/*
 * Application singleton that sets up app-wide services when the process starts and holds shared
 * state for the rest of the app. onCreate stores the instance first and then opens the SQLite
 * database and configures crash reporting. It then initializes the Bluetooth, wearable, sync,
 * weather, firmware-update and wristband libraries, and finally applies the build config and
 * restores the saved account. Other code reaches the database, the user session and the screen and
 * touch values through getInstance(). The session is cached in a field and persisted through
 * PreferenceUtils.
 */
package com.dorlebex.hitfitpro.common.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.BatteryStatusController;
import com.dorlebex.hitfitpro.bluetooth.controller.BluetoothController;
import com.dorlebex.hitfitpro.common.db.DbHelper;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.AppConfig;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.sync.DataSyncManager;
import com.dorlebex.hitfitpro.fota.util.FotaPathUtil;
import com.dorlebex.hitfitpro.main.sidepage.alarm.model.AlarmSession;
import com.htsmart.wristband2.WristbandApplication;
import com.mediatek.wearable.WearableManager;
import com.tencent.bugly.crashreport.CrashReport;

import interfaces.heweather.com.interfacesmodule.view.HeConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Application entry point.
 */
public class HitFitApplication extends Application {

    public static final int FIRMWARE_VERSION = 2;
    public static final int DEVICE_VERSION = 3;
    public static final int WATCH_FACE_VERSION = 16;
    /**
     * Set in initFota from FotaPathUtil and handed to the update library at the end of that
     * method; null until initFota gets that far.
     */
    public static String s_update_package_absolute_path;
    public AlarmSession alarmSession;
    public int isTouch;
    private UserSession session;
    public int updateState = 0;
    /**
     * Assigned at the top of onCreate; getInstance returns null before that point.
     */
    private static HitFitApplication instance;
    private int screenOn;
    private DbHelper helper;
    /**
     * Opened once in initDatabase and returned as-is by getDb; it and helper stay null until
     * onCreate has run.
     */
    private SQLiteDatabase db;

    public DbHelper getHelper() {
        return helper;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public static HitFitApplication getInstance() {
        return instance;
    }

    public static String getPostUrlV2(String type) {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, since the WearableManager line passes
        // HitFitApplication.getInstance() and would otherwise pass null.
        instance = this;
        HeConfig.init("YOUR_HEWEATHER_USER_ID", "YOUR_HEWEATHER_KEY");
        initDatabase();
        initCrashReport();
        BluetoothController.getInstance().init();
        BatteryStatusController.init(this);
        WearableManager.getInstance().init(true, HitFitApplication.getInstance(), "we had", R.xml.wearable_config);
        DataSyncManager.getInstance().init(this);
        DeviceSyncManager.getInstance();
        HeConfig.init("YOUR_HEWEATHER_USER_ID", "YOUR_HEWEATHER_KEY");

        // Any exception from the firmware-update setup is printed and swallowed, so the wristband,
        // bubble and account steps below still run.
        try {
            initFota();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WristbandApplication.init(this);
        WristbandApplication.setDebugEnable(true);
        WristbandApplication.betaSetRequestMtuEnabled(true);

        //气泡管理器
        com.dorlebex.hitfitpro.main.BubbleManager.getInstance().saveSportTableSize();
        // The build config sets V2 mode, which restoreAccount reads to build the first account.
        AppConfig.getInstance().applyBuildConfig();
        //恢复用户数据
        com.dorlebex.hitfitpro.login.LoginManager.getInstance().restoreAccount();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports are uploaded only from the main process, whose name equals the package
        // name; if the name cannot be read (null), uploads stay enabled.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // A setting (crashreport.url) may point the crash-report uploads at another server.
        if (System.getProperty("crashreport.url") != null) {
            CrashReport.setServerUrl(System.getProperty("crashreport.url"));
        }
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * Reads the process name of the given PID.
     */
    private static String readProcessName(int pID) {
        String temp = null;
        FileReader localFileReader;
        BufferedReader localBufferedReader = null;
        try {
            // The file holds the process name followed by NUL characters, and trim() strips them
            // because it removes every leading and trailing character at or below U+0020.
            localFileReader = new FileReader("/proc/" + pID + "/cmdline");
            localBufferedReader = new BufferedReader(localFileReader);
            temp = localBufferedReader.readLine();
            if (!TextUtils.isEmpty(temp)) {
                temp = temp.trim();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (localBufferedReader != null) {
                    // Closing the BufferedReader also closes the FileReader it wraps.
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null when the file cannot be opened or read; any read error is printed rather than
        // thrown.
        return temp;
    }

    public int getScreenON() {
        return screenOn;
    }

    public void setScreenON(int screenON) {
        this.screenOn = screenON;
    }

    public void setSession(UserSession pSession) {
        this.session = pSession;
        // Written to preferences as well as to the field, so getSession can rebuild it after the
        // process restarts.
        PreferenceUtils.put(this, "PARAM_SESSION", pSession);
    }

    public UserSession getSession() {
        // A cached session without a Bluetooth device id counts as stale and is reloaded from
        // preferences; the result is never null, because a fresh UserSession replaces a missing
        // stored one.
        if (session == null || StringUtils.isEmpty(session.getBluetoothDeviceId())) {
            session = (UserSession) PreferenceUtils.get(this, "PARAM_SESSION");
            if (session == null) {
                session = new UserSession();
            }
        }
        return session;
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // null means the device has no Bluetooth adapter at all, which is reported the same as
        // disabled.
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        helper = new DbHelper(this, "dorlebex.db", null);
        // Called from onCreate, so the database is opened on the main thread before the crash
        // reporter and device libraries are set up.
        db = helper.getWritableDatabase();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every call overwrites the configuration with Configuration defaults, so settings such as
        // the user's font scale give way to the default of 1 for this app's resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void initFota() {
        // Constants.featureEnabled chooses which of two values is passed to the first library
        // call.
        if (Constants.featureEnabled) {
            com.adups.iport.utils.c_2.a(3);
        } else {
            com.adups.iport.utils.c_2.a(7);
        }
        com.adups.iport.utils.c_2.a(this.getExternalCacheDir() + "/iport_log.txt");
        com.adups.iport.utils.c_2.a(Environment.getExternalStorageDirectory() + "/iport_log.txt");
        s_update_package_absolute_path = FotaPathUtil.getUpdatePackagePath(this);
        com.adups.iport.a_2.a(this.getApplicationContext());

        com.adups.iport.utils.b_2.b(this, "mid", null);
        // device id reported to the update service
        String telDevId = "351712040000088";

        if (telDevId == null) {
            com.adups.iport.utils.b_2.a(this, "mid", "351712040000088");
        }
        // A failure here is logged, and the remaining setup below still runs.
        try {
            com.adups.iport.info.a_2.a().a("351712040000088");
            com.adups.iport.info.a_2.a().a("351712040000088",
                    "v1",
                    "adups",
                    "raise_0627A",
                    "YOUR_ADUPS_PRODUCT_TOKEN",
                    "MSM8x10",
                    "android");
            System.out.println("__________mid___________" + "351712040000088");
        } catch (Exception e) {
            Log.d("Tag", "MobileParamsInfo = " + com.adups.iport.info.a_2.a().toString());
            com.adups.iport.utils.c_2.d("FotaApplication", e.toString());
        }

        com.adups.iport.f.a_2.a().b(false)
                .f(false)
                .g(false)
                .h(false)
                .e(false)
                .d(false)
                .a(false)
                .c(false);

        // Uses the path assigned above from FotaPathUtil, so this call must stay after that line.
        com.adups.iport.a_2.a(s_update_package_absolute_path);
    }
}
