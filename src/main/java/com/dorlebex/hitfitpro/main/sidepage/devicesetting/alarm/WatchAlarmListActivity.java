/*
 * Lists the alarms from HealthDbManager.loadAlarms and lets the user add, edit, switch, delete and
 * set a ringtone for each one. Add and a row tap both run editAlarm, which opens a time picker and
 * then pickRepeat. The OK button of pickRepeat's weekday dialog creates or updates the Alarm. Each
 * change goes through saveAndPush; a delete calls deleteAlarm and then pushAlarms. Either way the
 * device handler is asked to sync alarms, but only while the band is connected. The ringtone text
 * stores an AlarmSession on the application and opens RingtoneActivity; onResume uses that session
 * once and clears it. Reminder times are seconds after midnight.
 */
package com.dorlebex.hitfitpro.main.sidepage.devicesetting.alarm;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Alarm;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.alarm.model.AlarmSession;
import com.dorlebex.hitfitpro.main.sidepage.alarm.ui.RingtoneActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The band's alarms (HealthDbManager alarms of the bound device). Add and edit pick a time and the
 * repeat days, the switch turns an alarm on or off, the ringtone text opens RingtoneActivity, a
 * long press deletes. Every change is saved and the whole list is pushed to the band.
 * The repeat string has one flag per day, index 0 = Sunday .. 6 = Saturday.
 */
