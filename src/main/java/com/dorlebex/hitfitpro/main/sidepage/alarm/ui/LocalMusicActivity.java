/*
 * Queries MediaStore for the titles of audio rows flagged as music, sorted by title, and shows
 * them in a plain ListView. Tapping a title stores it on the application-wide alarmSession, if an
 * alarm edit has set one, and closes the screen. The alarm screen that created the session then
 * reads the title back. The list and the adapter share the titles list, which is filled once
 * before the adapter is created.
 */
package com.dorlebex.hitfitpro.main.sidepage.alarm.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music on the phone; the tapped title becomes the ringtone of the alarm being edited.
 */
public class LocalMusicActivity extends BaseActivity {
    /**
     * Filled once by loadMusic and read by the adapter and the click handler by position.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.alarmCenter_localMusic));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs on the main thread before the adapter is built, so the list is complete when first
        // drawn.
        loadMusic();
        ListView list = findViewById(R.id.lv_localMusic);
        // Shown when the query returned no music or failed.
        list.setEmptyView(findViewById(R.id.tv_noMusic));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null when no alarm edit is in progress; the tap then just closes the screen
                // without storing anything.
                if (HitFitApplication.getInstance().alarmSession != null) {
                    HitFitApplication.getInstance().alarmSession.setRingtoneTitle(titles.get(position));
                }
                finish();
            }
        });
    }

    private void loadMusic() {
        // Only the TITLE column is requested, so column 0 is the title. Rows with IS_MUSIC equal
        // to 0 are left out. try-with-resources closes the cursor, and a null cursor is simply not
        // closed.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE)) {
            // A null cursor adds nothing, which leaves the empty view showing.
            while (cursor != null && cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // On any failure the titles read so far stay in the list and the screen still opens.
            e.printStackTrace();
        }
    }
}
