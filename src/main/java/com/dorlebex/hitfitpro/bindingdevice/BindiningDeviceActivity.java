/*
 * Drives the screen where the user picks a wearable band to bind: it scans for Bluetooth devices,
 * lists them ranked by signal strength, and connects to the one the user confirms. Devices arrive
 * from two sources: the EventBus SCAN_RESULT events, and the system ACTION_FOUND broadcast, whose
 * work is posted through handler to the main thread. The lists devices, deviceKeys and rssiMap are
 * shared between these paths and the adapter, and are changed under lock. A successful
 * CONNECT_RESULT event opens MainActivity and closes this screen, while a 20-second timeout
 * reports a failed attempt. An RxJava timer hides the loading GIF and enables pull-to-refresh
 * after 5 seconds.
 */
package com.dorlebex.hitfitpro.bindingdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.ConnectEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.refresh.RefreshHeaderView;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.login.model.AccountState;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.liaoinstan.springview.widget.SpringView;
import com.mediatek.wearable.WearableManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindiningDeviceActivity extends FragmentActivity {
    @BindView(R.id.tv_skip)
    NormalTextView tvSkip;
    @BindView(R.id.iv_deviceIcon)
    ImageView ivDeviceIcon;
    @BindView(R.id.rlv_deviceList)
    XRecyclerView rlvDeviceList;
    @BindView(R.id.springview_loading)
    SpringView springviewLoading;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.gv_loadingF)
    GifView gvLoadingF;
    @BindView(R.id.btn_refeshDevice)
    NormalTextView btnRefeshDevice;
    DeviceAdapter adapter;
    /**
     * Rows shown by the adapter, which holds this same list, so any change must be followed by
     * notifyDataSetChanged.
     */
    List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Name+address strings of the entries in devices, used to skip duplicates. For example, a band
     * "B1" at "AA:BB" is keyed "B1AA:BB".
     */
    List<String> deviceKeys = new ArrayList<>();
    Handler handler = new Handler();
    String boundDeviceName ="";
    private Context context;
    CommonDialog dialog;

    LinearLayoutManager layoutManager;
    private Disposable timerDisposable;
    LoadingDialog loadingDialog;

    /**
     * Copied from the "flag" intent extra. When true, leaving through back or the back arrow opens
     * MainActivity first.
     */
    boolean skipFlag =false;
    List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * RSSI per name+address key. It is never cleared by refreshDevices, so readings from earlier
     * scans stay in it.
     */
    private Map<String, Integer> rssiMap = new HashMap<>();
    /**
     * Monitor shared by refreshDevices and updateDeviceList when they touch devices and
     * deviceKeys.
     */
    public static final String lock = "BindiningDeviceActivity_lock";


    /**
     * After 20 000 ms, connectTimeoutTask checks whether the link came up. onDestroy removes the
     * pending task.
     */
    private void startConnectTimeout() {
        handler.postDelayed(connectTimeoutTask, 20 * 1000);
    }

    /**
     * Applies the non-cancelable flag only when a dialog instance already exists, then shows it,
     * creating it on first use.
     */
    private void showConnectingDialog() {
        if (loadingDialog != null)
            loadingDialog.setCancelable(false);
        showLoadingDialog();
    }

    /**
     * Opens a confirm dialog naming the tapped band by name and address. Confirm starts the
     * connection and cancel only closes the dialog.
     */
    DeviceAdapter.ItemClickListener itemClickListener = new DeviceAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            // The position may be stale if the list was cleared by a refresh, so out-of-range taps
            // are ignored.
            if (devices == null || devices.size() <= position) return;
            CommonDialog.CommonDialogBuilder commonDialogBuilder = new CommonDialog.CommonDialogBuilder(context);
            dialog = commonDialogBuilder.setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height)
                    .setWidth(R.dimen.common_dialog_width).setCancelable(false).setLayout(R.layout.commondialog)
                    .setText(R.id.tv_title, getResources().getString(R.string.deviceList_dialogTitle))
                    .setText(R.id.tv_tipMessageMain, devices.get(position).getName())
                    .setText(R.id.tv_tipMessageMinor, devices.get(position).getAddress())
                    .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("dev0829", "adapter onItemClick confirm click");
                            // Scanning is stopped before the connect request is issued; the link
                            // (HTSmart or MediaTek) follows the picked band's name.
                            WearableBleManager.getInstance().stopScan();
                            // The device type is parsed from the advertised name, and BindingInfo
                            // maps it to a connection mode, which must be set before
                            // connectDevice.
                            WearableBleManager.getInstance().setMode(BindingInfo.getInstance().getModeForDevice(BindingInfo.getInstance().parseDeviceType(devices.get(position).getName())));
                            WearableBleManager.getInstance().connectDevice(devices.get(position));
                            showConnectingDialog();
                            boundDeviceName = devices.get(position).getName();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Armed after the request is sent, so the 20 s window covers the whole
                            // connection attempt.
                            startConnectTimeout();
                        }
                    }).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("dev0829", "adapter onItemClick cancel click");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }).build();
            dialog.show();
        }
    };

    /**
     * Only reports failure. A successful connection is handled in onEventMessage, which finishes
     * the activity first.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!WearableBleManager.getInstance().isConnected()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(BindiningDeviceActivity.this, getResources().getString(R.string.deviceList_connectTimeOut), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Polls for Bluetooth. While the adapter is off it reposts itself through scheduleRefresh
     * every 6 s, and once it is on it runs one refresh and stops.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (HitFitApplication.getInstance().isBluetoothEnable()) {
                refreshDevices();
                Log.d("dev0925bto","refresh p");
            } else {
                scheduleRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindining_device);
        context = this;
        ButterKnife.bind(this);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setupTextViews();
        rlvDeviceList.setVisibility(View.VISIBLE);

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        // Receives classic discovery results. It is paired with unregisterReceiver in onDestroy.
        registerReceiver(deviceFoundReceiver, filter); // Don't forget to unregister during onDestroy


        rlvDeviceList.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        View headerView = View.inflate(this, R.layout.layout_bind_device_recyclerview_header, null);
        rlvDeviceList.addHeaderView(headerView);
        rlvDeviceList.setLayoutManager(layoutManager);
        rlvDeviceList.setHasFixedSize(true);
        setupSpringView();
        // Pull-to-refresh stays off while the loading GIF runs, and the timer turns it on.
        springviewLoading.setEnable(false);
        startLoadingTimer();
        adapter = new DeviceAdapter(this, devices);
        rlvDeviceList.setAdapter(adapter);
        // Registered before the adapter gets its click listener, so rows can appear first but taps
        // only work after this call.
        checkBluetoothEnabled();
        adapter.setItemClickListener(itemClickListener);
        boolean skip = getIntent().getBooleanExtra("flag",false);
        if(skip){
            tvSkip.setVisibility(View.VISIBLE);
        }else{
            tvSkip.setVisibility(View.GONE);
        }
        skipFlag = getIntent().getBooleanExtra("flag",false);

        // With a band already linked, the screen is skipped straight to MainActivity.
        if (WearableBleManager.getInstance().isConnected()){
            startActivity(new Intent(BindiningDeviceActivity.this, MainActivity.class));
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen clears the list and rescans, and the timer started in onCreate
        // is replaced by a fresh one.
        refreshDevices();
        startLoadingTimer();

        AccountState accountState = LoginManager.getInstance().getAccount();
        Log.d(Constants.tmpTag, "bind device act before account state \n" + accountState.toString());
        UserSession userSession = HitFitApplication.getInstance().getSession();
        Log.d(Constants.tmpTag, "bind device act before account state \n" + userSession.toString()+"\n\n");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate and cancels pending handler tasks and the timer,
        // so none of them touch views after destruction.
        unregisterReceiver(deviceFoundReceiver);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (handler != null && connectTimeoutTask != null)
            handler.removeCallbacks(connectTimeoutTask);
        if(handler !=null && refreshTask!=null)
            handler.removeCallbacks(refreshTask);
        closeTimer();


    }

    /**
     * Runs on the main thread, so list edits here do not take lock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(ConnectEvent event) {
        switch (event.getType()) {
            case SCAN_RESULT:
                BluetoothDevice device = event.getDevice();
                String name = device.getName();
                Log.d("dev0829","onDeviceScan\t"+name);


                // Nameless devices are dropped, and the name+address key stops the same band being
                // listed twice.
                if (name != null&&!deviceKeys.contains(device.getName()+device.getAddress())){
                    deviceKeys.add(device.getName()+device.getAddress());
                    devices.add(device);
                    Log.d("contoso1", "onEventMessage: "+device.getName()+device.getAddress());
                    // Sets the band's RSSI to 10, even over a real reading. Being above any
                    // negative dBm value, it ranks such bands first when updateDeviceList sorts.
                    rssiMap .put(device.getName()+device.getAddress(),10);
                    adapter.notifyDataSetChanged();
                }
                break;
            case CONNECT_RESULT:
                // On failure nothing happens here, and connectTimeoutTask later dismisses the
                // dialog and shows the timeout toast.
                if (event.isSuccess()) {
                    BindingInfo.getInstance().reloadBindingInfo();
                    PreferenceUtils.putBoolean(this, Constants.firstUse, false);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("bind", "bind");
                    startActivity(intent);
                    dismissLoadingDialog();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void setupTextViews() {
        btnRefeshDevice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnRefeshDevice.getPaint().setAntiAlias(true);//抗锯齿
        tvSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvSkip.getPaint().setAntiAlias(true);//抗锯齿
    }

    private void setupSpringView() {
        // Both gestures wait 3 s before closing the spring animation. A pull-down either finishes
        // the screen, if the MediaTek link is available, or rescans.
        springviewLoading.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("dev0829", "runnable run ");
                        if (WearableManager.getInstance().isAvailable()) {
                            finish();
                        }
                        else{
                            refreshDevices();
                            Log.d("dev0925bto","refresh o");
                        }
                        springviewLoading.onFinishFreshAndLoad();
                    }
                }, 3000);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springviewLoading.onFinishFreshAndLoad();
                    }
                }, 3000);
            }
        });
        // The custom refresh header is set only when the loading GIF is not on screen when this
        // runs.
        if (!gvLoadingF.isShown()) {
            springviewLoading.setHeader(new RefreshHeaderView(this));
        }
    }

    /**
     * Each call cancels any running timer first, so only the latest 5 s countdown hides the GIF.
     * Observable.timer emits a single 0L and then completes.
     */
    private void startLoadingTimer() {
        closeTimer();
        gvLoadingF.setVisibility(View.VISIBLE);
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Object value) {
                        // Observable.timer emits Long values, so this cast holds.
                        onTimerElapsed((Long) value);
                    }

                    public void onTimerElapsed(Long value) {
                        gvLoadingF.setVisibility(View.GONE);
                        springviewLoading.setEnable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // The timer has fired its only value, so its disposable is released here.
                        closeTimer();
                    }
                });
    }

    /**
     * refresh devices<br/>
     * scan bluetooth devices again
     */
    private void refreshDevices() {
        // Stops the current scan, empties the list, then scans again. rssiMap is kept, so a band's
        // first recorded RSSI survives refreshes.
        WearableBleManager.getInstance().stopScan();
        // updateDeviceList reads and sorts these lists under the same lock, so
        // they are cleared under it too.
        synchronized (lock) {
            devices.clear();
            deviceKeys.clear();
        }
        adapter.notifyDataSetChanged();
        WearableBleManager.getInstance().stopScan();
        WearableBleManager.getInstance().startScan();
        // Follows startScan so profile connection is requested with a fresh scan running.
        WearableBleManager.getInstance().connectProfiles();
        Log.d("dev0829","refreshDevice!");



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the MediaTek scan is stopped here, and the WearableBleManager scan keeps running.
        WearableManager.getInstance().scanDevice(false);
    }

    /**
     * When Bluetooth is off, this asks the user to turn it on. Confirm launches the system enable
     * request and starts refreshTask polling until the adapter is on.
     */
    private void checkBluetoothEnabled() {
        if (!HitFitApplication.getInstance().isBluetoothEnable()) {
            // A one-element array lets the click listeners refer to the dialog, which is only
            // assigned after they are created.
            final CommonDialog[] dialogs = new CommonDialog[1];
            CommonDialog.CommonDialogBuilder commonDialogBuilder = new CommonDialog.CommonDialogBuilder(context);
            dialogs[0] = commonDialogBuilder.setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height)
                    .setWidth(R.dimen.common_dialog_width).setCancelable(false).setLayout(R.layout.commondialog)
                    .setText(R.id.tv_title, getResources().getString(R.string.commonUI_systemTip))
                    .setText(R.id.tv_tipMessageMain, getResources().getString(R.string.deviceList_noBt))
                    .setViewVisible(R.id.tv_tipMessageMinor, false).setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("dev0829", "bluetooth cancel click");
                            dialogs[0].dismiss();
                        }
                    }).setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("dev0829", "bluetooth confirm click");
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableBtIntent);
                            scheduleRefresh();
                            dialogs[0].dismiss();
                        }
                    }).build();
            dialogs[0].show();
        }
    }

    /**
     * Removes any pending refreshTask before posting, so at most one is queued and the 6 s delay
     * restarts on each call.
     */
    void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 6000);
    }

    @OnClick({R.id.btn_refeshDevice, R.id.iv_back, R.id.tv_skip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Manual rescan that also restarts the GIF countdown and locks pull-to-refresh until
            // it ends.
            case R.id.btn_refeshDevice:
                refreshDevices();
                startLoadingTimer();
                springviewLoading.setEnable(false);
                break;
            // With skipFlag set, MainActivity is opened before this screen finishes. Otherwise the
            // user just returns to the caller.
            case R.id.iv_back:
                WearableManager.getInstance().scanDevice(false);
                if(skipFlag) {
                    startActivity(new Intent(BindiningDeviceActivity.this, MainActivity.class));
                }
                finish();
                break;
            // Marks first use as done so the binding screen is not forced again, then opens
            // MainActivity without a band.
            case R.id.tv_skip:
                WearableManager.getInstance().scanDevice(false);
                Log.d("dev0829","btn_skip");
                PreferenceUtils.putBoolean(this, Constants.firstUse, false);
                startActivity(new Intent(BindiningDeviceActivity.this, MainActivity.class));
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * Disposing an already disposed timer has no effect, so this can be called repeatedly.
     */
    public void closeTimer() {
        if (timerDisposable != null) timerDisposable.dispose();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow: MainActivity is launched only when the screen was opened
        // with skip allowed.
        if(skipFlag) {
            startActivity(new Intent(BindiningDeviceActivity.this, MainActivity.class));
        }
       super.onBackPressed();
    }

    /**
     * Handles classic discovery results on the main thread. It records the RSSI and hands the
     * device to updateDeviceList.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("dev0925btz","enter the onReceive!!!");
            //choose device has name
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A discovery result shows Bluetooth is working, so a pending refreshTask poll is
                // cancelled.
                handler.removeCallbacks(refreshTask);
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("dev0925btg",foundDevices.size()+"\t"+btDevice.getName()+"\t"+btDevice.getAddress());

                if (StringUtils.isEmpty(btDevice.getName()))
                    return;
                // Values 1 and 3 are BluetoothDevice.DEVICE_TYPE_CLASSIC and DEVICE_TYPE_DUAL, so
                // pure LE devices (type 2) are ignored here.
                if (btDevice.getType() == 1 || btDevice.getType() == 3) {
                    foundDevices.add(btDevice);
                    // EXTRA_RSSI is a short in dBm and is widened to int.
                    int  rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    Log.d("dev0925btx","current device\t"+btDevice.getName()+"\t"+btDevice.getAddress()+" rssi is\t"+rssi);
                    // Only the first reading for a key is stored, so later broadcasts for the same
                    // band do not reorder it.
                    if(btDevice.getName() != null && rssiMap.get(btDevice.getName()+btDevice.getAddress()) == null) {
                        rssiMap.put(btDevice.getName()+btDevice.getAddress(),rssi);
                    }

                    rlvDeviceList.setVisibility(View.VISIBLE);
                    updateDeviceList(btDevice);
                }
            }
        }
    };

    /**
     * Updates are posted to the main thread through handler and run one at a time, in order. The
     * list work happens under lock, and the adapter is then notified through handler.
     */
    private void updateDeviceList(BluetoothDevice btDevice) {


        // Posts its work instead of running inline, so list edits run on handler's thread one at a
        // time. The adapter refresh is posted again to run after the lock is released.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                synchronized (lock) {
                    try {
                        // Devices without an RSSI entry are not added. The entry was stored in the
                        // receiver just before this call.
                        if(rssiMap.keySet().contains(btDevice.getName() + btDevice.getAddress())){
                            String name = btDevice.getName();
                            Log.d("dev0925bts","name= "+name+" "+btDevice.getAddress());
                            if (name != null && !deviceKeys.contains(btDevice.getName() + btDevice.getAddress())) {
                                    deviceKeys.add(btDevice.getName() + btDevice.getAddress());
                                    devices.add(btDevice);
                            }

                            // sort only when every listed device has a known RSSI
                            flag = true;
                            // Sets flag only if every listed device has an RSSI entry. For
                            // example, with entries for A and B, a list [A, B] keeps flag true,
                            // while [A, C] sets it false.
                            for(BluetoothDevice i : devices){
                                if(flag && rssiMap.keySet().contains(i.getName() + i.getAddress())){
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            }
                            sortDevicesByRssi(flag);
                            handler.post(new Runnable(){
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    // bubble sort of the device list, strongest RSSI first
    private void sortDevicesByRssi(boolean flag) {
        // Runs only when every device in the list has a value in rssiMap, so each lookup below can
        // be unboxed.
        if(!flag)
            return;
        if(rssiMap != null && rssiMap.keySet().size() > 0) {
            BluetoothDevice currDevice = null;
            int rssiA = 0;
            // Each inner pass walks the list and swaps a weaker device behind a stronger
            // neighbour. For example, [A(-80), B(-50)] becomes [B, A] on the first pass, and the n
            // outer passes leave the list in descending RSSI order.
            for (int i = 0; i <= devices.size() - 1; i++) {
                for (int j = 0; j <= devices.size() - 1; j++) {
                    if (j == 0) {
                        currDevice = devices.get(j);
                        rssiA = rssiMap.get(currDevice.getName() + currDevice.getAddress());
                    } else {
                        BluetoothDevice nextDevice = devices.get(j);
                        // After a swap, currDevice is reloaded from position j, so the weaker
                        // device keeps moving right.
                        if (rssiA < rssiMap.get(nextDevice.getName() + nextDevice.getAddress())) {
                            devices.set(j - 1, nextDevice);
                            devices.set(j, currDevice);
                        }
                        currDevice = devices.get(j);
                        rssiA = rssiMap.get(currDevice.getName() + currDevice.getAddress());
                    }
                }
            }
        }
    }

    /**
     * Creates the dialog lazily and reuses the same instance for later connection attempts.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Safe to call before any dialog exists.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
