/*
 * Lists the device's alarm ringtones so one can be picked and previewed, or hands off to a
 * separate screen for local music. Loading runs off the main thread and fills two index-aligned
 * lists: the Ringtone objects and the RingtoneItem rows the adapter shows. A row position is
 * therefore also the index of its Ringtone. A row click marks that row as the only selected one,
 * stops the previous preview, plays the clicked ringtone and stores its title in the application's
 * alarm session. currentRingtone holds the playing preview so later clicks, leaving for local
 * music, and onDestroy can stop it.
 */
package com.dorlebex.hitfitpro.main.sidepage.alarm.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sidepage.alarm.model.RingtoneItem;
import com.dorlebex.hitfitpro.main.sidepage.alarm.adapter.RingToneAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RingtoneActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.tv_ringtoneTitle)
    NormalTextView tvRingtoneTitle;
    @BindView(R.id.rlv_systemRingtone)
    RecyclerView rlvSystemRingtone;
    @BindView(R.id.rlay_localRingtone)
    RelativeLayout rlayLocalRingtone;
    @BindView(R.id.view_buttonShape)
    View viewButtonShape;

    /**
     * Set in onCreate and read by the background loader and by every getTitle call.
     */
    private Context        context;
    private RingToneAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * ringtoneItems and ringtones must keep the same length and order, because the click handler
     * reads ringtones.get(position) for the row at position.
     */
    private List<RingtoneItem> ringtoneItems = new ArrayList<>();
    private List<Ringtone> ringtones        = new ArrayList<>();

    /**
     * The Ringtone last clicked, or null until a row is clicked. It is stopped before another one
     * plays and when the screen is destroyed.
     */
    private Ringtone currentRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rington);
        ButterKnife.bind(this);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still sounding so it does not keep playing after the screen
        // closes.
        if (currentRingtone != null) {
            currentRingtone.stop();
        }
        super.onDestroy();
    }

    private void initViews() {
        tvTitle.setText(getResources().getString(R.string.alarmCenter_ringtone));
        tvSetup.setText("");

        // Only starts the asynchronous load. The results arrive on the main thread after initViews
        // has returned, and by then the adapter created below exists to be notified.
        loadRingtones();

        layoutManager = new LinearLayoutManager(this);
        rlvSystemRingtone.setLayoutManager(layoutManager);
        rlvSystemRingtone.setHasFixedSize(true);

        adapter = new RingToneAdapter(ringtoneItems);
        rlvSystemRingtone.setAdapter(adapter);

        adapter.setOnItemClickListener(new RingToneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<RingtoneItem> ringtoneList = new ArrayList<>();
                // Rebuilds the states so exactly one row holds "1": with three rows and a click on
                // position 1, the states become "0", "1", "0". The same RingtoneItem objects are
                // reused; only the list holding them is new.
                for (int i = 0; i < ringtoneItems.size(); i++) {
                    RingtoneItem ringtoneItem = ringtoneItems.get(i);
                    if (i == position) {
                        ringtoneItem.setRingState("1");
                    } else {
                        ringtoneItem.setRingState("0");
                    }
                    ringtoneList.add(ringtoneItem);
                }
                ringtoneItems = ringtoneList;
                adapter.notifyDataSetChanged();

                // Picking a system ringtone paints the indicator white; choosing local music
                // paints it green.
                viewButtonShape.setBackground(getDrawable(R.drawable.shape_circyle_white_fill));
                // Stops whichever one was playing before and then starts the clicked ringtone.
                if ("1".equals(ringtoneItems.get(position).getRingState())) {
                    if (currentRingtone != null) {
                        currentRingtone.stop();
                    }
                    ringtones.get(position).play();
                } else {
                    ringtones.get(position).stop();
                    if (currentRingtone != null) {
                        currentRingtone.stop();
                    }
                }
                // Remembered so the next click, the local-music button or onDestroy can stop it.
                currentRingtone = ringtones.get(position);
                HitFitApplication.getInstance().alarmSession.setRingtoneTitle(currentRingtone.getTitle(context));
            }
        });

    }

    private void loadRingtones() {
        // Runs on an io thread and builds one Ringtone per row of the alarm-type cursor, then
        // emits the whole list once. With no alarm ringtones an empty list is emitted and the
        // screen shows no rows.
        Observable<List<Ringtone>> observable = Observable.create(new ObservableOnSubscribe<List<Ringtone>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Ringtone>> emitter) throws Exception {
                List<Ringtone> ringtones = new ArrayList<>();
                RingtoneManager ringtoneManager = new RingtoneManager(context);
                ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                Cursor cursor = ringtoneManager.getCursor();
                int ringCount = cursor.getCount();
                for (int i = 0; i < ringCount; i++) {
                    Ringtone ringtone = ringtoneManager.getRingtone(i);
                    ringtones.add(ringtone);
                }

                emitter.onNext(ringtones);
            }
        });
        Consumer<List<Ringtone>> consumer = new Consumer<List<Ringtone>>() {
            @Override
            public void accept(List<Ringtone> list) throws Exception {
                // Both lists are cleared and refilled here in the same loop order, which keeps row
                // i matched to ringtone i. Every row starts unselected ("0").
                ringtones.clear();
                ringtones.addAll(list);
                RingtoneItem ringtoneItem;
                ringtoneItems.clear();
                for (int i = 0; i < list.size(); i++) {
                    ringtoneItem = new RingtoneItem();
                    ringtoneItem.setRingTitle(ringtones.get(i).getTitle(context));
                    ringtoneItem.setRingState("0");
                    ringtoneItems.add(ringtoneItem);
                }

                adapter.notifyDataSetChanged();

            }
        };
        // The ringtone query works off the main thread, while the lists and the adapter are only
        // touched in the consumer on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);

    }

    @OnClick({R.id.iv_back, 2131297622, R.id.rlay_localRingtone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_localRingtone:
                // Clears every selection before leaving. The title stored in the alarm session is
                // left as it was.
                resetRingStates();
                viewButtonShape.setBackground(getDrawable(R.drawable.shape_circyle_green_fill));
                // The preview is stopped and this screen is finished, so going back from the local
                // music screen does not return here.
                startActivity(new Intent(this, LocalMusicActivity.class));
                if (currentRingtone != null) {
                    currentRingtone.stop();
                }
                finish();
                break;
        }
    }

    /**
     * Sets every row's state to "0" on the same RingtoneItem objects. The adapter is not notified
     * here because the screen finishes right after.
     */
    private void resetRingStates(){
        List<RingtoneItem> lista = new ArrayList<>();
        for (int i = 0; i < ringtoneItems.size(); i++) {
            RingtoneItem ringtoneItem = ringtoneItems.get(i);
            ringtoneItem.setRingState("0");
            lista.add(ringtoneItem);
        }
        ringtoneItems = lista;
    }

}
