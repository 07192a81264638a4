package com.dorlebex.hitfitpro.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorlebex.hitfitpro.common.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen of the app. Keeps every open screen in a list so that clearAllAct() can close
 * them all (exit, logout), and offers a loading dialog, a toast and a Handler message helper.
 * It does not register with EventBus: the screens register themselves.
 */
public class BaseActivity extends AppCompatActivity {

    private static final List<Activity> activities = new ArrayList<>();

    /**
     * This screen, set before the subclass's onCreate body runs.
     */
    protected Context context = this;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        synchronized (activities) {
            activities.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Finishes every screen that is still open.
     */
    public static void clearAllAct() {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a message with the given what and obj to the handler.
     */
    public void sendMessage(int what, Object obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
