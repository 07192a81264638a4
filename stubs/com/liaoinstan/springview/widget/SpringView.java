/*
 * Stand-in for the SpringView pull-to-refresh container (com.liaoinstan.springview), which no
 * registry here serves. It wraps one content view: pulling down where the content cannot scroll
 * further up shows the header and, past the header's limit, calls onRefresh; pulling up where the
 * content cannot scroll further down calls onLoadmore past the same limit. onFinishFreshAndLoad
 * springs the content back.
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * A header view that wants to follow the pull implements this.
     */
    public interface DragHander {
        /**
         * The pull moved: distance in pixels (negative when pulling up) and the limit that
         * triggers a refresh or a load.
         */
        void onDrag(int distance, int limit);

        void onRefreshing();

        void onFinish();
    }

    private static final float DAMPING = 0.5f;

    private OnFreshListener listener;
    private View header;
    private View content;
    private boolean enable = true;
    private boolean busy;
    private final int touchSlop;
    private float downY;
    private float downX;
    private boolean pulling;
    private float pull;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Puts the header above the content; it is hidden until a pull reveals it.
     */
    public void setHeader(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        addView(header, params);
        header.setVisibility(INVISIBLE);
    }

    /**
     * Shows the header and starts a refresh as if the user had pulled.
     */
    public void callFresh() {
        if (busy) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    /**
     * Ends a refresh or load: the content springs back and the header hides.
     */
    public void onFinishFreshAndLoad() {
        busy = false;
        if (header instanceof DragHander) {
            ((DragHander) header).onFinish();
        }
        moveTo(0, true);
    }

    private View content() {
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    content = getChildAt(i);
                    break;
                }
            }
        }
        return content;
    }

    private int limit() {
        int height = header != null ? header.getHeight() : 0;
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(pull, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View view = content();
        if (!enable || busy || view == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                    if (dy > 0 && !view.canScrollVertically(-1) || dy < 0 && !view.canScrollVertically(1)) {
                        pulling = true;
                        downY = event.getY();
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || busy || content() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pulling = true;
                moveTo((event.getY() - downY) * DAMPING, false);
                if (header instanceof DragHander) {
                    ((DragHander) header).onDrag((int) pull, limit());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        int limit = limit();
        if (pull >= limit) {
            startRefresh();
        } else if (pull <= -limit) {
            busy = true;
            moveTo(-limit, true);
            if (listener != null) {
                listener.onLoadmore();
            }
        } else {
            moveTo(0, true);
        }
    }

    private void startRefresh() {
        busy = true;
        moveTo(limit(), true);
        if (header instanceof DragHander) {
            ((DragHander) header).onRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Shifts the content by the given distance and the header with it.
     */
    private void moveTo(float distance, boolean animate) {
        pull = distance;
        View view = content();
        if (view != null) {
            if (animate) {
                view.animate().translationY(distance).setDuration(200).start();
            } else {
                view.setTranslationY(distance);
            }
        }
        if (header != null) {
            header.setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
            float headerY = distance - header.getHeight();
            if (animate) {
                header.animate().translationY(headerY).setDuration(200).start();
            } else {
                header.setTranslationY(headerY);
            }
        }
    }
}
