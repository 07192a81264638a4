/*
 * Hosts the sport timeline as four swipeable tabs (day, week, month and total), each backed by its
 * own fragment in a ViewPager. onCreate inflates and binds the views first, then builds the tabs,
 * then sets the header title, because both later steps use bound views. The starting tab comes
 * from the intent extra under Constants.sportTimeLineTotalFlag. The header text comes from the
 * sport type code that SportTypeDetailFragment stores under Constants.choiceSportType when a card
 * is tapped.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidkun.xtablayout.XTabLayout;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.adapter.SportTimeLinePagerAdapter;

import java.util.ArrayList;

/**
 * 总的计时页面
 */
public class SportTimeLineAllActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.tv_sport_type)
    NormalTextView tvSportType;
    @BindView(R.id.rlay_All)
    LinearLayout rlayAll;
    @BindView(R.id.tab_layout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager_date)
    ViewPager viewpagerDate;

    private Context context;
    SportTimeLinePagerAdapter pagerAdapter;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_timeline);
        ButterKnife.bind(this);
        context = this;
        setupTabs();
        updateSportTypeTitle();
    }

    /**
     * 初始化TabLayout
     **/
    private void setupTabs() {

        // Titles and fragments are parallel lists: the title at index i labels the fragment at
        // index i, so both must be filled in the same order and keep equal length.
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.sportDetail_day));
        titles.add(getResources().getString(R.string.sportDetail_week));
        titles.add(getResources().getString(R.string.sportDetail_month));
        titles.add(getResources().getString(R.string.sportDetail_total));
        ArrayList<Fragment> fragments = new ArrayList<>();

        // One DayFragment class serves the three period tabs; the argument 0, 1 or 2 equals that
        // tab's index in the list.
        DayFragment dayFragment = DayFragment.newInstance(0);
        DayFragment weekFragment = DayFragment.newInstance(1);
        DayFragment monthFragment = DayFragment.newInstance(2);
        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);
        fragments.add(new TotalFragment());

        pagerAdapter = new SportTimeLinePagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewpagerDate.setAdapter(pagerAdapter);
        // Must follow setAdapter, because the tabs are created from the adapter's page titles;
        // getTabAt below finds tabs only after this call.
        tabLayout.setupWithViewPager(viewpagerDate);
        // Defaults to 0, so an intent without the extra opens on the day tab, such as the one sent
        // by SportTypeDetailFragment.openTimeline; the value is used as a tab index and so must
        // lie in 0 to 3.
        int sportTimeLineTotalFlag = getIntent().getIntExtra(Constants.sportTimeLineTotalFlag, 0);

        tabLayout.getTabAt(sportTimeLineTotalFlag).select();
    }

    private void updateSportTypeTitle() {
        // The codes match those passed by SportTypeDetailFragment.openTimeline: 0 walking, 1
        // running, 2 biking, 3 hiking, 4 indoor run, 5 trail run, 18 swimming, while 99 shows the
        // generic sport detail title. SportType.ALL.value() is returned when nothing is stored. A
        // code without a case leaves the text that the layout gave tvSportType.
        int type = PreferenceUtils.getInt(this, Constants.choiceSportType, SportType.ALL.value());
        switch (type) {
            case 0:
                tvSportType.setText(R.string.commonSport_walking);
                break;
            case 1:
                tvSportType.setText(R.string.commonSport_running);
                break;
            case 2:
                tvSportType.setText(R.string.commonSport_biking);
                break;
            case 18:
                tvSportType.setText(R.string.commonSport_swimming);
                break;
            case 3:
                tvSportType.setText(R.string.commonSport_hiking);
                break;
            case 4:
                tvSportType.setText(R.string.commonSport_runIndoor);
                break;
            case 5:
                tvSportType.setText(R.string.commonSport_trailRun);
                break;
            case 99:
                tvSportType.setText(R.string.sportDetail_title);
                break;
        }

    }

    /**
     * Bound only to the back icon, so the id check holds for every call that arrives here.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
