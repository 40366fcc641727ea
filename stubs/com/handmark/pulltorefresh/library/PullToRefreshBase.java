// Stand-in for the pull-to-refresh library fork's PullToRefreshBase, written from the app's callers: a
// vertical layout holding a refresh header and the refreshable view, which takes the layout's XML
// children. Dragging down from the top and letting go (or setRefreshing()) calls onPullDownToRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final boolean ready;
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    private boolean refreshing, pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setText("Refreshing…");
        header.setGravity(Gravity.CENTER);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        ready = true;
    }

    /** Makes the view that scrolls the content; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() { return refreshableView; }

    /** Children inflated from XML go into the refreshable view. */
    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (ready && refreshableView instanceof ViewGroup) ((ViewGroup) refreshableView).addView(child, index, params);
        else super.addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) { this.listener = listener; }

    public boolean isRefreshing() { return refreshing; }

    /** Starts a refresh as a pull down does: shows the header and calls onPullDownToRefresh. */
    public void setRefreshing() {
        if (refreshing) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (listener != null) listener.onPullDownToRefresh(this);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private boolean atTop() { return !refreshableView.canScrollVertically(-1); }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return pulling;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing && atTop();
    }

    /** Follows a drag; on release after a pull of 1/6 of the view (at most 100dp) it refreshes. */
    private boolean track(MotionEvent ev) {
        boolean was = pulling;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: downY = ev.getY(); pulling = false; break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop && atTop()) pulling = true;
                break;
            case MotionEvent.ACTION_UP:
                float needed = Math.min(getHeight() / 6f, 100 * getResources().getDisplayMetrics().density);
                if (pulling && ev.getY() - downY >= Math.max(needed, touchSlop)) setRefreshing();
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL: pulling = false; break;
        }
        return was || pulling;
    }
}