public class WatchAlarmListActivity extends BaseActivity {
    /**
     * The adapter's data. refresh clears and refills this same list, so the adapter's reference
     * stays valid.
     */
    private List<Alarm> alarms = new ArrayList<>();
    private AlarmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_alarm_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.alarmCenter_title));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView add = findViewById(R.id.tv_setup);
        add.setText(getString(R.string.alarmCenter_add));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAlarm(null);
            }
        });
        ListView list = findViewById(R.id.lv_alarm);
        list.setEmptyView(findViewById(R.id.tv_noAlarm));
        adapter = new AlarmAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editAlarm(alarms.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(alarms.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the ringtone screens: the picked title goes to the alarm being edited.
        AlarmSession session = HitFitApplication.getInstance().alarmSession;
        if (session != null) {
            // Cleared before it is used, so the session is applied once, even when the user left
            // the ringtone screens without picking a title.
            HitFitApplication.getInstance().alarmSession = null;
            if (session.getRingtoneTitle() != null) {
                // Matches against a fresh database load, not the shown list. The ids are compared
                // with equals because both are Long objects; an alarm with a null id, or a session
                // with a null id, never matches.
                for (Alarm alarm : loadAlarms()) {
                    if (alarm.getAlarmId() != null && alarm.getAlarmId().equals(session.getAlarmId())) {
                        alarm.setRingTitle(session.getRingtoneTitle());
                        saveAndPush(alarm);
                    }
                }
            }
        }
        // onResume also follows onCreate, so this is where the list is first filled.
        refresh();
    }

    private List<Alarm> loadAlarms() {
        return HealthDbManager.getInstance().loadAlarms();
    }

    private void refresh() {
        alarms.clear();
        alarms.addAll(loadAlarms());
        adapter.notifyDataSetChanged();
    }

    /**
     * Time first, then the repeat days; a null alarm creates a new one.
     */
    private void editAlarm(final Alarm alarm) {
        int hour;
        int minute;
        // Seconds after midnight: 27000 gives hour 7 (27000 / 3600) and minute 30 (27000 % 3600 =
        // 1800, / 60 = 30).
        if (alarm != null && alarm.getReminderTime() != null) {
            hour = (int) (alarm.getReminderTime() / 3600);
            minute = (int) (alarm.getReminderTime() % 3600 / 60);
        } else {
            // A new alarm, or one with no stored time, starts the picker at the current time of
            // day.
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                // Back to seconds after midnight in long arithmetic: 7:30 gives 7 * 3600 + 30 * 60
                // = 27000. Cancelling the time picker ends the flow without saving.
                pickRepeat(alarm, hourOfDay * 3600L + min * 60L);
            }
        }, hour, minute, DateFormat.is24HourFormat(this)).show();
    }

    private void pickRepeat(final Alarm alarm, final long reminderTime) {
        // A new alarm starts with no days checked. A repeat string shorter than seven characters
        // leaves the missing days unchecked.
        String repeat = alarm == null ? "0000000" : alarm.getRepeat();
        // The dialog shows this array as the initial checks, and the listener updates it, so OK
        // reads the final choices from the same array.
        final boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = repeat.length() > i && repeat.charAt(i) == '1';
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarmCenter_repeat)
                .setMultiChoiceItems(getResources().getStringArray(R.array.alarm_weekdays), days, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        days[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder flags = new StringBuilder();
                        // One character per entry of alarm_weekdays, in array order: checking only
                        // the second and sixth entries gives "0100010".
                        for (boolean day : days) {
                            flags.append(day ? '1' : '0');
                        }
                        long now = System.currentTimeMillis();
                        Alarm target = alarm;
                        if (target == null) {
                            // A new alarm gets the current user, the bound address, the default
                            // clock title, the picked time and day flags, and the enabled flag.
                            // Its create and update times are both now.
                            target = new Alarm(HealthDbManager.getInstance().getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(),
                                    getString(R.string.alarmCenter_alarmClock), reminderTime, 0, true, flags.toString(), "", "", now, now, 0L);
                        } else {
                            target.setReminderTime(reminderTime);
                            target.setRepeat(flags.toString());
                            // Confirming an edit always switches the alarm back on, even if it was
                            // off before.
                            target.setStatus(true);
                            target.setUpdateTime(now);
                        }
                        saveAndPush(target);
                        // Reloads from the database so a new alarm appears and an edited one shows
                        // its new time and days.
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmDelete(final Alarm alarm) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.alarmCenter_deleteTip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by id, then pushes so the band's list matches the database.
                        HealthDbManager.getInstance().deleteAlarm(alarm.getAlarmId());
                        pushAlarms();
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Every change is saved before the push, because the device handler builds the band's list
     * from the database.
     */
    private void saveAndPush(Alarm alarm) {
        HealthDbManager.getInstance().saveAlarm(alarm);
        pushAlarms();
    }

    /**
     * The band handler rebuilds the band's alarm list from the database.
     */
    private void pushAlarms() {
        // With the band disconnected the change is only saved; nothing is sent now.
        if (WearableBleManager.getInstance().isConnected()) {
            DeviceSyncManager.getInstance().getDeviceHandler().syncAlarms(null);
        }
    }

    private void openRingtone(Alarm alarm) {
        // The session carries only the alarm id. A ringtone screen fills in the title, and
        // onResume here applies it and clears the session.
        HitFitApplication.getInstance().alarmSession = new AlarmSession(alarm.getAlarmId());
        startActivity(new Intent(this, RingtoneActivity.class));
    }

    private String repeatText(String repeat) {
        String[] names = getResources().getStringArray(R.array.alarm_weekdays);
        StringBuilder text = new StringBuilder();
        // Joins the names of the set days with spaces: "0100010" gives names[1] and names[5].
        // Characters after the seventh are ignored, and a string with no '1' shows the once text.
        for (int i = 0; i < 7 && i < repeat.length(); i++) {
            if (repeat.charAt(i) == '1') {
                text.append(text.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return text.length() > 0 ? text.toString() : getString(R.string.alarmCenter_once);
    }

    class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when there is one; every field is set again below, so
            // nothing from the old alarm stays.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(WatchAlarmListActivity.this).inflate(R.layout.item_watch_alarm, parent, false);
            final Alarm alarm = alarms.get(position);
            // A null time counts as 0. Dividing by 60 gives minutes after midnight: 27000 seconds
            // becomes 450.
            long time = alarm.getReminderTime() == null ? 0 : alarm.getReminderTime();
            ((TextView) view.findViewById(R.id.tv_alarmTime)).setText(DateUtils.formatMinutes((int) (time / 60)));
            ((TextView) view.findViewById(R.id.tv_alarmRepeat)).setText(repeatText(alarm.getRepeat()));
            TextView ring = view.findViewById(R.id.tv_alarmRing);
            // A null or empty ring title shows the generic ringtone label instead.
            ring.setText(alarm.getRingTitle() == null || alarm.getRingTitle().isEmpty()
                    ? getString(R.string.alarmCenter_ringtone) : alarm.getRingTitle());
            ring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRingtone(alarm);
                }
            });
            Switch enable = view.findViewById(R.id.sw_alarm);
            // The old listener is removed before setChecked. Otherwise binding a recycled switch
            // to another alarm would fire the previous row's listener and save a wrong status.
            enable.setOnCheckedChangeListener(null);
            enable.setChecked(alarm.isStatus());
            enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes the alarm object held in alarms directly. No refresh is needed,
                    // because the switch already shows the new state.
                    alarm.setStatus(isChecked);
                    alarm.setUpdateTime(System.currentTimeMillis());
                    saveAndPush(alarm);
                }
            });
            return view;
        }
    }
}
