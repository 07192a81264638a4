/*
 * Builds the dial grid from an intent extra or from the stored hot list, and asks DialDataLoader
 * for that list when none is stored. The loader's answer arrives on loadHandler, which
 * DialDfuManager hands to the loader, and the grid is then filled again. Taps reach onGridCallBack
 * through the adapter, which passes the dial's index.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingCallback;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedDialShowActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PushDialBaseActivity;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialGroup;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean.DialItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial grid of a 026P band: the dials of one kind (extra "WATCH_FACE_KIND") or, without it, every
 * dial of the hot list (loaded from the server if none is stored yet). A tap pushes the dial to
 * the band; the title button opens the gallery (hot and my dials).
 */
public class Personalizedial026Activity extends PushDialBaseActivity implements DeviceBindingCallback {
    /**
     * Shared by reference with the grid adapter; every change to it is followed by
     * notifyDataSetChanged.
     */
    protected List<DialEntity> dials = new ArrayList<>();
    protected BaseAdapter gridAdapter;
    /**
     * True when the intent carried a kind list; the grid then never reloads from the hot list.
     */
    protected boolean kindGiven;

    /**
     * Any message, whatever its what, counts as "the loader finished" and triggers a reload from
     * storage.
     */
    protected Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The active flag comes from the base screen; with a kind given, a late loader message
            // must not replace the kind's dials.
            if (active && !kindGiven) {
                loadAllDials();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_kind);
        // EventBus throws when one subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.dial_title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = findViewById(R.id.gv_dials);
        grid.setEmptyView(findViewById(R.id.tv_noDial));
        // Subclasses pick the cell shape through createAdapter; the adapter must exist before the
        // lists below are filled.
        gridAdapter = createAdapter();
        grid.setAdapter(gridAdapter);

        // The extra must be an ArrayList of DialEntity; any other serializable value fails this
        // cast.
        ArrayList<DialEntity> kind = (ArrayList<DialEntity>) getIntent().getSerializableExtra("WATCH_FACE_KIND");
        kindGiven = kind != null;
        TextView gallery = findViewById(R.id.tv_setup);
        if (kindGiven) {
            gallery.setVisibility(View.GONE);
            dials.addAll(kind);
            gridAdapter.notifyDataSetChanged();
        } else {
            gallery.setText(R.string.showDial_gallery);
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Personalizedial026Activity.this, PersonalizedDialShowActivity.class));
                }
            });
            // Only when nothing is stored yet; the handler is set before load so that the loader's
            // message reaches this screen.
            if (!loadAllDials()) {
                DialDfuManager.getInstance().setHandler(loadHandler);
                DialDataLoader.getInstance().load();
            }
        }
    }

    protected BaseAdapter createAdapter() {
        return new DialGridRectAdapter(dials, this, this);
    }

    /**
     * Fills the grid from the stored hot list; false when none is stored.
     */
    protected boolean loadAllDials() {
        // The stored value is a list of DialGroup, each holding DialItems whose watch lists are
        // flattened here in order, keeping repeats.
        List list = (List) PreferenceUtils.getObject(HitFitApplication.getInstance(), "WATCH_FACE_HOT_LIST");
        if (list == null || list.isEmpty()) {
            return false;
        }
        // Cleared first, so a second call from loadHandler does not append the dials again.
        dials.clear();
        for (Object group : list) {
            for (DialItem item : ((DialGroup) group).getBannerEntityList()) {
                dials.addAll(item.getWatchList());
            }
        }
        gridAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onGridCallBack(int position, int viewId, boolean select) {
        // The adapter passes the dial's index as viewId; the bound check skips a tap on a list
        // that has since shrunk.
        if (viewId < dials.size()) {
            // Resets the base screen's download flag before the dial is handed to startDialog.
            downloadFailed = false;
            startDialog(dials.get(viewId));
        }
    }
}
