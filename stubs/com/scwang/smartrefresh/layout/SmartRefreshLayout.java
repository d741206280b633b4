// A stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x), which no registry here serves.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container: dragging its first child down past a threshold, while the child
 * cannot scroll up, starts a refresh and tells the listener; the child stays pulled down until
 * the refresh is finished.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private final int triggerDistance;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private OnRefreshListener listener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    /** Turns pulling to refresh on or off. */
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Sets the listener told when a pull starts a refresh; null removes it. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Finishes the refresh after delayed milliseconds. */
    public void finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, delayed);
    }

    /** Finishes the refresh now; success tells how it ended. */
    public void finishRefresh(boolean success) {
        finishRefresh();
    }

    private void finishRefresh() {
        refreshing = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing || getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger at half speed
                child.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (child.getTranslationY() >= triggerDistance) {
                    refreshing = true;
                    child.setTranslationY(triggerDistance);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    child.setTranslationY(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                child.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }
}
