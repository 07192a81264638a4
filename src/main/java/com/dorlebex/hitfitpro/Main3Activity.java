package com.dorlebex.hitfitpro;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.test.ResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Band test screen for sport data: asks the band for its sport records (GET 17, which fetches
 * each record with GET 18) and lists every raw reply that comes back.
 */
public class Main3Activity extends BaseActivity {
    TextView responseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        responseText = (TextView) findViewById(R.id.main3_tv_response);
        EventBus.getDefault().register(this);
        DeviceSyncManager.getInstance().dispatchCommand(17);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(ResponseEvent event) {
        responseText.append(event.getData() + "\n");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
