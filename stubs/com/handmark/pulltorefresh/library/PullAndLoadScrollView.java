// Stand-in for the pull-to-refresh library fork's PullAndLoadScrollView, written from the app's
// callers: PullToRefreshBase around a LoadMoreScrollView, which reports reaching its bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullAndLoadScrollView extends PullToRefreshBase<LoadMoreScrollView> {

    public PullAndLoadScrollView(Context context) {
        super(context);
    }

    public PullAndLoadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected LoadMoreScrollView createRefreshableView(Context context, AttributeSet attrs) {
        LoadMoreScrollView scrollView = new LoadMoreScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }
}
