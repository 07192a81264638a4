/*
 * Lets the user pick a birth year, month and day on three number pickers. On confirm it stores the
 * date in both the logged-in account and the local user profile, then reports it through a
 * BirthdayListener. onCreate builds the pickers and then fills them from the date given to
 * setDate, and the initialized flag lets a later setDate refresh them at once. Picker listeners
 * keep the year, month and day fields as zero-padded strings, which onClick turns into a
 * "yyyy-MM-dd" string and a Calendar date.
 */
package com.dorlebex.hitfitpro.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.profile.BirthdayListener;
import com.dorlebex.hitfitpro.common.widget.profile.UserInfoField;
import com.dorlebex.hitfitpro.login.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayDialog extends Dialog implements View.OnClickListener{

    NumberPickerView yearPicker;
    NumberPickerView monthPicker;
    NumberPickerView dayPicker;

    /**
     * Set only at the end of onCreate; before then the pickers do not exist, so setDate just
     * stores the date.
     */
    boolean initialized = false;

    BirthdayListener listener;
    private String birthday;
    /**
     * The default picked date is 1990-01-01, which matches year index 50, used when the session
     * has no stored birth.
     */
    private String year  = "1990";
    private String month = "01";
    private String day   = "01";
    private Date   date;
    private Context context;

    public BirthdayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;

    }

    /**
     * onClick notifies this listener on confirm, and only this constructor assigns it.
     */
    public BirthdayDialog(Context context, int themeResId, BirthdayListener listener) {
        this(context, themeResId);
        this.listener = listener;
    }

    public void setDate(Date date) {
        this.date = date;
        if(initialized) {
            setPickerValues();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view= View.inflate(context,R.layout.dialog_birthday, null);
        setContentView(view);
        initPickers(view);
        setPickerValues();
        initialized = true;
    }

    private void initPickers(View view) {
        // Touching outside the dialog cancels it. The window is centered at 313 by 243 dp, and the
        // attributes are written back with setAttributes.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.height  = DensityUtils.getInstance().dpToPx(313.0F,context);
        params.width   = DensityUtils.getInstance().dpToPx(243.0F,context);
        window.setAttributes(params);

        yearPicker = (NumberPickerView) view.findViewById(R.id.picker_year);
        dayPicker = (NumberPickerView) view.findViewById(R.id.picker_day);
        monthPicker = (NumberPickerView) view.findViewById(R.id.picker_month);

        // years from 1940 up to the current year; picker index 0 is 1940
        int yearCount = DateUtils.getCurrentYear() - 1940 + 1;
        List<String> itemList=new ArrayList<>();
        String[] yearStrings=new String[yearCount];
        for ( int year = 0; year < yearCount; year ++ ) {
            itemList.add( year, String.valueOf( year + 1940 ) );
        }
        // toArray fills yearStrings because it has exactly yearCount slots, so its length gives
        // the last index.
        yearPicker.setDisplayedValues((String[]) itemList.toArray(yearStrings));
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue( yearStrings.length - 1 );


        // Month labels come from a string array resource, and index 0 is January, since the
        // listener below adds 1.
        String[] monthStrings = context.getResources().getStringArray(R.array.yuefen);
        monthPicker.setDisplayedValues(monthStrings);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue( monthStrings.length - 1 );

        List<String> dayList=new ArrayList<>();
        // There are always 31 day entries, "01" to "31", whatever month is picked.
        for (int i=1;i<32;i++){
            if (i<=9){
                dayList.add(String.valueOf("0"+i));
            }else {
                dayList.add(String.valueOf(i));
            }
        }
        String[] dayStrings = new String[dayList.size()];
        dayPicker.setDisplayedValues((String[]) dayList.toArray(dayStrings));
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayStrings.length-1);


        yearPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // Inverse of the year list: index 50 becomes "1990".
                year = String.valueOf(String.valueOf(newVal + 1940));
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // Converts the index to a 1-based padded number: index 8 gives "09" and index 9
                // gives "10".
                if (newVal <= 8) {
                    month = String.valueOf("0" + (newVal + 1));
                } else {
                    month = String.valueOf(newVal + 1);
                }
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                if (newVal <= 8) {
                    day = String.valueOf("0" + (newVal + 1));
                } else {
                    day = String.valueOf(newVal + 1);
                }
            }
        });

        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        ImageView cancelView = (ImageView) view.findViewById(R.id.iv_cancel);

        confirmButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void setPickerValues() {

        // With no date, the current date is stored, but the year, month and day fields keep their
        // previous values.
        if ( date == null ) {
            date = new Date();
        }else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = "" + calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so MONTH 2 becomes "03", and values below 9 get a
            // leading zero.
            month = (calendar.get(Calendar.MONTH) < 9 ? "0" : "") + (calendar.get(Calendar.MONTH) + 1);
            day = (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + calendar.get(Calendar.DAY_OF_MONTH);
        }
        // When the session has no stored birth, the pickers show indexes 50, 0 and 0, that is
        // 1990-01-01, whatever date was passed in. Otherwise the fields are mapped back to
        // indexes, so "1985" gives 45.
        if (StringUtils.isEmpty(HitFitApplication.getInstance().getSession().getBirth())){
            yearPicker.setValue(50);
        }else{
            yearPicker.setValue( Integer.parseInt( year ) -1940);
        }

        if (StringUtils.isEmpty(HitFitApplication.getInstance().getSession().getBirth())){
            monthPicker.setValue(0);
        }else {
            monthPicker.setValue(Integer.parseInt(month)-1);
        }

        if (StringUtils.isEmpty(HitFitApplication.getInstance().getSession().getBirth())){
            dayPicker.setValue(0);
        }else {
            dayPicker.setValue(Integer.parseInt(day)-1);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                // Joins the fields into a "yyyy-MM-dd" string such as "1990-03-07", the form saved
                // on the account.
                if (!StringUtils.isEmpty(year)&&!StringUtils.isEmpty(month)&&!StringUtils.isEmpty(day)) {
                    birthday = String.valueOf(year + "-" + month + "-" + day);
                }
                // The Calendar starts from the current time and only its year, month and day are
                // replaced. The month goes back to 0-based, so "03" sets MONTH 2.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                LoginManager loginManager= LoginManager.getInstance();
                loginManager.getAccount().setBirth(birthday);
                loginManager.saveAccount();
                UserInfo user = HealthDbManager.getInstance().loadCurrentUser();
                // With no stored user yet, a default profile is created so the birthday can still
                // be saved.
                if ( user == null ) {
                    user = LoginManager.createDefaultProfile();
                }
                user.setBirthday( calendar.getTime() );
                HealthDbManager.getInstance().saveUser( user );
                Log.d("yht0322account","birth dialog\t"+user.toString());
                // Callers hear of the change through the listener only after both the account and
                // the profile have been saved.
                listener.refreshUserInfo(UserInfoField.BIRTHDAY, calendar.getTime());
                dismiss();
                break;
            case R.id.iv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
