/*
 * Wraps its first child, the list, and shifts it by one offset together with a header above and a
 * footer below. onInterceptTouchEvent records where the finger went down and takes the gesture
 * once it passes the touch slop, downward with the list at its top or upward with it at its
 * bottom. onTouchEvent then follows half the finger's travel, and on release springs back or
 * starts a refresh or a load-more. While either runs, every touch passes through until
 * finishRefresh or finishLoadMore returns the offset to zero.
 */
package com.valnevan.mac.jzpx.Widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.ui.layout.DensityUtil;

import com.valnevan.mac.jzpx.Widget.refresh.View.ClassicsFooter;
import com.valnevan.mac.jzpx.Widget.refresh.View.ClassicsHeader;

/**
 * 下拉刷新、上拉加载布局，包裹一个列表（布局中的第一个子控件）。
 * 列表到顶时下拉、到底时上拉，超过头部高度松手即刷新或加载；刷新和加载不会同时进行。
 */
public class PullRefreshLayout extends FrameLayout {

    /** 头部、底部的状态：拉动中、松手即触发、进行中 */
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_WORKING = 2;

    /**
     * Each callback comes as its work starts; the caller must later call the matching finish
     * method, or the layout keeps ignoring touches.
     */
    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final int touchSlop;
    /** 头部、底部的高度，也是触发刷新或加载要拉动的距离 */
    private final int triggerHeight;
    private View content;
    private View headerView;
    private View footerView;
    private RefreshListener listener;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable;
    /**
     * refreshing and loadingMore are never both true: each is set only while both are false.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Direction picked when the gesture is intercepted; every later move and the release use it.
     */
    private boolean pullDown;
    private float downY;
    /**
     * Current shift of the list, positive downward; the release compares its absolute value with
     * triggerHeight.
     */
    private float offset;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = DensityUtil.dpToPx(60, context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // moveTo uses content, so setHeaderView and setFooterView belong after inflation.
        content = getChildAt(0);
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public boolean isRefreshEnabled() {
        return refreshEnable;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnable;
    }

    public void setHeaderView(View view) {
        removeView(headerView);
        headerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.TOP));
        // Puts the new header just above the list at the current offset; at rest it is shifted up
        // by its full height, out of view.
        moveTo(offset);
    }

    public void setFooterView(View view) {
        removeView(footerView);
        footerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.BOTTOM));
        moveTo(offset);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 不拉动直接开始刷新；正在刷新或加载时不做什么
     */
    public void autoRefresh() {
        if (!refreshing && !loadingMore) {
            startRefresh();
        }
    }

    public void finishRefresh() {
        // Guarded so that a call with no refresh running leaves a running load-more untouched.
        if (refreshing) {
            refreshing = false;
            setState(headerView, STATE_PULL);
            moveTo(0);
        }
    }

    public void finishLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setState(footerView, STATE_PULL);
            moveTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // 列表到顶时下拉、到底时上拉，交给本布局处理
            if (dy > touchSlop && refreshEnable && !content.canScrollVertically(-1)) {
                // canScrollVertically(-1) false means the list is at its top; the upward case
                // checks its bottom.
                pullDown = true;
                return true;
            }
            if (dy < -touchSlop && loadMoreEnable && !content.canScrollVertically(1)) {
                pullDown = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 拉动距离减半，且只沿开始的方向
                float dy = (ev.getY() - downY) / 2;
                // Clamping keeps the offset on the starting side: with downY 100, a finger at 460
                // gives an offset of 180, which reaches STATE_RELEASE when triggerHeight is 180
                // px.
                moveTo(pullDown ? Math.max(dy, 0) : Math.min(dy, 0));
                setState(pullDown ? headerView : footerView,
                        Math.abs(offset) >= triggerHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel always springs back, even past the trigger distance.
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL || Math.abs(offset) < triggerHeight) {
                    setState(pullDown ? headerView : footerView, STATE_PULL);
                    moveTo(0);
                } else if (pullDown) {
                    startRefresh();
                } else {
                    loadingMore = true;
                    // Holding the list up by triggerHeight leaves the whole footer in view.
                    moveTo(-triggerHeight);
                    setState(footerView, STATE_WORKING);
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startRefresh() {
        refreshing = true;
        // The header's shift is the offset minus triggerHeight, so it now sits at zero, fully
        // shown.
        moveTo(triggerHeight);
        setState(headerView, STATE_WORKING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * 列表下移 y（负数为上移），头部、底部紧贴在它的上方、下方
     */
    private void moveTo(float y) {
        offset = y;
        content.setTranslationY(y);
        if (headerView != null) {
            headerView.setTranslationY(y - triggerHeight);
        }
        if (footerView != null) {
            footerView.setTranslationY(y + triggerHeight);
        }
    }

    /**
     * Other header or footer views get no state; the state values also index the classic views'
     * text arrays.
     */
    private void setState(View view, int state) {
        if (view instanceof ClassicsHeader) {
            ((ClassicsHeader) view).setState(state);
        } else if (view instanceof ClassicsFooter) {
            ((ClassicsFooter) view).setState(state);
        }
    }
}
