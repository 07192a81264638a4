/*
 * A test screen for Bluetooth reads and writes with the wearable, plus a set of display
 * measurements written to the log. onCreate connects each data button to onClick. onClick hands a
 * numeric command code to DeviceSyncManager or opens Main3Activity. For the status text id,
 * onClick instead splits a fixed text command and sends it through AlarmController. onResume shows
 * the remote device held by WearableManager and logs the status bar height found four ways, the
 * navigation bar height, the screen size and density metrics, and, after layout, the sizes of
 * three views.
 */
package com.dorlebex.hitfitpro;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 测试与设备之间的蓝牙读写
 */
public class TestBluetoothIOActivity extends BaseActivity implements View.OnClickListener {
    BluetoothDevice remoteDevice;
    TextView statusText;
    TextView resultText;

   /**
    * Decodes the bytes with the platform charset and walks the characters, counting spaces. Every
    * character up to and including the fifth space goes to the command; everything after it is
    * re-encoded as the payload. For example "A B C D E GET,10" gives command "A B C D E " (with
    * its trailing space) and payload "GET,10". With fewer than five spaces the whole text becomes
    * the command and the payload is empty. Any exception is printed and not rethrown.
    */
   public void sendCmd(byte[] data ) {
        StringBuilder cmd = new StringBuilder();
        StringBuilder result = new StringBuilder();

        try {
            //截取命令后调用发送数据接口：第5个空格之后的内容作为数据
            String s = new String(data);
            int spaceNum = 0;
            for (int i = 0; i < s.length(); i++) {
                char charAt = s.charAt(i);
                if (spaceNum == 5) {
                    result.append(charAt);
                } else {
                    cmd.append(charAt);
                    // The char is compared with the byte 0x20, which widens to the space
                    // character, so only ASCII spaces are counted as separators.
                    if (charAt == (byte) 0x20) {
                        spaceNum++;
                    }
                }
            }
            Log.d("dorlebex1_sendData", "sendCmd: " +s);

        AlarmController.getInstance().send(cmd.toString(),result.toString().getBytes(),true,false,0);
        } catch (Exception e) {
            e.printStackTrace();
        }




    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Both text views are looked up here because onResume writes to statusText and onClick
        // writes to resultText.
        statusText = (TextView) findViewById(R.id.main2_tv_1);
        resultText = (TextView) findViewById(R.id.main2_tv_2);
        // Each id passed here must be a TextView or a subclass in activity_main2, because
        // bindClickListener casts the found view before attaching the listener.
        bindClickListener(R.id.main2_btn_get_device_data);
        bindClickListener(R.id.main2_btn_get_daily_steps);
        bindClickListener(R.id.main2_btn_get_step_segment);
        bindClickListener(R.id.main2_btn_get_daily_sleep);
        bindClickListener(R.id.main2_btn_get_sleep_segment);
        bindClickListener(R.id.main2_btn_get_heart_rate_record);
        bindClickListener(R.id.main2_btn_get_sport_index);
        bindClickListener(R.id.main2_btn_get_sport_data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so the status line follows connection changes made elsewhere;
        // when it is null the previous text stays as it was.
        remoteDevice = WearableManager.getInstance().getRemoteDevice();
        if (null != remoteDevice) {
            statusText.setText("Name:" + remoteDevice.getName() + "\tAddr:" + remoteDevice.getAddress());
        }

        // 方法1：获取状态栏高度
        logDensityInfo();
        // 方法2：获取状态栏高度
        logStatusBarHeightReflection();
        //方法3：:获取状态栏高度
        logStatusBarHeightResources();
        //方法4：
        logStatusBarHeight(this);
        WindowManager wm = getWindowManager();
        Point size = new Point();
        // Display.getSize reports the area available to the app, which can leave out system
        // decorations, so it may differ from the physical screen size.
        wm.getDefaultDisplay().getSize(size);
        Log.d("statusBar", "width\t" + size.x + "\theight\t" + size.y);

        int virtualKeyHeight=getNavigationBarHeight(this);
        Log.d("statusBar", "virtual key height\t" + virtualKeyHeight);

        //显示区域
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // scaledDensity also includes the user's font scale; for example, density 2.0 with a font
        // scale of 1.15 gives 2.3.
        float fontScale = dm.scaledDensity;
        float density = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Log.d("statusBar", "densityDpi\t " + densityDpi);
        Log.d("statusBar", "scaledDensity\t " + fontScale);
        Log.d("statusBar", "density\t " + density);
        Log.d("statusBar", "xdpi\t " + xdpi);
        Log.d("statusBar", "ydpi\t " + ydpi);
        Log.d("statusBar", "width\t " + width);
        Log.d("statusBar", "height\t " + height);

        final View mainView = findViewById(R.id.whole_frame);
        ViewTreeObserver vto2 = mainView.getViewTreeObserver();
        // The sizes are read in a global layout callback because views report 0 until they have
        // been measured; the callback runs after each layout pass.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("statusBar", "whole visible district height\t" + mainView.getHeight() + "\twidth\t" + mainView.getWidth());

                // Both inner views must exist in the current layout, or the size calls in this
                // callback throw.
                View activeDegreeScrollView = findViewById(R.id.active_degree_scroll_view);
                Log.d("statusBar", "whole visible district height\t" + activeDegreeScrollView.getHeight() + "\twidth\t" + activeDegreeScrollView.getWidth());

                View wholeFrameInner = findViewById(R.id.whole_frame_inner);
                Log.d("statusBar", "whole visible district height\t" + wholeFrameInner.getHeight() + "\twidth\t" + wholeFrameInner.getWidth());
            }
        });
    }


    protected void bindClickListener(int id) {
        // The cast means a non-TextView id throws ClassCastException and a missing id throws
        // NullPointerException.
        TextView tv = (TextView) findViewById(id);
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each data button sends its own numeric code to DeviceSyncManager.dispatchCommand, the
        // sport data button starts Main3Activity instead, and any other id is ignored.
        switch (v.getId()) {
            case R.id.main2_btn_get_device_data: {
                DeviceSyncManager.getInstance().dispatchCommand(0);
            }
            break;
            case R.id.main2_btn_get_daily_steps: {
                DeviceSyncManager.getInstance().dispatchCommand(10);
            }
            break;
            case R.id.main2_btn_get_step_segment: {
                DeviceSyncManager.getInstance().dispatchCommand(11);
            }
            break;
            case R.id.main2_btn_get_daily_sleep: {
                DeviceSyncManager.getInstance().dispatchCommand(12);
            }
            break;
            case R.id.main2_btn_get_sleep_segment: {
                DeviceSyncManager.getInstance().dispatchCommand(13);
            }
            break;
            case R.id.main2_btn_get_heart_rate_record: {
                DeviceSyncManager.getInstance().dispatchCommand(14);
            }
            break;
            case R.id.main2_btn_get_sport_index: {
                DeviceSyncManager.getInstance().dispatchCommand(17);
            }
            break;
            case R.id.main2_btn_get_sport_data: {
                startActivity(new Intent(this, Main3Activity.class));
            }
            break;
            case R.id.main2_tv_1: {

                // Split by the loop below, this becomes command "KCT_PEDOMETER kct_pedometer 0 0 6
                // " and payload "GET,10", since the fifth space is the one after "6".
                String cmdStr = "KCT_PEDOMETER kct_pedometer 0 0 6 GET,10";
                byte[] cmd = cmdStr.getBytes();
                StringBuilder cmdStringBuilder = new StringBuilder();
                StringBuilder resultStringBuilder = new StringBuilder();

                try {
                    // 截取命令后调用发送数据接口
                    String wholeCmd = new String(cmd);
                    int spaceNum = 0;
                    for (int index = 0; index < wholeCmd.length(); index++) {
                        char one = wholeCmd.charAt(index);
                        if (spaceNum == 5) {
                            resultStringBuilder.append(one);
                        } else {
                            cmdStringBuilder.append(one);
                            if (one == (byte) 0x20) {
                                spaceNum++;
                            }
                        }
                    }

                    AlarmController.getInstance().send(cmdStringBuilder.toString(), resultStringBuilder.toString().getBytes(), true, false, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built after the try block, so the text is shown even when send threw; the
                // command and payload are separated by a tab.
                String resultText = cmdStringBuilder.toString() + "\t" + resultStringBuilder.toString();

                // The local resultText shadows the field, so the field is reached through this.
                this.resultText.setText(resultText);
            }
            break;
        }
    }

    private void logDensityInfo() {
        // Scales a fixed 20 by the display density and rounds up; for example, density 2.75 gives
        // 55.0, which is logged as a double.
        Log.d("statusBar", "方法1--------》" + Math.ceil(20 * this.getResources().getDisplayMetrics().density));
    }

    private void logStatusBarHeightReflection() {
        try {

            // Loads the internal dimen class by name, instantiates it, and reads its
            // status_bar_height field to get a resource id, which is then converted to pixels. Any
            // failure along the way, such as a missing class, a missing field or denied access, is
            // printed and nothing is logged.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            int sbar = this.getResources().getDimensionPixelSize(x);
            Log.d("statusBar", "方法2-----》" + sbar);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private void logStatusBarHeightResources() {
        int x = 0, sbar = 0;
        // getIdentifier returns 0 when the dimen is not found, so sbar stays 0 and 0 is logged.
        x = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (x > 0) {
            sbar = this.getResources().getDimensionPixelSize(x);
        }
        Log.d("statusBar", "方法3------》" + sbar);
    }

    /**
     * Does the same lookup as logStatusBarHeightResources but through the Context passed in, and
     * logs 0 when the dimen is absent.
     */
    public void logStatusBarHeight(Context context) {
        int x = 0;
        int statusBarHeight = 0;
        x = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (x > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }
        Log.d("statusBar", "方法4------》" + statusBarHeight);
    }


    /**
     * Returns the navigation bar height in pixels. It returns 0 when hasNavBar reports no bar, or
     * when the platform has no navigation_bar_height dimen.
     */
    public static int getNavigationBarHeight(Context context) {

        if (hasNavBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = readQemuMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Calls SystemProperties.get through reflection. Below SDK 19, or on any Throwable, it returns
     * null, which hasNavBar treats as no override.
     */
    private static String readQemuMainKeysProperty() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                return (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                // ignore
            }
        }
        return null;
    }



}
