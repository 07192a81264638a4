/*
 * Shows the latest heart-rate reading and a list of the records returned by
 * loadLatestHeartRates(10). loadRecords reads the database on a new background thread and posts
 * the list to a main-looper Handler. The Handler builds a fresh simple-mode HeartRateAdapter,
 * fills the header from the first record and toggles the no-data text. Reloads happen when the
 * view is created, when the start button is pressed and on three EventBus events, which arrive
 * only between onStart and onStop.
 */
package com.dorlebex.hitfitpro.main.heartrate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.DataReceivedEvent;
import com.dorlebex.hitfitpro.common.event.DataType;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalListView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewPFHeavy;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewPFMedium;
import com.dorlebex.hitfitpro.device.WearableBleManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StaticFragment extends Fragment {

    @BindView(R.id.heart_rate_latest_heart_rate_rl)
    RelativeLayout heartRateLatestHeartRateRl;
    @BindView(R.id.heart_rate_latest_heart_rate_time)
    NormalTextViewPFMedium heartRateLatestHeartRateTime;
    @BindView(R.id.heart_rate_latest_heart_rate_value)
    NormalTextViewPFHeavy heartRateLatestHeartRateValue;
    @BindView(R.id.heart_rate_list_title)
    NormalTextViewPFHeavy heartRateListTitle;
    @BindView(R.id.heart_rate_list)
    NormalListView heartRateList;
    @BindView(R.id.tv_noData)
    NormalTextView tvNoData;
    HeartRateAdapter adapter;
    @BindView(R.id.layout_data_chart)
    RelativeLayout layoutDataChart;
    @BindView(R.id.btn_start)
    FloatingActionButton btnStart;

    List<HeartRate> records = new ArrayList<>();
    /**
     * Runs on the main thread, so the list view and text fields can be updated here; each message
     * replaces records and the adapter outright.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            records = (List<HeartRate>) msg.obj;
            adapter = new HeartRateAdapter(HitFitApplication.getInstance(), R.layout.item_heart_rate, records, true);
            heartRateList.setAdapter(adapter);


            if (records.size() > 0) {
                // The message can arrive after the fragment detaches, and getResources needs it
                // attached, so the header is updated only while isAdded.
                if (isAdded()) {
                    //Latest heart rate data.
                    heartRateLatestHeartRateTime.setText(getResources().getString(R.string.heartRate_latest) + DateUtils.formatDateTime(records.get(0).getDate()));
                    heartRateLatestHeartRateValue.setText(records.get(0).getHeartRate() + "");
                }

                tvNoData.setVisibility(View.GONE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_static, container, false);
        ButterKnife.bind(this, view);
        loadRecords();
        return view;
    }

    private void loadRecords() {
        // Each call starts its own thread; overlapping calls each post a message, and the last one
        // delivered wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HeartRate> heartRates = HealthDbManager.getInstance().loadLatestHeartRates(10);
                Message msg = new Message();
                // A null result becomes an empty list, so the handler shows the no-data text
                // instead of failing on size().
                if (heartRates == null) {
                    heartRates = new ArrayList<>();
                }
                msg.obj = heartRates;
                handler.sendMessage(msg);
            }
        }).start();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.btn_start)
    public void onViewClicked() {
        // The device query runs off the main thread and only when connected; records reload right
        // away without waiting for it, and data that arrives later comes in through the event
        // handlers below.
        if (WearableBleManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceSyncManager.getInstance().fetchDeviceState();
                }
            }).start();
        }
        loadRecords();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataRespose(DataReceivedEvent dataReceivedEvent) {
        // Delivered on the main thread; only heart-rate data triggers a reload.
        if (dataReceivedEvent.getDataType() == DataType.HEARTRATE) {
            loadRecords();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncDataProgress(SyncProgressEvent event) {
        // Every sync progress update reloads, so the list refreshes repeatedly during a sync.
        loadRecords();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncHeart(HeartSyncEvent event) {
        loadRecords();
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart, so no events reach the fragment while it is
        // stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
