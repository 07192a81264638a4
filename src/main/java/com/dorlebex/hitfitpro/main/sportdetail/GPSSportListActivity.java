/*
 * Lists the sport records stored for the currently bound device, with tap-to-open and
 * swipe-to-delete. Each onResume starts a worker thread that reads the records, and each record's
 * segment list, from HealthDbManager. The results are posted to the main looper, copied into the
 * shared records list and pointsByRecord map, and a message to handler then builds a new
 * GpsSportAdapter over those same two objects. Taps from either list open SportDetailActivity with
 * the tapped record, and the swipe menu deletes a record from the database and from the list in
 * place.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.TrackRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.BubbleManager;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.AppGpsSportSettingActivity;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSSportListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, OnItemClickListener, OnItemMenuClickListener {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    /**
     * GpsSportAdapter holds this same list object, so clearing, refilling or removing entries here
     * changes what it shows once it is rebuilt or notified. Every mutation happens on the main
     * thread.
     */
    List<SportRecord> records = new ArrayList<>();
    @BindView(R.id.iv_null)
    ImageView ivNull;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.no_gps_data)
    RelativeLayout noGpsData;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.start_gps_layout)
    RelativeLayout startGpsLayout;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.srlv_sportGpsList)
    SwipeRecyclerView srlvSportGpsList;
    private Context context;
    private GpsSportAdapter adapter1;
    List<TrackRecord> summaries = new ArrayList<>();
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    /**
     * Segment lists keyed by the record id as a decimal string, so id 42 is stored under "42"; the
     * adapter looks rows up with the same key form. Each load adds entries with putAll, and the
     * map is passed to the adapter by reference.
     */
    Map<String, List<SportSegment>> pointsByRecord = new HashMap<>();

    /**
     * Bound to the main looper so it can touch views. Every message, whatever its what value, sets
     * the empty-state layout from the size of records and creates a fresh adapter over the current
     * list and map.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (records.size() == 0) {
                noGpsData.setVisibility(View.VISIBLE);
            } else {
                noGpsData.setVisibility(View.GONE);
            }

            adapter1 = new GpsSportAdapter(context, records, pointsByRecord);
            srlvSportGpsList.setAdapter(adapter1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpssport_list);
        ButterKnife.bind(this);
        context = this;

        tvTitle.setVisibility(View.VISIBLE);
        tvSetup.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.gpsCenter_title));

        // The ListView and the SwipeRecyclerView both send taps to this activity; the two
        // onItemClick overloads differ only in their parameter types.
        listView.setOnItemClickListener(this);
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSportRecords();
    }

    /**
     * Database reads run on a new thread so they don't block the main thread. sports and loaded
     * stay local until the post below, so the worker never writes records or pointsByRecord.
     */
    private void loadSportRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SportRecord> sports = HealthDbManager.getInstance().loadSportsByDevice(BindingInfo.getInstance().getBoundAddress());
                summaries = HealthDbManager.getInstance().loadAllTracks();
                final Map<String, List<SportSegment>> loaded = new HashMap<>();
                // An empty result skips the loop and leaves loaded empty, but records is still
                // replaced with that empty result, so the empty-state layout becomes visible.
                if (sports.size() != 0) {
                    for (int i = 0; i < sports.size(); i++) {
                        long id = sports.get(i).getId();
                        new ArrayList<>();
                        // One query per record, so N records cost N reads; each result is stored
                        // under its id string.
                        List<SportSegment> segments = HealthDbManager.getInstance().loadSportSegmentList(id);
                        loaded.put(String.valueOf(id), segments);
                    }
                }
                // This block runs on the main looper, which is the same thread where the adapter
                // reads records and pointsByRecord.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        records.clear();
                        records.addAll(sports);
                        pointsByRecord.putAll(loaded);
                        // Queued after the mutation above, so handleMessage sees the new contents;
                        // handleMessage ignores the value 1001.
                        handler.sendEmptyMessage(1001);
                    }
                });
            }
        }).start();
    }

    /**
     * swipeMenuCreator is set by a field initializer, so it already exists when onCreate calls
     * this. Row taps and menu taps both come back to this activity.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        srlvSportGpsList.setLayoutManager(linearLayoutManager);
        srlvSportGpsList.setOnItemClickListener(this);
        srlvSportGpsList.setSwipeMenuCreator(swipeMenuCreator);
        srlvSportGpsList.setOnItemMenuClickListener(this);
        if (("com.example.sportapp".startsWith("com.example.sportapp"))) {
            startGpsLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.start_gps_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_gps_layout:
                startActivity(new Intent(this, AppGpsSportSettingActivity.class));
                break;
        }
    }

    /**
     * A tap is dropped when DateUtils.isNotFastClick(500L) returns false, or when the position is
     * past the end of records (for example position 3 with 3 records). Otherwise the record itself
     * goes into the sportData extra.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (DateUtils.isNotFastClick(500L) && records.size() > i) {
            Intent intent = new Intent(this, SportDetailActivity.class);
            intent.putExtra(Constants.sportData, records.get(i));
            startActivity(intent);
        }
    }

    /**
     * Same guard and extra as the ListView overload, indexed by the RecyclerView adapter position.
     */
    @Override
    public void onItemClick(View view, int adapterPosition) {
        if (DateUtils.isNotFastClick(500L) && records.size() > adapterPosition) {
            Intent intent = new Intent(this, SportDetailActivity.class);
            intent.putExtra(Constants.sportData, records.get(adapterPosition));
            startActivity(intent);
        }
    }

    /**
     * 创建侧滑删除菜单。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Adds one red delete item, 70 dp wide and as tall as the row, to the right-hand menu
        // only. viewType is ignored, so every row gets the same menu and the left menu stays
        // empty.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;

            int width = DensityUtils.dpToPxByDensity(70.0F, context);
            SwipeMenuItem rightMenu = new SwipeMenuItem(context) // 各种文字和图标属性设置。
                    .setBackground(R.color.mainRed) // 背景。
                    // 文字。
                    .setText(R.string.gpsCenter_delete)
                    .setTextColor(getResources().getColor(R.color.mainWhite)) // 文字颜色。
                    .setTextSize(18) // 文字尺寸。
                    .setWidth(width) // 指定宽度。
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 指定高度。
            swipeRightMenu.addMenuItem(rightMenu);// 右侧。
        }
    };


    /**
     * Deletes the record by id from the database and removes it from records. The adapter shares
     * that list, so notifyDataSetChanged drops the row without a reload. The empty-state layout is
     * then set from the new size, so deleting the last row shows it.
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
        menuBridge.closeMenu();

        if (records != null) {
            SportRecord sport = records.get(adapterPosition);
            HealthDbManager.getInstance().deleteSport(sport.getId());
        }
        BubbleManager.getInstance().dismissBubble();
        records.remove(adapterPosition);
        adapter1.notifyDataSetChanged();
        if (records.size() == 0) {
            noGpsData.setVisibility(View.VISIBLE);
        } else {
            noGpsData.setVisibility(View.GONE);
        }
    }
}
