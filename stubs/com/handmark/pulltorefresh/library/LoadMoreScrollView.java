// Stand-in for the pull-to-refresh library fork's LoadMoreScrollView, written from the app's callers:
// a ScrollView that tells its ScrollViewListener when a scroll reaches the bottom of the content.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class LoadMoreScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public LoadMoreScrollView(Context context) {
        super(context);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener == null || getChildCount() == 0) return;
        View content = getChildAt(getChildCount() - 1);
        if (content.getBottom() + getPaddingBottom() - (getHeight() + y) <= 0) {
            scrollViewListener.onScrollEnded(this, x, y, oldx, oldy);
        }
    }
}
