/*
 * Saves a sport record, builds MainActivity, and feeds two bubble messages through BubbleManager
 * with a main-looper Handler whose callback starts the marquee. The first message scrolls while
 * the second is parked in preferences. The second then replaces it and stops scrolling, and
 * tapping the bubble opens the saved sport and clears the parked message.
 */
package com.dorlebex.hitfitpro.common.widget.mainpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.BubbleEvent;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.main.BubbleManager;
import com.dorlebex.hitfitpro.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The home screen's bubble fed through BubbleManager as MainActivity does it (its handler starts
 * the marquee). Not through EventBus: MainActivities left by other tests would receive the events too.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewMarqueeTest {

    @Test
    public void messagesScrollInTurnAndTappingASportMessageOpensItsSport() throws Exception {
        TestSupport.startServers();
        SportRecord sport = new SportRecord();
        sport.setStartTime(1000L);
        sport.setEndTime(2000L);
        // The returned row id becomes the second message's link, and the opened intent must carry
        // the same id.
        long sportId = HealthDbManager.getInstance().saveSportForUser(sport);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextViewMarquee marquee = a.findViewById(R.id.tv_msg_bubble);
        // Every message reaching this handler starts the marquee; returning true marks the message
        // handled.
        Handler ui = new Handler(Looper.getMainLooper(), msg -> {
            marquee.startMarquee();
            return true;
        });
        BubbleEvent first = new BubbleEvent("Synced 3200 steps today");
        BubbleEvent run = new BubbleEvent("New record: 5.2 km run");
        // Type 2 together with the link is what the tap below resolves to a sport; the first
        // message keeps its default type.
        run.setType(2);
        run.setLink("" + sportId);

        BubbleManager.getInstance().handleEventBusMsg(first, ui, MainActivity.MSG_WHAT_TEST_MARQUEE_ACT);
        // Runs posted work, including the handler's start of the marquee, before the bubble is
        // checked.
        idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_msg_bubble).getVisibility());
        assertTrue(marquee.isScrolling());
        BubbleManager.getInstance().handleEventBusMsg(run, ui, MainActivity.MSG_WHAT_TEST_MARQUEE_ACT);
        idleMainLooper();
        assertEquals(first.getMsg(), marquee.getText().toString()); // the second waits
        // While the first message still scrolls, the queued one is kept in preferences under
        // mainBubbleMessage.
        assertEquals(run.getMsg(), ((BubbleEvent) PreferenceUtils.getObject(a, Constants.mainBubbleMessage)).getMsg());
        // Advances the looper in 16 ms frames, at most 3000 of them (48 s), and stops at the first
        // frame where the text has changed.
        for (int i = 0; i < 3000 && marquee.getText().toString().equals(first.getMsg()); i++) {
            idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(marquee.isScrolling());
        // After 30 more seconds the last message has finished scrolling and no further one
        // replaces it.
        idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(marquee.isScrolling());
        assertEquals(run.getMsg(), marquee.getText().toString()); // the last one stays

        while (shadowOf(a).getNextStartedActivity() != null) ;
        // With earlier started activities drained by the loop above, the next one read comes from
        // this tap.
        a.findViewById(R.id.ly_msg_bubble).performClick();
        idleMainLooper();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(sportId, (long) ((SportRecord) opened.getSerializableExtra(Constants.sportData)).getId());
        // Opening the sport also removes the parked message.
        assertNull(PreferenceUtils.getObject(HitFitApplication.getInstance(), Constants.mainBubbleMessage));
    }
}
