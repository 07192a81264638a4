/*
 * Shows a heart-rate screen with two modes: a routine mode that lists the latest stored readings
 * and can sync them from the watch, and a detailed mode that records a live measurement from
 * DynamicBpmEvent samples and replays stored records on a chart. Database reads run on background
 * threads and come back through the main-thread handler, which drops any result not from the
 * newest load. Sync, connection and live-sample updates arrive as EventBus events, so the activity
 * registers in onCreate and unregisters in onDestroy. A measurement runs from the start button
 * until saveAndStop or resetMeasurement, and several exits ask through the shared confirm dialog
 * whether to save first.
 */
package com.dorlebex.hitfitpro.main.heartrate;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.BindiningDeviceNewActivity;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.ConnectEvent;
import com.dorlebex.hitfitpro.common.event.DataReceivedEvent;
import com.dorlebex.hitfitpro.common.event.DataType;
import com.dorlebex.hitfitpro.common.event.DynamicBpmEvent;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewPFHeavy;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewPFMedium;
import com.dorlebex.hitfitpro.device.WearableBleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Also acts as the list's item click listener, which replays a stored record in detailed mode.
 */
public class HeartRateActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @BindView(R.id.heart_rate_back)
    ImageView heartRateBack;
    @BindView(R.id.heart_rate_list)
    ListView heartRateList;
    @BindView(R.id.start_layout)
    RelativeLayout startLayout;
    @BindView(R.id.tv_heart_start)
    TextView tvHeartStart;
    @BindView(R.id.heart_rate_title)
    RelativeLayout heartRateTitle;
    @BindView(R.id.heart_rate_img_red_heart)
    ImageView heartRateImgRedHeart;
    @BindView(R.id.btn_update)
    NormalButton btnUpdate;
    @BindView(R.id.heart_rate_latest_heart_rate_time)
    NormalTextViewPFMedium lastHeartRateTime;
    @BindView(R.id.heart_rate_latest_heart_rate_value)
    NormalTextViewPFHeavy lastHeartRate;
    @BindView(R.id.heart_rate_latest_heart_rate_rl)
    RelativeLayout rl;
    @BindView(R.id.btn_start)
    NormalButton btnStart;
    @BindView(R.id.tv_routine)
    NormalTextView tvRoutine;
    @BindView(R.id.rlay_routine)
    RelativeLayout rlayRoutine;
    @BindView(R.id.tv_detailed)
    NormalTextView tvDetailed;
    @BindView(R.id.rlay_detailed)
    RelativeLayout rlayDetailed;
    @BindView(R.id.view_choiceRoutine)
    View viewChoiceRoutine;
    @BindView(R.id.view_choiceDetailed)
    View viewChoiceDetailed;
    @BindView(R.id.raly_haveHeartData)
    RelativeLayout ralyHaveHeartData;
    @BindView(R.id.rlay_noHeartRateData)
    RelativeLayout rlayNoHeartRateData;

    @BindView(R.id.about_heart)
    ImageView aboutHeart;
    @BindView(R.id.heart_rate_list_title)
    NormalTextViewPFHeavy heartRateListTitle;

    @BindView(R.id.iv_syncData)
    ImageView ivSyncData;
    @BindView(R.id.gv_syncData)
    GifView gvSyncData;

    @BindView(R.id.rlay_typeChoice)
    RelativeLayout rlayTypeChoice;
    @BindView(R.id.tv_noData)
    NormalTextView tvNoData;
    @BindView(R.id.layout_data_chart)
    RelativeLayout layoutDataChart;
    @BindView(R.id.rlay_connectState)
    RelativeLayout rlayConnectState;
    @BindView(R.id.lay_sync)
    RelativeLayout laySync;

    @BindView(R.id.heart_view)
    HeartRateChart heartView;

    /**
     * These two values match the literal cases 0 and 1 in switchMode, so the three must stay in
     * step.
     */
    private int routineMode = 0;
    private int detailedMode = 1;

    int mode;
    /**
     * True from the start tap until saveAndStop, resetMeasurement or the no-data timeout ends the
     * live measurement.
     */
    boolean measuring;
    /**
     * Incremented by every loadData; the handler ignores results whose arg1 differs, so only the
     * newest load is applied. For example, switching routine then detailed starts loads 3 and 4,
     * and if load 3 finishes last its message is dropped.
     */
    private int loadGeneration;

    /**
     * Zero means no value yet, which updateMinMax relies on; they hold live-sample bounds while
     * measuring and the replayed record's bounds otherwise.
     */
    int maxHeartRate, minHeartRate;
    /**
     * Live samples of the current measurement; startTime is set when the first sample arrives and
     * is passed to the batch save.
     */
    private List<Integer> heartRates = new ArrayList<>();
    private long startTime = 0;


    private LoadingDialog loadingDialog;

    HeartRateAdapter adapter;
    HeartRate currentRecord;
    List<HeartRate> records = new ArrayList<>();

    /**
     * Bound to the main looper, so list results and the delayed timeout and chart runnables all
     * touch views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A stale load from an earlier mode or call would otherwise overwrite newer
                    // records.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    // Never null here, because loadData substitutes an empty list.
                    records = (List<HeartRate>) msg.obj;
                    // The adapter is rebuilt on each load and told whether routine mode is active.
                    adapter = new HeartRateAdapter(HeartRateActivity.this, R.layout.item_heart_rate, records, mode == routineMode);
                    heartRateList.setAdapter(adapter);
                    // Entry 0 is shown as the latest reading; an empty result swaps the list title
                    // for the no-data text.
                    if (records.size() > 0) {
                        lastHeartRateTime.setText(getResources().getString(R.string.heartRate_latestHR) + " " +
                                DateUtils.formatDate(records.get(0).getDate()));
                        lastHeartRate.setText("" + records.get(0).getHeartRate());
                        heartRateListTitle.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        heartRateListTitle.setVisibility(View.INVISIBLE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    // In detailed mode the first record starts replaying on its own, but not
                    // during a measurement, where it would replace the live chart.
                    if (mode == detailedMode && records.size() > 0 && !measuring) {
                        loadRecord(0);
                    }
                    break;
                case 2:
                    boolean success = (boolean) msg.obj;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        // Views must be bound before initViews reads them.
        ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the flag that a measurement start sets, so it is not left on when the screen
        // closes.
        DeviceSyncManager.getInstance().setDeviceFlag(false);
        try {
            // A pending replay tick would otherwise run against views after the activity is gone.
            handler.removeCallbacks(chartUpdateRunnable);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        updateEmptyState();
        updateConnectState();
        // A ListView holds one item listener, so the activity's own onItemClick set below replaces
        // this empty one.
        heartRateList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        heartRateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving during a measurement asks first; confirming saves (or discards if too
                // short) and then closes.
                if (measuring){
                    showConfirmDialog(getString(R.string.heartRate_dialogContentNoWatchOrNoDynamic), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            saveAndStop();
                            finish();
                        }
                    });
                } else {
                    finish();
                }

            }
        });
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceSyncManager.getInstance().dispatchCommand(14);
            }
        });
        heartRateList.setFocusable(false);
        // Sets up routine mode and starts the first load before visibility is finalised below.
        switchMode(routineMode);
        heartRateList.setOnItemClickListener(this);
        // Runs after updateEmptyState, so the connection state decides the final visibility of the
        // data and no-data layouts.
        updateDataVisibility();
    }

    private void loadData() {
        // Mode and generation are captured now, so a later mode switch cannot change which query
        // this thread runs or let its result pass as current.
        final int loadMode = mode;
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HeartRate> records;
                // mode is read when loadData is called, not when the thread runs.
                if (loadMode == routineMode) {
                    // Routine mode asks for the 10 latest readings; detailed mode asks for the
                    // recent records.
                    records = HealthDbManager.getInstance().loadLatestHeartRates(10);
                } else {
                    records = HealthDbManager.getInstance().loadRecentHeartRates();
                }
                Message msg = new Message();
                msg.obj = records == null? new ArrayList<>() : records;
                msg.what = 1;
                msg.arg1 = generation;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Only heart-rate data reloads the list; the button background set during a routine sync is
     * restored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataRespose(DataReceivedEvent message) {
        if (message.getType() == DataType.HEARTRATE) {
            loadData();
            btnStart.setBackgroundResource(R.drawable.shape_retangle_red_fill_conncer_22);

        }
    }

    @OnClick({R.id.rlay_routine, R.id.rlay_detailed, R.id.btn_update, R.id.btn_start, R.id.about_heart, R.id.rlay_connectState})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlay_connectState:
                // Syncing runs off the main thread; the gif stays visible until a
                // SyncProgressEvent hides it. Nothing happens while disconnected.
                if (WearableBleManager.getInstance().isConnected()) {
                    //需要同步
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceSyncManager.getInstance().syncAllData();
                        }
                    }).start();
                    gvSyncData.setVisibility(View.VISIBLE);
                    gvSyncData.play();
                }
                break;
            case R.id.btn_update:
                // When disconnected, the dialog offers the device binding screen instead.
                if (WearableBleManager.getInstance().isConnected()) {
                    rlayNoHeartRateData.setVisibility(View.GONE);
                } else {
                    showConfirmDialog(getString(R.string.heartRate_msgNotConnected), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BindiningDeviceNewActivity.class);
                            startActivity(intent);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.about_heart:
                // Debounces taps to one per 500 ms so the knowledge screen does not open twice.
                if(DateUtils.canClick(500L)){
                    Intent intent1 = new Intent(this, HeartRateKnowledgeActivity.class);
                    startActivity(intent1);
                }
                break;

            case R.id.btn_start:
            case R.id.start_layout:
                // In routine mode this button is a sync button: it asks the device for its state
                // when connected and reloads the list either way; syncHeart or onDataRespose later
                // restore its look.
                if (routineSelected) {
                    if (WearableBleManager.getInstance().isConnected()) {
                        btnStart.setBackgroundResource(R.drawable.shape_retangle_red_fill_conncer_33);
                        btnStart.setText(R.string.heartRate_synchronizing);
                        DeviceSyncManager.getInstance().fetchDeviceState();
                    }
                    loadData();

                    break;
                }

                if (!measuring) {
                    // Starting a measurement resets the live bounds, stops any record replay so it
                    // cannot draw over live samples, and arms a 10 s timeout that the first bpm
                    // event cancels.
                    measuring = true;
                    handler.removeCallbacks(chartUpdateRunnable);
                    maxHeartRate = 0;
                    minHeartRate = 0;
                    btnStart.setText(getString(R.string.heartRate_close));
                    DeviceSyncManager.getInstance().setDeviceFlag(true);
                    handler.postDelayed(timeoutRunnable,10000L);
                } else if (measuring){
                    // A second tap while measuring asks whether to stop and save.
                    showConfirmDialog(getString(R.string.heartRate_dialogContentOffAndSave), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            saveAndStop();
                        }
                    });
                }
                break;
            case R.id.rlay_routine:
                switchMode(routineMode);
                break;
            case R.id.rlay_detailed:
                switchMode(detailedMode);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDataProgress(SyncProgressEvent event){
        // Any progress event hides the sync gif and reloads, whatever the progress value.
        Log.d("hrdebug1", "syncDataProgress: ***** ");
        gvSyncData.setVisibility(View.GONE);
        loadData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncHeart(HeartSyncEvent event){
        loadData();
        // Restores the sync button label and background only if routine mode is still showing.
        if (routineSelected) {
            btnStart.setBackgroundResource(R.drawable.shape_retangle_red_fill_conncer_22);
            btnStart.setText(R.string.heartRate_synchronize);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectStatusMessage(ConnectEvent connectEvent) {
        switch (connectEvent.getType()) {
            // Losing the connection mid-screen offers to save the samples collected so far; the
            // indicator is refreshed whether connected or not.
            case CONNECT_RESULT:
                if (!WearableBleManager.getInstance().isConnected()) {//蓝牙已断开
                    showConfirmDialog(getResources().getString(R.string.heartRate_infoDisconnectAndSave), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveAndStop();
                            if (dialog != null){
                                dialog.dismiss();
                            }
                        }
                    });
                }
                updateConnectState();
                break;
        }
    }


    /**
     * One shared field: each showConfirmDialog call replaces it, and the confirm listeners dismiss
     * whichever dialog is current.
     */
    private CommonDialog dialog;
    private void showConfirmDialog(String content,View.OnClickListener listener){
        // Not cancelable, so the user must pick yes or no; every no calls resetMeasurement,
        // dropping any unsaved samples.
        dialog = new CommonDialog.CommonDialogBuilder(this)
                .setStyle(R.style.Dialog)
                .setHeight(R.dimen.common_dialog_height)
                .setWidth(R.dimen.common_dialog_width)
                .setCancelable(false)
                .setLayout(R.layout.commondialog)
                .setText(R.id.tv_tipMessageMain,content)
                .setText(R.id.tv_confirm, getString(R.string.commonUI_yes))
                .setText(R.id.tv_cancel, getString(R.string.commonUI_no))
                .setOnClickListener(R.id.rlay_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetMeasurement();
                    }
                })
                .setOnClickListener(R.id.rlay_confirm,listener)
                .build();
        dialog.show();
    }


      @Subscribe(threadMode = ThreadMode.MAIN)
    public void isUpdateView(HeartSyncEvent syncEvent) {
        // Any non-empty sync payload switches from the no-data layout to the data layout.
        if (syncEvent.getData() != null && !syncEvent.getData().equals("")) {
            rlayNoHeartRateData.setVisibility(View.GONE);
            ralyHaveHeartData.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDynamicBpm(DynamicBpmEvent bpmEvent) {
        // Any event, even with bpm 0, proves the watch is sending, so the timeout is cancelled
        // first.
        if (measuring) {
            handler.removeCallbacks(timeoutRunnable);
        }
        int bpm = bpmEvent.getBpm();

        // A zero reading is not recorded and does not touch the bounds.
        if (bpm == 0) {
            return;
        }

        updateMinMax(bpm);
        Calendar calendar = Calendar.getInstance();
        // The first sample fixes the start time and its label; later samples only move the end
        // label. Values under 10 are zero padded, so 9:05 becomes "09:05".
        if (heartRates.size() == 0) {
            startTimeText = (calendar.get(Calendar.HOUR_OF_DAY) > 9 ? calendar.get(Calendar.HOUR_OF_DAY) : "0" + calendar.get(Calendar.HOUR_OF_DAY))
                    + ":" + (calendar.get(Calendar.MINUTE) > 9 ? calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE));
            startTime = System.currentTimeMillis();
        }
        endTimeText = (calendar.get(Calendar.HOUR_OF_DAY) > 9 ? calendar.get(Calendar.HOUR_OF_DAY) : "0" + calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + (calendar.get(Calendar.MINUTE) > 9 ? calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE));
        heartRates.add(bpm);
        // Samples are kept in either mode, but the live chart is drawn only in detailed mode.
        if (mode == detailedMode) {
            heartView.setDataLabels(heartRates, maxHeartRate, minHeartRate, startTimeText, endTimeText);
        }
    }

    /**
     * Fires 10 s after a start if no bpm event arrived, ending the measurement and telling the
     * user.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (measuring) {
                showMessageDialog(getString(R.string.heartRate_dialogContentNoWatchOrNoDynamic));
                DeviceSyncManager.getInstance().setDeviceFlag(false);
                measuring = false;
                btnStart.setText(getString(R.string.heartRate_start));
            }
        }
    };

    /**
     * Zero counts as unset, so the first sample sets both bounds. For 72, 65, 80 the result is max
     * 80, min 65.
     */
    private void updateMinMax(int bpm) {
        if (maxHeartRate == 0 || bpm > maxHeartRate) {
            maxHeartRate = bpm;
        }
        if (minHeartRate == 0 || bpm < minHeartRate) {
            minHeartRate = bpm;
        }
    }

    /**
     * Kept in step with mode by switchMode; the start button and sync handler branch on it.
     */
    boolean routineSelected = true;

    private void switchMode(int newMode) {
        switch (newMode) {
            // Routine mode shows the list chart layout and sync indicator and makes the start
            // button a sync button.
            case 0:
                mode = routineMode;

                tvDetailed.setTextColor(getResources().getColor(R.color.mainGray));
                tvDetailed.setTypeface(Typeface.DEFAULT);
                viewChoiceDetailed.setVisibility(View.GONE);

                tvRoutine.setTextColor(getResources().getColor(R.color.mainWhite));
                tvRoutine.setTypeface(Typeface.DEFAULT_BOLD);
                viewChoiceRoutine.setVisibility(View.VISIBLE);


                layoutDataChart.setVisibility(View.VISIBLE);
                heartView.setVisibility(View.GONE);
                rlayConnectState.setVisibility(View.VISIBLE);

                if (records.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    heartRateListTitle.setVisibility(View.INVISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    heartRateListTitle.setVisibility(View.VISIBLE);
                }

                btnStart.setText(R.string.heartRate_synchronize);
                routineSelected = true;

                break;
            // Detailed mode shows the live chart and hides the sync indicator; the button label
            // follows whether a measurement is running.
            case 1:
                mode = detailedMode;

                startLayout.setVisibility(View.VISIBLE);

                tvRoutine.setTextColor(getResources().getColor(R.color.mainGray));
                tvRoutine.setTypeface(Typeface.DEFAULT);
                viewChoiceRoutine.setVisibility(View.GONE);


                tvDetailed.setTextColor(getResources().getColor(R.color.mainWhite));
                tvDetailed.setTypeface(Typeface.DEFAULT_BOLD);
                viewChoiceDetailed.setVisibility(View.VISIBLE);

                layoutDataChart.setVisibility(View.GONE);

                heartView.setVisibility(View.VISIBLE);


                // Empties the list before the reload at the end of this method so routine rows do
                // not linger. The adapter may not exist yet before the first load.
                records.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                rlayConnectState.setVisibility(View.GONE);
                btnStart.setBackgroundResource(R.drawable.shape_retangle_red_fill_conncer_22);
                tvNoData.setVisibility(View.GONE);


                if (measuring) {
                    btnStart.setText(R.string.heartRate_close);
                } else {
                    btnStart.setText(R.string.heartRate_start);
                }

                routineSelected = false;
                break;
        }
        // Both branches end with a reload for the new mode.
        loadData();
    }


    private void updateEmptyState() {

        // Queried synchronously during setup to choose between the data and no-data layouts.
        if (HealthDbManager.getInstance().hasHeartRateData()) {


            rlayNoHeartRateData.setVisibility(View.GONE);
            ralyHaveHeartData.setVisibility(View.VISIBLE);
        } else {
            rlayNoHeartRateData.setVisibility(View.VISIBLE);
            laySync.setVisibility(View.GONE);
            ralyHaveHeartData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // While measuring, a tapped record is not replayed; the user is asked to stop and save
        // first.
        if (measuring) {
            showConfirmDialog(getResources().getString(R.string.heartRate_tipHistory), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog !=null){
                        dialog.dismiss();
                    }
                    saveAndStop();
                }
            });
            return;
        }

        // Only detailed mode replays, and the position is checked against the current records.
        if (mode == detailedMode && records.size() > position) {
            loadRecord(position);
        }
    }

    private void saveAndStop() {

        // Fewer than 10 samples are not saved; the user sees a message and the samples are
        // dropped. For example, 8 samples save nothing.
        if (heartRates.size() >= 10) {
            HealthDbManager.getInstance().saveHeartRateBatch(heartRates, startTime);
            heartRates.clear();
            startTime = 0;
        } else {
            showMessageDialog(getString(R.string.heartRate_NumberLimit));
        }
        measuring = false;
        // Both branches end the measurement, empty the chart and reload so a saved record appears
        // in the list.
        heartRates.clear();
        heartView.setDataRange(heartRates, 0, 0);
        btnStart.setText(getString(R.string.heartRate_start));
        DeviceSyncManager.getInstance().setDeviceFlag(false);
        loadData();
    }

    /**
     * Drops the measurement without saving, reloading or clearing the chart.
     */
    private void resetMeasurement() {
        heartRates.clear();
        startTime = 0;
        measuring = false;
        btnStart.setText(getString(R.string.heartRate_start));
        DeviceSyncManager.getInstance().setDeviceFlag(false);
    }

    /**
     * Resets the shared bounds and recomputes them from the record. For "[70,75,68]" it returns
     * [70,75,68] with max 75, min 68; on malformed JSON it keeps the values read before the error.
     */
    private List<Integer> parseHeartRates(String heartRates) {
        List<Integer> datas = new ArrayList<>();
        maxHeartRate = 0;
        minHeartRate = 0;
        try {
            JSONArray jsonArray = new JSONArray(heartRates);
            for (int i = 0; i < jsonArray.length(); i++) {
                datas.add(jsonArray.getInt(i));
                updateMinMax(jsonArray.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back arrow: confirming saves or discards, then closes.
        if (measuring) {
            showConfirmDialog(getString(R.string.heartRate_dialogContentOffAndSave), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    saveAndStop();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    void showMessageDialog(String msg) {
        // Created once and reused for every later message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    private void updateConnectState(){
        // Green with the sync icon when connected, red with the connect icon otherwise.
        if (WearableBleManager.getInstance().isConnected()){//已连接
            rlayConnectState.setBackground(getDrawable(R.drawable.shape_circyle_green_fill));
            ivSyncData.setImageResource(R.drawable.main_card_device_synchronous_gv);
        } else {
            rlayConnectState.setBackground(getDrawable(R.drawable.shape_circyle_red_fill));
            ivSyncData.setImageResource(R.drawable.main_card_device_connection);
        }
    }

    private void updateDataVisibility(){
        // Disconnected also hides the start layout, so no measurement can begin until a device
        // connects.
        if (WearableBleManager.getInstance().isConnected()){
            rlayNoHeartRateData.setVisibility(View.GONE);
            ralyHaveHeartData.setVisibility(View.VISIBLE);
        }else {
            rlayNoHeartRateData.setVisibility(View.VISIBLE);
            laySync.setVisibility(View.GONE);
            ralyHaveHeartData.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by live measurement and record replay, whichever drew last.
     */
    String startTimeText = "";
    String endTimeText = "";
    /**
     * Number of points of the replayed record drawn so far; updateChart raises it one per tick.
     */
    int displayCount;
    List<Integer> displayedHeartRates = new ArrayList<>();
    List<Integer> heartRateValues = new ArrayList<>();
    // Draws the selected record step by step, one more point per tick
    Runnable chartUpdateRunnable = new Runnable() {
        @Override
        public void run() {


            displayedHeartRates.clear();
            for (int index = 0; index < displayCount; ++index){
                displayedHeartRates.add(heartRateValues.get(index));
            }
            startTimeText = getStartTimeBySecond(currentRecord.getSecondsOfTime());
            endTimeText = getEndTimeByTime(currentRecord.getUpdateTime());
            heartView.setDataFull(displayedHeartRates, maxHeartRate, minHeartRate, endTimeText, displayCount > heartRateValues.size(), heartRateValues.size());
            updateChart();
        }
    };

    void loadRecord(int index) {
        // Cancelling the pending tick stops a previous replay from mixing its points into this
        // one.
        handler.removeCallbacks(chartUpdateRunnable);
        currentRecord = records.get(index);
        // Also sets maxHeartRate and minHeartRate for this record.
        heartRateValues = parseHeartRates(currentRecord.getHrArray());
        displayedHeartRates.clear();
        endTimeText = getEndTimeByTime(currentRecord.getUpdateTime());
        displayCount = 0;
        updateChart();

    }

    /**
     * displayCount is raised right after posting and before the tick runs, so the tick draws the
     * new count. For 3 values, ticks draw 1, 2 and 3 points, and the next call draws the full
     * chart with the done flag set; 600 values take about 30 s.
     */
    void updateChart() {
        if (displayCount < heartRateValues.size()) {
            handler.postDelayed(chartUpdateRunnable, 50);
            displayCount++;
        } else {
            heartView.setDataFull(displayedHeartRates, maxHeartRate, minHeartRate, endTimeText, true, heartRateValues.size());
        }
    }

    /**
     * Turns seconds since midnight into HH:mm. For 3725, h is 1 and m is 2, giving "01:02".
     */
    public String getStartTimeBySecond(int second){
        int h = second/3600;
        int m = (second%3600)/60;
        return (h>9?h:"0"+h)+":"+(m>9?m:"0"+m);
    }
    /**
     * Formats epoch milliseconds as local HH:mm, padded like the live labels.
     */
    public String getEndTimeByTime(long updateTimes){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(updateTimes);
        return (calendar.get(Calendar.HOUR_OF_DAY) > 9 ? calendar.get(Calendar.HOUR_OF_DAY) : "0" + calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + (calendar.get(Calendar.MINUTE) > 9 ? calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE));
    }




}
