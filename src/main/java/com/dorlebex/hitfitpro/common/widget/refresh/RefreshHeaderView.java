/*
 * Header view for SpringView pull-to-refresh. SpringView drives it through the DragHander
 * callbacks. onDrag switches the text between pull and release prompts as the distance crosses the
 * limit, onRefreshing shows the spinner with a refreshing message, and onFinish returns to the
 * idle prompt.
 */
package com.dorlebex.hitfitpro.common.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.liaoinstan.springview.widget.SpringView;

/**
 * Pull-to-refresh header of the SpringView screens: a line of text that follows the pull ("pull
 * to refresh", "release to refresh") and a spinner while refreshing.
 */
public class RefreshHeaderView extends LinearLayout implements SpringView.DragHander {

    private final ProgressBar progressBar;
    private final TextView textView;

    public RefreshHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sets a minimum height of 60 dp so the header has room even with short text.
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        LayoutParams barParams = new LayoutParams(size, size);
        // The gap between spinner and text is half the spinner size, which is 12 dp.
        barParams.rightMargin = size / 2;
        addView(progressBar, barParams);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.mainGray));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Called here to set the starting state: the spinner is hidden and the text shows the pull
        // prompt.
        onFinish();
    }

    @Override
    public void onDrag(int distance, int limit) {
        progressBar.setVisibility(GONE);
        // For example, with a limit of 100, a drag of 99 shows "pull" and a drag of 100 shows
        // "release". The spinner stays hidden while the user is dragging.
        textView.setText(distance >= limit ? R.string.widget_releaseToRefresh : R.string.widget_pullToRefresh);
    }

    @Override
    public void onRefreshing() {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.widget_refreshing);
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.widget_pullToRefresh);
    }
}
