/*
 * onInterceptTouchEvent records where a touch went down and takes over the gesture once it has
 * moved far enough in an allowed direction while the child is at that edge. onTouchEvent then
 * decides on release whether the drag passed the full threshold. While refreshing is true no new
 * pull is taken, so callers must call onRefreshComplete when loading ends.
 */
package com.callato.caibeitv.extra.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 包住可刷新视图的容器：在顶部下拉（或在底部上拉）超过阈值并松手，且 mode 允许时，回调监听器；
 * 刷新结束后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    private final T refreshableView;
    /**
     * 60dp in pixels. A drag is captured past a quarter of it and triggers on release past all of
     * it; e.g. density 3 gives 180px, captured beyond 45px.
     */
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    /**
     * Set just before a listener is called and cleared only by onRefreshComplete.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** 刷新完成 */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    private boolean canPullDown(float dy) {
        // canScrollVertically(-1) being false means the child is already at its top, so the
        // downward drag cannot be a scroll.
        return dy > 0 && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1);
    }

    private boolean canPullUp(float dy) {
        return dy < 0 && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Returning false lets the child still receive the down event, so taps and ordinary
            // scrolls keep working.
            return false;
        }
        float dy = event.getY() - downY;
        return event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && Math.abs(dy) > threshold / 4 && (canPullDown(dy) || canPullUp(dy));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null
                && Math.abs(dy) > threshold) {
            if (canPullDown(dy)) {
                refreshing = true;
                listener.onPullDownToRefresh(this);
            } else if (canPullUp(dy)) {
                refreshing = true;
                listener.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
