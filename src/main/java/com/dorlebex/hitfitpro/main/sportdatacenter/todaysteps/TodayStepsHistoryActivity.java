/*
 * Shows a horizontal, scrollable history of daily step totals for the current goal, with a ring
 * and labels that follow whichever day sits in the middle of the list. onStart reads the goal,
 * loads the newest page of DailySteps through DailyDao, inserts dated placeholder entries for days
 * with no record and pads short histories to 30 days. It then builds a fresh adapter and
 * reattaches the touch and scroll listeners. The scroll listener finds the middle visible item,
 * marks it as focused, copies its steps into tvStep and the ring, and shows a "Loading" toast near
 * the end of the list while loadedCount is below totalRecords.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.dao.DailyDao;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.model.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodayStepsHistoryActivity extends BaseActivity {

    /**
     * Replaced with a new instance on every onStart; computePositionOffset reads its item count to
     * clamp positions.
     */
    private StepHistoryAdapter adapter;
    @BindView(R.id.rv_steps_history)
    RecyclerView recyclerView;
    /**
     * Horizontal and built with reverseLayout true, so adapter position 0 (the newest entries) is
     * placed at the right-hand end.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Kept in fields so the next onStart can remove the previous listener before adding a new one;
     * otherwise each return to this screen would stack another listener.
     */
    private RecyclerView.OnItemTouchListener itemTouchListener;
    private RecyclerView.OnScrollListener scrollListener;
    @BindView(R.id.step_history_ring)
    StepGoalRingView ringView;
    @BindView(R.id.step_history_best)
    TextView tvBest;
    @BindView(R.id.step_history_step)
    TextView tvStep;
    @BindView(R.id.step_history_goal)
    TextView tvGoal;
    /**
     * Set on each onStart from the stored goal, or 8000 if none is stored; the scroll listener
     * compares the middle day's steps against it.
     */
    private int stepGoal;
    //加载记录数
    private int loadedCount = 0;
    //记录总数
    private int totalRecords;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    //分页大小
    private int pageSize = 30;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_setup)
    TextView tvSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind so the @BindView fields can be found in
        // the inflated layout; onStart uses them all.
        setContentView(R.layout.activity_today_steps_history);
        ButterKnife.bind(this);

        tvTitle.setText(R.string.historySteps_title);

        //当前设备是026P时，右上角显示设置按钮
        if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
            tvSetup.setVisibility(View.VISIBLE);
        } else {
            tvSetup.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Rebuilds the whole list each time the activity becomes visible, so a goal changed in
     * TodayStepsGoalActivity shows up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        // loadGoal is called twice, once for the null check and once for the value; the goal label
        // is only written in this branch.
        if(HealthDbManager.getInstance().loadGoal() != null) {
            stepGoal = HealthDbManager.getInstance().loadGoal().getDayStep();
            tvGoal.setText(StringUtils.formatNumber(stepGoal));
            ringView.setGoal(stepGoal);
            Log.v("DBG_TEST","stepGoal = " + stepGoal);
        }
        else {
            stepGoal = 8000;
            ringView.setGoal(stepGoal);
            Log.v("DBG_TEST","stepGoal =8000 ");
        }
        Log.d("dev0319","stepGoal="+stepGoal);
        // The same placeholder item is added twice here and twice after the days, so the list is
        // bounded by two blank entries at each end.
        List<StepHistoryItem> items= new ArrayList<>();
        StepHistoryItem stepHistoryItem = new StepHistoryItem("", 0, true);
        items.add(stepHistoryItem);
        items.add(stepHistoryItem);


        DailyDao dailyDao = new DailyDao();
        //1. 初始化初始页
        loadedCount = 0;
        // loadedCount is reset to 0 just before this call, so only the first page (pageSize = 30
        // rows) is read; the page's size then becomes the loaded count.
        List<DailySteps> dailyPages = dailyDao.getDailyPage(loadedCount, pageSize);

        //更新已经加载的step记录条数
        loadedCount +=dailyPages.size();

        //数据库记录总条数
        totalRecords = dailyDao.getAllDaily().size();

        //当前时间
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based while DailySteps months are 1-based (previousDate treats 1
        // as January), hence the +1 before comparing.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
        int currentDay = Calendar.getInstance().get(Calendar.DATE);

        //历史最多步数
        int best = maxTotalSteps(dailyDao.getAllDaily());
        // The best value is taken from every stored record, not just the loaded page, so it can
        // come from a day that is not in the list.
        tvBest.setText(StringUtils.formatNumber(best));

        //历史最早时间
        String earlyeatsDateStr = earliestDate(dailyPages);
        // earliestDate returns an empty string for an empty page; this guard avoids splitting it,
        // since tmps[1] would not exist.
        if (!earlyeatsDateStr.equals("")) {
            String[] tmps = earlyeatsDateStr.split("-");
            int earliestYear = Integer.parseInt(tmps[0]);
            int earliestMonth = Integer.parseInt(tmps[1]);
            int earliestDay = Integer.parseInt(tmps[2]);
        }

        //补全因为没数据而缺失的天
        List<DailySteps> dailyPagesFilled = fillMissingDays(dailyPages);

        int maxDay = 0;
        int maxMonth = 0;
        int maxYear = 0;

        maxDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        maxMonth = Calendar.getInstance().get(Calendar.MONTH);
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
        // Each filled day becomes one item: today's entry gets the localized "today" label, all
        // other days (including inserted placeholders) get an unpadded "day/month" label such as
        // "5/3".
        for (DailySteps dailyStep : dailyPagesFilled) {
            StepHistoryItem item = null;
            //配置当前日的数据
            if (dailyStep.getYear() == currentYear && dailyStep.getMonth() == currentMonth && dailyStep.getDay() == currentDay) {
                String str = getResources().getString(R.string.historySteps_today);
                item = new StepHistoryItem(str, dailyStep.getTotalSteps(), false);
                maxDay = dailyStep.getDay();
                maxMonth = dailyStep.getMonth();
                maxYear = dailyStep.getYear();

            }
            //配置有数据但非当前日的数据
            else {
                item = new StepHistoryItem(dailyStep.getDay() + "/" + dailyStep.getMonth(), dailyStep.getTotalSteps(), false);
            }

            items.add(item);
        }

        items.add(stepHistoryItem);
        items.add(stepHistoryItem);


        // Entries run newest first, so together with reverseLayout the newest day is drawn at the
        // right end.
        adapter = new StepHistoryAdapter(this, items);
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                true
        );

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Removing the old listener first keeps exactly one touch listener attached across
        // repeated onStart calls.
        if (itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(itemTouchListener);
        }
        // Returns false for every event, so touches are never intercepted and the RecyclerView
        // scrolls normally; only ACTION_UP is logged.
        recyclerView.addOnItemTouchListener(itemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv,
                                                 MotionEvent e) {
                switch (e.getAction()) {

                    case MotionEvent.ACTION_DOWN:


                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("dev1009", "recycler view action up");
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv,
                                     MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Same reason as the touch listener: only one scroll listener stays attached after
        // repeated onStart calls.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Runs on every scroll step and updates the focused day; the view holder lookups below
        // expect the computed positions to be laid out.
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int
                    newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d("dev0920b", "changed");

            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager _layoutManager = recyclerView.getLayoutManager();

                //处理包含在视口中间的item，设置为可采样至中心的状态
                if (_layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) _layoutManager;
                    //获取视口中第一个item的位置
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    //获取最后一个item的位置
                    int last = linearLayoutManager.findLastVisibleItemPosition();

                    // The middle index is the average of the first and last visible positions,
                    // e.g. first 3 and last 9 give 6.
                    int middle = (first + last) / 2;

                    if (recyclerView.findViewHolderForAdapterPosition(middle).itemView instanceof RelativeLayout) {

                        Log.d("dev0319r", "x\t" + recyclerView.findViewHolderForAdapterPosition(middle).itemView.getX());
                        Log.d("dev0319r", "scroll\t" + recyclerView.findViewHolderForAdapterPosition(middle).itemView.getScrollX());


                        View v = recyclerView.findViewHolderForAdapterPosition(middle).itemView;

                        // The band extends 10% of the list width either side of its centre, e.g.
                        // width 1000 gives 400 to 600; both hit tests below only log.
                        double space_dp_1 = recyclerView.getWidth() * 0.1;

                        double v_x = v.getX() + v.getPivotX();
                        Log.d("dev0319rrrr", "hit xyz\t" + (recyclerView.getWidth() / 2.0 - space_dp_1) + "\t" + (v_x) + "\t" + (recyclerView.getWidth() / 2.0 + space_dp_1));
                        if ((recyclerView.getWidth() / 2.0 - space_dp_1 < v_x) && (v_x < recyclerView.getWidth() / 2.0 + space_dp_1)) {
                            Log.d("dev0319rrr", "hit 0\t" + (recyclerView.getWidth() / 2.0 - space_dp_1) + "\t" + (v_x) + "\t" + (recyclerView.getWidth() / 2.0 + space_dp_1));
                        }
                        if ((recyclerView.getWidth() / 2.0 - v.getPivotX() < v.getX()) && (v.getX() < recyclerView.getWidth() / 2.0 + v.getPivotX())) {
                            Log.d("dev0319rr", "hit 1");

                        }

                        // With dx > 0 the neighbour at middle + 1 is cleared, otherwise the one at
                        // middle - 1, so the item the focus is moving away from loses its
                        // highlight.
                        int next=dx>0?middle + 1:middle-1;


                        if (recyclerView.findViewHolderForAdapterPosition(next)
                                .itemView
                                .findViewById(R.id.item_view_thy) != null) {
                            StepHistoryItemView stepHistoryItemView = (StepHistoryItemView) recyclerView
                                    .findViewHolderForAdapterPosition(next).itemView
                                    .findViewById(R.id.item_view_thy);
                            stepHistoryItemView.setMiddle(false);
                            stepHistoryItemView.invalidate();
                        }


                    }

                    //中间的item设置为聚焦状态，并更新步数显示
                    if (recyclerView.findViewHolderForAdapterPosition(middle)
                            .itemView instanceof RelativeLayout) {
                        // Only item views that contain item_view_thy are updated; the cast assumes
                        // that view is a StepHistoryItemView.
                        if (recyclerView.findViewHolderForAdapterPosition(middle)
                                .itemView
                                .findViewById(R.id.item_view_thy) != null) {
                            StepHistoryItemView stepHistoryItemView = (StepHistoryItemView) recyclerView
                                    .findViewHolderForAdapterPosition(middle).itemView
                                    .findViewById(R.id.item_view_thy);
                            Log.v("DBG_TEST","item.getSteps = " + stepHistoryItemView.getSteps());
                            // Filler items show "0" even though getSteps is still used for the
                            // colour check and the ring.
                            if(stepHistoryItemView.isFiller())
                                tvStep.setText("0");
                            else
                                tvStep.setText(stepHistoryItemView.getSteps() + "");
                            // Strictly greater: a day exactly at the goal is shown in red, e.g.
                            // 8000 steps against a goal of 8000.
                            if(stepHistoryItemView.getSteps() > stepGoal)
                                tvStep.setTextColor(getResources().getColor(R.color.mainGreen));
                            else
                                tvStep.setTextColor(getResources().getColor(R.color.mainRed));
                            stepHistoryItemView.setMiddle(true);
                            stepHistoryItemView.invalidate();

                            // The ring is redrawn with the middle day's steps; its goal was set
                            // earlier in onStart.
                            ringView.setSteps(stepHistoryItemView.getSteps());
                            ringView.invalidate();
                        }

                    }

                }
                Log.d("dev0920bb", "scrolled\tdx\t" + dx + "\tdy\t" + dy);

                //分页处理
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // getItemCount includes the four blank placeholder entries as well as the filled
                // days.
                int totalItemNumber = layoutManager.getItemCount();
                Log.d("dev0920bb", "last visible item" + lastItem);
                Log.d("dev0920bb", "total item count" + totalItemNumber);

                // The hint fires once the last visible position is within five of the end, e.g. 34
                // items means lastItem 29 or higher.
                int prereadPageNumber = 5;
                if (lastItem >= (totalItemNumber - prereadPageNumber)) {
                    if (dx > 0) {

                        // Only the toast is shown here; loadedCount and the adapter items are not
                        // changed by this listener.
                        if (!isAllLoaded()) {
                            //接近RecyclerView的末尾且未全部加载，提示加载
                            Toast.makeText(HitFitApplication.getInstance(), "Loading", Toast.LENGTH_SHORT).show();


                        }

                    }
                }

            }

        });
    }

    /**
     * True when the loaded page covers every stored record, e.g. 30 loaded of 30 total; an empty
     * table gives 0 >= 0 and counts as loaded.
     */
    private boolean isAllLoaded() {
        return loadedCount >= totalRecords;
    }

    /**
     * Expects dailyPages ordered newest first: gaps are measured from each entry back to the next
     * one, and placeholders are appended after the entry going backwards in time.
     */
    private List<DailySteps> fillMissingDays(List<DailySteps> dailyPages) {
        List<DailySteps> dailyPagesFilled =
                new ArrayList<>();
        // intervalDays[i] holds how many days are missing between entry i and entry i + 1; the
        // last entry keeps the default 0.
        int[] intervalDays = new int[dailyPages.size()];
        for (int i = 0; i < dailyPages.size(); i++) {
            DailySteps currentDailyStep = dailyPages.get(i);
            int nextIndex = i + 1;
            //寻找缺失的天
            if (nextIndex < dailyPages.size()) {
                DailySteps nextDailyStep = dailyPages.get(nextIndex);
                String currentDateStr = currentDailyStep.getDate();
                String nextDateStr = nextDailyStep.getDate();
                boolean isCurrentDateExist = currentDateStr.equals(nextDateStr);
                //判断current和previous date间隔几天
                if (isCurrentDateExist && previousDate(currentDailyStep).equals(nextDateStr)) {
                    intervalDays[i] = 0;
                } else {
                    // Example: current on the 5th and next on the 2nd of the same month gives 3 -
                    // 1 = 2 missing days; consecutive days give 0, and a duplicate or out-of-order
                    // date gives a negative count, which inserts nothing.
                    int interval = daysBetween(nextDateStr, currentDateStr);
                    intervalDays[i] = interval;
                }

            }
            Log.d("dev114steps",
                    "\tdate=" + currentDailyStep.getDate() +
                            "\tday=" + currentDailyStep.getDay() +
                            "\tmonth=" + currentDailyStep.getMonth() +
                            "\tyear=" + currentDailyStep.getYear());
        }
        // Second pass: copy each real entry, then add intervalDays[i] placeholders dated one day
        // earlier each time.
        for (int i = 0; i < dailyPages.size(); i++) {

            DailySteps currentDailyStep = dailyPages.get(i);
            dailyPagesFilled.add(currentDailyStep);
            //如果有，在dailyPagesFilled中，把缺失的天用zero填充
            String previousDateStr = previousDate(currentDailyStep);


            // previousDateStr advances from each new placeholder, so placeholders run in
            // descending order, e.g. the 4th then the 3rd.
            for (int j = 0; j < intervalDays[i]; j++) {
                //补充历史紧邻到哪天
                DailySteps previousZeroDailyStep = new DailySteps(previousDateStr);
                dailyPagesFilled.add(previousZeroDailyStep);

                //更新dailyPagesFilled中最早时间
                previousDateStr =
                        previousDate(previousZeroDailyStep);
            }

        }

        //如果当前加载时间轴不足30天，填充到30天
        int emptyPageNumber = 0;
        String previousDateStr;
        int filledPageNumber = dailyPagesFilled.size();
        // Pads the timeline to 30 days with earlier placeholders, e.g. 12 entries get 18 more; an
        // empty list stays empty and 30 or more are left unchanged. The 30 is a literal, not
        // pageSize.
        if (filledPageNumber > 0 && filledPageNumber < 30) {
            emptyPageNumber =
                    30 - filledPageNumber;
            previousDateStr =
                    previousDate(dailyPagesFilled.get(dailyPagesFilled.size() - 1));

            for (int j = 0; j < emptyPageNumber; j++) {
                //补充历史紧邻到哪天

                DailySteps previousZeroDailyStep = new DailySteps(previousDateStr);
                dailyPagesFilled.add(previousZeroDailyStep);

                //更新dailyPagesFilled中最早时间
                previousDateStr =
                        previousDate(previousZeroDailyStep);
            }
        }

        return dailyPagesFilled;
    }


    /**
     * Parses both dates with the "yyyy-MM-dd" pattern; SimpleDateFormat is lenient by default, so
     * unpadded forms such as "2020-3-5" also parse.
     */
    private int daysBetween(String smdate, String bdate) {
        int intervalDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = sdf.parse(smdate);
            Date end = sdf.parse(bdate);
            long time = end.getTime() - start.getTime();
            // Rounded to whole days, so a 23 h or 25 h day across a daylight-saving change counts as one.
            intervalDays = (int) Math.round(time / (24.0 * 60 * 60 * 1000));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Subtracting one gives the count of days strictly between the two dates; a parse failure
        // leaves intervalDays at 0 and returns -1, so no placeholders are added.
        return intervalDays-1;
    }

    /**
     * Builds the day before dailyStep from its year, month and day fields and returns it as a
     * zero-padded "yyyy-MM-dd" string.
     */
    private String previousDate(DailySteps dailyStep) {
        String previousDateStr;
        int currentYear = dailyStep.getYear();
        int currentMonth = dailyStep.getMonth();
        int currentDay = dailyStep.getDay();
        int previousYear = currentYear;
        int previousMonth = currentMonth;
        int previousDay = currentDay;
        //当前日不是本月第一天，前一天=当前日-1
        if (currentDay > 1) {
            previousDay = currentDay - 1;
        }
        //当前日是当前月第一天，判断是否是当年的1月
        //当前日是新一年的第一天，前一天=前一年的12月31
        else if (currentMonth == 1) {
            // The 1st of January rolls back to the 31st of December of the previous year.
            previousYear = previousYear - 1;
            previousMonth = 12;
            previousDay = 31;
        }
        //当前日是月初（非1月），前一天=上月最后一天
        else {
            // The year passed to daysInMonth is the current year, which is correct because the
            // previous month is in the same year here; e.g. the 1st of March in a leap year gives
            // the 29th of February.
            previousMonth = currentMonth - 1;
            previousDay = daysInMonth(previousMonth, currentYear);
        }

        Log.d("stepdate0611", currentYear + "\t" +
                currentMonth + "\t" +
                currentDay + "\t" +
                previousYear + "\t" +
                previousMonth + "\t" +
                previousDay);
        //构造前一天
        String result = previousYear + "-" +
                padTwoDigits(previousMonth) + "-" +
                padTwoDigits(previousDay);
        Log.d("stepdate0611", result);
        previousDateStr = result;
        return previousDateStr;
    }

    /**
     * 一位数字转成两位数字的字符串
     * 否则直接转成字符串
     */
    private String padTwoDigits(final int integer) {
        // Any value up to 9 gets a leading zero, e.g. 3 becomes "03"; 10 and above are returned as
        // is.
        if (integer <= 9) {
            return "0" + integer;
        }
        return "" + integer;
    }

    /**
     * 获取某月多少天
     */
    private int daysInMonth(int month, int year) {
        int days = 0;
        // Months are 1-based; any value outside 1 to 12 returns 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;

            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;

            case 2:
                //基于闰年计算

                days = isLeapYear(year) ? 29 : 28;
                break;

            default:
                days = 0;
                break;
        }
        return days;
    }

    /**
     * 判断是否是闰年
     */
    private boolean isLeapYear(int year) {
        /**
         * 四年一闰，百年不闰，四百年再闰
         */
        //不能被4整除的，年份不是闰年
        if (year % 4 != 0) {
            return false;
        }
        // For years divisible by 100, checking year / 100 % 4 is the same as checking year % 400:
        // 1900 gives 19 % 4 = 3, so it is not a leap year, and 2000 gives 20 % 4 = 0, so it is.
        int i1 = year / 100;

        //能被4整除的，并且不能被100整除的，年份都是闰年
        int i = year % 100;
        if (i != 0) {
            return true;
        }

        //% 100 ==0 的，被400整除的年份是闰年，
        int i2 = i1 % 4;
        if (i2 != 0) {
            return false;
        }
        return true;
    }

    /**
     * One handler for the three views bound through ButterKnife, dispatched on the view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_setup,R.id.step_history_step})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setup:
                Intent intent = new Intent(this, TodayStepsGoalActivity.class);
                startActivity(intent);
                break;
            // Tapping the step count is accepted but has no effect.
            case R.id.step_history_step:
                break;
        }
    }

    /**
     * Linear scan for the largest getTotalSteps; null or an empty list gives 0.
     */
    private int maxTotalSteps(List<DailySteps> items) {
        if (items == null || items.size() == 0) {
            return 0;
        }
        int max = items.get(0).getTotalSteps();
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).getTotalSteps() > max) {
                max = items.get(i).getTotalSteps();
            }
        }
        return max;
    }

    /**
     * 获取最早的时间
     */
    private String earliestDate(List<DailySteps> items) {
        //单独记录最早
        String historyEarlyestDate = "";

        if (items.size() > 0) {

            // Each date must split on "-" into three numeric parts, otherwise Integer.parseInt or
            // the array index throws.
            String dateStr = items.get(0).getDate();
            String[] tmps = dateStr.split("-");
            int earliestYear = Integer.parseInt(tmps[0]);
            int earliestMonth = Integer.parseInt(tmps[1]);
            int earliestDay = Integer.parseInt(tmps[2]);

            if (items.size() > 1) {

                //一次遍历，寻找最早时间
                for (int j = 1; j < items.size(); j++) {

                    int currentYear;
                    int currentMonth;
                    int currentDay;

                    dateStr = items.get(j).getDate();
                    tmps = dateStr.split("-");
                    currentYear = Integer.parseInt(tmps[0]);
                    currentMonth = Integer.parseInt(tmps[1]);
                    currentDay = Integer.parseInt(tmps[2]);

                    //计算最早出现的位置
                    if (currentYear < earliestYear) {
                        earliestYear = currentYear;
                        earliestMonth = currentMonth;
                        earliestDay = currentDay;
                    }

                    else if (currentYear == earliestYear) {
                        if (currentMonth < earliestMonth) {
                            earliestMonth = currentMonth;
                            earliestDay = currentDay;
                        } else if (currentMonth == earliestMonth) {
                            if (currentDay < earliestDay) {
                                earliestDay = currentDay;
                            }
                        }
                    }

                }
            }

            // The result is not zero-padded, e.g. month 3 and day 5 give "y-3-5", unlike the
            // padded strings from previousDate.
            historyEarlyestDate = earliestYear + "-" + earliestMonth + "-" + earliestDay;
        }

        return historyEarlyestDate;
    }

    /**
     * Returns position shifted by half the span of attached children, toward the end of the list
     * it is nearer to or beyond, clamped to valid adapter positions.
     */
    public int computePositionOffset(int position) {
        RecyclerView.LayoutManager _layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager;
        int first = 0;
        int last = 0;

        //获取视口中第一个item的位置 和最后一个item的位置
        if (_layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager =
                    (LinearLayoutManager) _layoutManager;
            //获取视口中第一个item的位置
            first = linearLayoutManager.findFirstVisibleItemPosition();
            //获取最后一个item的位置
            last = linearLayoutManager.findLastVisibleItemPosition();
        }

        // first2 and last2 come from the first and last attached children, which drive the offset
        // logic below.
        int first2 = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));

        int last2 =
                recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        Log.d("dev", "");

        int maxPosition = adapter.getItemCount() - 1;
        //偏移量为当前可见范围的一半
        int offset;
        // Example: first2 = 10 and last2 = 16 give an offset of 3.
        offset = (last2 - first2) / 2;
        int offsetPosition ;
        //要跳转的定位在内容头
        if (first2 > position) {
            offsetPosition = position - offset;
        }
        //要跳转的定位在内容尾
        else if (last2 < position) {
            offsetPosition = position + offset;
        }

        //要跳转的定位在内容里
        else {
            //判断跳转的定位在当前绘制内容中靠左右哪边
            int dis_2_left = position - first2;
            // With first2 = 10 and last2 = 16, position 12 is 2 from the low end and 4 from the
            // high end, so the result is 12 - 3 = 9; at equal distances the offset is added.
            int dis_2_right = last2 - position;
            //定位靠左
            if (dis_2_right > dis_2_left) {
                offsetPosition = position - offset;
            }
            //定位靠右
            else {
                offsetPosition = position + offset;
            }

        }

        // Keeps the result in range, e.g. position 20 with offset 3 gives 23, which becomes 21
        // when the adapter has 22 items.
        if (offsetPosition < 0) {
            offsetPosition = 0;
        } else if (offsetPosition > maxPosition) {
            offsetPosition = maxPosition;
        }
        return offsetPosition;
    }


}
