/*
 * Shows the watch-face screen, with a "hot" tab listing downloadable dial groups and a "my" tab
 * listing the dials recorded for the bound device. On creation it shows a loading dialog, hands
 * its main-thread handler to DialDfuManager, starts a 15-second timeout and asks DialDataLoader to
 * load. Once three progress messages have reached the handler, resendDial cancels the timeout and
 * fills both lists from DialDfuManager and saved preferences. Taps are routed by device type: only
 * DEVICE_026P and DEVICE_M1 open a customisation screen or get an adapter for the my-dials grid.
 * Picking a dial ends in startDialog from the base class.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingCallback;
import com.dorlebex.hitfitpro.bindingdevice.model.BoundDevice;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialGroup;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialItem;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDataLoader;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialGridAdapter;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialGridRectAdapter;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.PersonalizeDialM1Activity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.Personalizedial026Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the listener for the hot-list adapter and both grid adapters, which call back
 * into itemClick, kindWatchClick and onGridCallBack.
 */
public class PersonalizedDialShowActivity extends PushDialBaseActivity implements DeviceBindingCallback, HotWatchFaceAdapter.HotWatchFaceListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_hot_watch_face)
    NormalTextView tvHotWatchFace;
    @BindView(R.id.view_choice_hot_watch_face)
    View viewChoiceHotWatchFace;
    @BindView(R.id.rlay_hot_watch_face)
    RelativeLayout rlayHotWatchFace;
    @BindView(R.id.tv_my_watch_face)
    NormalTextView tvMyWatchFace;
    @BindView(R.id.view_choiceMy)
    View viewChoiceMy;
    @BindView(R.id.rlay_my_watch_face)
    RelativeLayout rlayMyWatchFace;
    @BindView(R.id.rlay_typeChoice)
    LinearLayout rlayTypeChoice;
    @BindView(R.id.show_dial_hot_list)
    RecyclerView showDialHotList;
    @BindView(R.id.show_dial_my_list)
    GridView showDialMyList;

    /**
     * Built by setupHotList only when a non-empty hot list was found in preferences, so it may
     * stay null.
     */
    private HotWatchFaceAdapter hotAdapter;

    /**
     * 0 selects the hot tab and 1 the my-dials tab; the click handler only ever toggles between
     * these two values.
     */
    int tabIndex = 0;
    /**
     * Gates the handler: it is set true just before loading starts and false in onDestroy, so
     * messages that arrive after the activity is gone are dropped.
     */
    boolean active2;
    DialGridAdapter gridAdapter;
    DialGridRectAdapter rectAdapter;
    /**
     * Replaced with a new list by loadMyDials; onGridCallBack indexes it, so it has to be the same
     * list the current grid adapter shows.
     */
    List<DialEntity> myDials = new ArrayList<>();
    /**
     * Appended to by loadHotDials from the saved hot list; itemClick reads a group from it by
     * childIndex.
     */
    ArrayList<DialGroup> hotDials = new ArrayList<>();
    /**
     * Counts the handler messages with codes 1000, 1001 and 1002; resendDial runs when it reaches
     * 3.
     */
    int loadedCount = 0;
    /**
     * Bound to the main looper, so the list and dialog updates it triggers run on the UI thread
     * whichever thread DialDfuManager posts from.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!active2) {
                return;
            }
            // Only the three listed codes raise the count, and any other code leaves it unchanged.
            // For example, 1000, 1001 and 1002 give 1, 2 and 3 and start the reload, while a
            // fourth message gives 4, which does not.
            switch (msg.what) {
                case 1000:
                    loadedCount++;
                    break;
                case 1001:
                    loadedCount++;
                    break;
                case 1002:
                    loadedCount++;
                    break;
            }
            // all three dial data parts have arrived
            if (loadedCount == 3) {
                resendDial();
            }
        }
    };

    /**
     * Runs after all three load messages: closes the loading dialog, builds both lists, then
     * cancels the pending timeout.
     */
    void resendDial() {
        dismissLoadingDialog();
        loadHotDials();

        // Without this, the network-error toast from timeoutTask2 would still appear 15 seconds
        // after a successful load.
        handler.removeCallbacks(timeoutTask2);
    }

    /**
     * Posted for 15000 ms by saveWatchEntity; if the three messages have not all arrived by then,
     * it closes the dialog and shows the firmware_netWrong message.
     */
    Runnable timeoutTask2 = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showToast(getString(R.string.firmware_netWrong));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dial);
        ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        saveWatchEntity();


    }

    /**
     * Sets up the title bar and starts the asynchronous load; the view fields must already be
     * bound by ButterKnife.bind.
     */
    private void saveWatchEntity() {
        tvTitle.setText(R.string.dial_title);
        tvSetup.setText(R.string.showDial_all);
        tvSetup.setBackgroundResource(R.drawable.text_underline);
        tvSetup.setTextColor(getResources().getColor(R.color.mainWhite));


        // tabIndex is still 0 here, so the screen opens on the hot tab.
        switchTab(tabIndex);

        showLoadingDialog();
        // The handler is registered, the timeout armed and active2 set before load() is called, so
        // no early message is lost or ignored.
        DialDfuManager.getInstance().setHandler(handler);
        handler.postDelayed(timeoutTask2, 15000);
        active2 = true;
        DialDataLoader.getInstance().load();
    }

    /**
     * Reads the dial config map from DialDfuManager and the cached hot list from preferences, then
     * gives the grid an adapter over the current myDials before loadMyDials replaces it.
     */
    private void loadHotDials() {
        HashMap map = DialDfuManager.getInstance().getDialConfig();
        List list = (List) PreferenceUtils.getObject(HitFitApplication.getInstance(), "WATCH_FACE_HOT_LIST");
        // A missing or empty saved list leaves the hot RecyclerView without an adapter.
        if (list != null && list.size() > 0) {
            hotDials.addAll(list);
            setupHotList(hotDials, map);
        }
        // Other device types get no grid adapter.
        if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
            rectAdapter = new DialGridRectAdapter(myDials, this, this);
            showDialMyList.setAdapter(rectAdapter);
        } else if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_M1) {
            gridAdapter = new DialGridAdapter(myDials, this, this);
            showDialMyList.setAdapter(gridAdapter);
        }
        loadMyDials();
    }

    /**
     * Reads the bound device from preferences and fetches its dials by device name; with no saved
     * device it returns and keeps whatever adapter is already set.
     */
    private void loadMyDials() {
        BoundDevice deviceInfo = (BoundDevice) PreferenceUtils.getObject(HitFitApplication.getInstance(), "DEVICE_INFO");
        if (deviceInfo == null) {
            return;
        }
        // The new list replaces the field, so a fresh adapter is built below instead of the old
        // one being notified.
        myDials = DialDfuManager.getInstance().getDeviceDials(deviceInfo.getName());
        if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
            rectAdapter = new DialGridRectAdapter(myDials, this, this);
            showDialMyList.setAdapter(rectAdapter);
        } else if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_M1) {
            gridAdapter = new DialGridAdapter(myDials, this, this);
            showDialMyList.setAdapter(gridAdapter);
        }
    }

    /**
     * Tab taps only act when switching to the other tab, so tapping the tab that is already
     * selected does not reload the list.
     */
    @OnClick({R.id.iv_back, R.id.rlay_hot_watch_face, R.id.rlay_my_watch_face, R.id.tv_setup})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.rlay_hot_watch_face://热门表盘
                if (tabIndex == 1) {
                    tabIndex = 0;
                    switchTab(tabIndex);
                }
                break;
            case R.id.rlay_my_watch_face:
                if (tabIndex == 0) {
                    tabIndex = 1;
                    switchTab(tabIndex);
                }
                break;
            // Opens the customisation screen for the bound device type with no preselected watch
            // kind; other types do nothing.
            case R.id.tv_setup:
                if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
                    startActivity(new android.content.Intent(this, Personalizedial026Activity.class));
                } else if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_M1) {
                    startActivity(new android.content.Intent(this, PersonalizeDialM1Activity.class));
                }
                break;
        }
    }


    /**
     * Index 0 highlights and shows the hot list; any other index reloads the device dials and
     * shows the grid instead.
     */
    private void switchTab(int index) {
        if (index == 0) {
            tvHotWatchFace.setTextColor(getResources().getColor(R.color.mainWhite));
            tvMyWatchFace.setTextColor(getResources().getColor(R.color.mainGray));
            viewChoiceHotWatchFace.setVisibility(View.VISIBLE);
            viewChoiceMy.setVisibility(View.GONE);
            showDialHotList.setVisibility(View.VISIBLE);
            showDialMyList.setVisibility(View.GONE);
        } else {
            // Refreshes the dial list each time the my-dials tab is shown.
            loadMyDials();
            tvHotWatchFace.setTextColor(getResources().getColor(R.color.mainGray));
            tvMyWatchFace.setTextColor(getResources().getColor(R.color.mainWhite));
            viewChoiceHotWatchFace.setVisibility(View.GONE);
            viewChoiceMy.setVisibility(View.VISIBLE);
            showDialHotList.setVisibility(View.GONE);
            showDialMyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The screen width in pixels is passed to the adapter, and a vertical LinearLayoutManager lays
     * the groups out one per row.
     */
    private void setupHotList(List beanList, HashMap dial_config) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        hotAdapter = new HotWatchFaceAdapter(beanList, this, this, dial_config, dm.widthPixels);
        showDialHotList.setAdapter(hotAdapter);
        showDialHotList.setLayoutManager(new LinearLayoutManager(this));
        showDialHotList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * childIndex picks the group in hotDials and parentIndex picks the DialItem within that
     * group's banner list; that item's watch list is sent as the WATCH_FACE_KIND extra.
     */
    @Override
    public void itemClick(int parentIndex, int childIndex) {
        Log.d("dorlebex_new_dial", "itemClick: " + parentIndex + " " + childIndex);
        // Only childIndex is bounds-checked; parentIndex is used as given.
        if (childIndex < hotDials.size()) {
            ArrayList bannerEntityList = hotDials.get(childIndex).getBannerEntityList();

            if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
                Intent intent = new Intent(this, Personalizedial026Activity.class);
                intent.putExtra("WATCH_FACE_KIND", ((DialItem) bannerEntityList.get(parentIndex)).getWatchList());
                startActivity(intent);
            } else if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_M1) {
                Intent intent = new Intent(this, PersonalizeDialM1Activity.class);
                intent.putExtra("WATCH_FACE_KIND", ((DialItem) bannerEntityList.get(parentIndex)).getWatchList());
                startActivity(intent);
            }
        }

    }

    /**
     * A single dial chosen inside a hot group goes straight to startDialog.
     */
    @Override
    public void kindWatchClick(DialEntity entity) {
        Log.d("dorlebex_new_dial", "kindWatchClick: " + entity);
        startDialog(entity);
    }

    /**
     * Stops late load messages and the pending timeout from acting on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active2 = false;
        handler.removeCallbacks(timeoutTask2);
    }

    /**
     * The viewId argument, not position, is used as the index into myDials. downloadFailed is
     * cleared before each new dialog.
     */
    @Override
    public void onGridCallBack(int position, int viewId, boolean select) {
        if (viewId < myDials.size()) {
            downloadFailed = false;
            startDialog(myDials.get(viewId));
        }
    }
}
