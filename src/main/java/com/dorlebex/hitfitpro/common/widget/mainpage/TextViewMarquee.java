package com.dorlebex.hitfitpro.common.widget.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.BubbleEvent;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdetail.SportDetailActivity;

import java.util.ArrayDeque;

/**
 * The home screen's message bubble. Messages given to showMessage wait in a queue and scroll
 * through the line one after the other, from right to left; the last one then stays shown. The
 * latest message is kept in the preferences (main_bubble_message) so the home screen can show it
 * again; jump() opens the sport of a sport message (type 2, link = sport id).
 */
public class TextViewMarquee extends NormalTextView {

    private static final int SPORT_MESSAGE = 2;

    private final ArrayDeque<BubbleEvent> queue = new ArrayDeque<>();
    private BubbleEvent current;
    private boolean scrolling;
    private float offset;
    private float endOffset;
    private final float step;
    private ImageView imageView;
    private LinearLayout linearLayout;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            offset += step;
            if (offset >= endOffset) {
                scrolling = false;
                scrollTo(0, 0);
                startMarquee();
                return;
            }
            scrollTo((int) offset, 0);
            postDelayed(this, 16);
        }
    };

    public TextViewMarquee(Context context) {
        this(context, null);
    }

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        step = 2 * getResources().getDisplayMetrics().density;
    }

    /**
     * Queues the message, stores it as the latest one and asks the handler (message what) to
     * start the marquee on its thread.
     */
    public void showMessage(BubbleEvent event, Handler handler, int what) {
        if (event == null) {
            return;
        }
        synchronized (queue) {
            queue.add(event);
        }
        PreferenceUtils.saveObject(getContext(), Constants.mainBubbleMessage, event);
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Scrolls the next queued message through the line. Does nothing while a message is still
     * scrolling (the queue goes on after it) or when the queue is empty.
     */
    public void startMarquee() {
        if (scrolling) {
            return;
        }
        BubbleEvent next;
        synchronized (queue) {
            next = queue.poll();
        }
        if (next == null) {
            return;
        }
        current = next;
        String text = next.getMsg() == null ? "" : next.getMsg();
        setText(text);
        offset = -getWidth();
        endOffset = getPaint().measureText(text);
        scrolling = true;
        scrollTo((int) offset, 0);
        removeCallbacks(scrollStep);
        post(scrollStep);
    }

    /**
     * Stops scrolling, drops the queued messages and forgets the stored one.
     */
    public void stop() {
        scrolling = false;
        removeCallbacks(scrollStep);
        scrollTo(0, 0);
        synchronized (queue) {
            queue.clear();
        }
        current = null;
        PreferenceUtils.saveObject(getContext(), Constants.mainBubbleMessage, null);
    }

    /**
     * Opens the sport of the message shown, when it is a sport message, and clears the bubble.
     */
    public void jump() {
        BubbleEvent event = current;
        if (event == null || event.getType() != SPORT_MESSAGE || TextUtils.isEmpty(event.getLink())) {
            return;
        }
        SportRecord record;
        try {
            record = HealthDbManager.getInstance().loadSport(Long.valueOf(event.getLink()));
        } catch (NumberFormatException e) {
            return;
        }
        stop();
        if (record == null) {
            return;
        }
        Intent intent = new Intent(getContext(), SportDetailActivity.class);
        intent.putExtra(Constants.sportData, record);
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * Whether a message is scrolling now.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        scrolling = false;
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
