/*
 * Shows the About screen: app version, intro text, a feedback entry and a hidden diagnostics
 * gesture on the app icon. Nine quick taps on the icon flip the "logcat_helper" preference. A
 * press held past ten seconds starts exportLogs. exportLogs zips and uploads logs on a background
 * thread, then posts to emailHandler. emailHandler opens an email chooser from the main thread
 * with the database and log archive attached.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.AppInfo;
import com.dorlebex.hitfitpro.common.util.LogCollector;
import com.dorlebex.hitfitpro.common.util.LogUploader;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

import java.io.File;
import java.util.ArrayList;

public class AboutUsActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.iv_iconHitfit)
    ImageView ivIconHitfit;
    @BindView(R.id.tv_hitfitVersion)
    NormalTextView tvHitfitVersion;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.rlay_feedback)
    RelativeLayout rlayFeedback;
    @BindView(R.id.tv_feedback)
    NormalTextView tvFeedback;
    @BindView(R.id.ly_hitfitVersion)
    LinearLayout lyHitfitVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ButterKnife.bind(this);

        setupViews();
    }

    /**
     * Fills the static labels once and installs the icon touch listener, so it must run after
     * ButterKnife.bind has set the view fields.
     */
    private void setupViews() {
        tvHitfitVersion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置TextView显示下划线
        tvHitfitVersion.getPaint().setAntiAlias(true);//抗锯齿

        // The version label shows version name and build number joined by a space, and the
        // underline flag set above makes it look tappable.
        String buildSN = AppInfo.getInstance().getVersionName(this);
        String buildNumber = AppInfo.getInstance().getBuildNumber(this);

        tvHitfitVersion.setText(buildSN + " " + buildNumber);

        tvTitle.setText(getResources().getString(R.string.about_title));
        tvSetup.setText("");
        tvMsg.setText(getResources().getString(R.string.app_name)
                + " " + getResources().getString(R.string.about_intro));

        // 根据包名，修改icon
        if (!"com.dorlebex.swissfitpro".startsWith("com.dorlebex.hitfitpro")
                && "com.dorlebex.swissfitpro".startsWith("com.dorlebex.swissfitpro")) {
            ivIconHitfit.setImageResource(R.mipmap.ic_launcher);
        }

        // Each ACTION_DOWN records a timestamp. Each release or cancel then counts as a tap and is
        // compared against that timestamp, so the time checks measure how long the last press
        // lasted, not the gap between taps.
        ivIconHitfit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("appdev1", "onTouch: 1");
                        lastTouchTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.d("appdev1", "onTouch: 2");
                        // tapCount cycles 0..9. The first toggle happens on the 9th release (8→9).
                        // The next release wraps 10 to 0, so later toggles come every 10th
                        // release.
                        tapCount++;
                        tapCount %= 10;
                        if (tapCount == 9) {
                            // On the counting tap, the preference flips only if that final press
                            // lasted under 2000 ms. Otherwise tapCount still advances and the
                            // chance waits for the next cycle.
                            if (Math.abs(lastTouchTime - System.currentTimeMillis()) < 2000) {
                                boolean opened = PreferenceUtils.getBoolean(AboutUsActivity.this, "logcat_helper", false);
                                PreferenceUtils.putBoolean(AboutUsActivity.this, "logcat_helper", !opened);
                                if (!opened) {
                                    Toast.makeText(AboutUsActivity.this, "test mode open", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AboutUsActivity.this, "test mode close", Toast.LENGTH_SHORT).show();
                                }
                                Log.d("appdev1", "onTouch: " + opened);
                            }
                        }
                        // Independent of the tap count, a single press held longer than 10000 ms
                        // before release triggers a log export and email.
                        if (Math.abs(lastTouchTime - System.currentTimeMillis()) > 10000) {
                            exportLogs();
                        }
                        break;

                }
                // Returning true consumes every event, so the icon never passes touches on to a
                // click handler.
                return true;
            }
        });
    }

    /**
     * tv_setup is listed here but has no case, so a click on it does nothing. Its text is also
     * cleared in setupViews.
     */
    @OnClick({R.id.iv_back, R.id.rlay_feedback, R.id.tv_setup})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlay_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * Shared between the touch listener's DOWN and UP branches. Both live only as long as this
     * activity instance, so the tap count restarts at 0 on each new screen.
     */
    long lastTouchTime;
    int tapCount;

    /**
     * Builds a multi-attachment send intent from files in the cache directory. A file that does
     * not exist is left out, so the list may be empty and the chooser still opens.
     */
    void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_TEXT, "body");
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        ArrayList<Uri> files = new ArrayList<Uri>();
        File dbFile = new File(getCacheDir(), "/dorlebex.db");
        File zipFile = new File(getCacheDir() , "/log/log.zip");
        if (dbFile.exists()) {
            files.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(getApplicationContext(), HitFitApplication.getInstance().getPackageName() + ".fileprovider", dbFile) :
                    Uri.fromFile(dbFile));
        }
        if (zipFile.exists()) {
            files.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(getApplicationContext(), HitFitApplication.getInstance().getPackageName() + ".fileprovider", zipFile) :
                    Uri.fromFile(zipFile));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.setType("*/*");
        // The second setType replaces the first, so the intent carries "message/rfc822", which
        // keeps the chooser to mail-capable apps.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.about_chooseEmail)));

    }

    /**
     * Bound to the main looper so that startActivity in sendFeedbackEmail runs on the UI thread,
     * even though the message is sent from exportLogs' worker thread.
     */
    Handler emailHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendFeedbackEmail();
        }
    };

    /**
     * The steps run in order on one background thread. The zip must exist before upload and before
     * the email, which attaches cache/log/log.zip. The handler message is sent only after both
     * finish.
     */
    void exportLogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("appdev1", "run: prepare ");
                LogCollector.getInstance(AboutUsActivity.this).zipLogs();
                new LogUploader(AboutUsActivity.this).upload();
                emailHandler.sendEmptyMessage(0);
            }
        }).start();
    }
}
