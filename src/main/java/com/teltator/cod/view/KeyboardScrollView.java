/*
 * A nested scroll view that scrolls a focused EditText into view and reports an estimated soft
 * keyboard height. After the first layout it walks its children once and hooks every EditText with
 * a focus listener and a global layout listener, both of which record a target view and scroll to
 * its top. onLayout keeps the largest bottom edge seen so far; when the bottom shrinks it scrolls
 * back to the recorded target. It also passes the gap between the screen and its bottom to the
 * listener.
 */
package com.teltator.cod.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.teltator.cod.basesdk.utils.ScreenInfo;

public class KeyboardScrollView extends NestedScrollView {

    private View scrolledView;
    /**
     * This starts at -1 so the first layout always records its bottom. After that it only grows,
     * holding the tallest, keyboard-free height.
     */
    private int lastBottom = -1;
    private ScreenInfo screenInfo;
    private SoftInputChangedListener softInputListener;

    public KeyboardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenInfo = ScreenInfo.Companion.getInstance(getContext());
        // 获取焦点的监听
        post(new Runnable() {
            @Override
            public void run() {
                bindFocusListeners(KeyboardScrollView.this, 0);
            }
        });
    }
    
    public void setOnSoftInputChangedListener(SoftInputChangedListener listener) {
        softInputListener = listener;
    }

    private void bindFocusListeners(ViewGroup container, int level) {
        int num = container.getChildCount();
        for (int i = 0; i < num; i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                View target = child;
                // For an EditText found at nesting depth level, this climbs level minus 2 parents.
                // Depths 0 to 2 keep the EditText itself, and depth 4 scrolls to its grandparent.
                for (int j = 2; j < level; j++) {
                    target = (View) target.getParent();
                }
                final View targetView = target;
                // This fires on every layout pass of the whole tree, not only on focus, so only the
                // focused EditText acts on it.
                child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!child.hasFocus()) {
                            return;
                        }
                        scrolledView = targetView;
                        // targetView.getTop() is relative to its own parent, so it matches a
                        // scroll offset only when that parent sits at the top of the scroll
                        // content.
                        smoothScrollTo(0, targetView.getTop());
                    }
                });
                child.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            scrolledView = targetView;
                            smoothScrollTo(0, targetView.getTop());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                // Recursion continues into every nested ViewGroup, but not into the children of an
                // EditText.
                bindFocusListeners((ViewGroup) child, level + 1);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 获取原始坐标，第一次的坐标应该是记录键盘没弹位置的坐标
        if (b >= lastBottom) {
            lastBottom = b;
        } else if (scrolledView != null) {
            smoothScrollTo(0, scrolledView.getTop());
        }
        
        if (softInputListener != null) {
            // For example, with a 1920 px screen, a 60 px status bar and a bottom of 1100, the
            // listener gets 760. It is called on every layout, even when nothing changed.
            int softInputHeight = screenInfo.getScreenHeight() - screenInfo.getStatusBarHeight() - b;
            softInputListener.onHeightChanged(softInputHeight);
        }
    }
    
    public interface SoftInputChangedListener {
        void onHeightChanged(int height);
    }
}
