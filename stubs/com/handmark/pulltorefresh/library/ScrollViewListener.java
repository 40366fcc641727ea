// Stand-in for the pull-to-refresh library fork's ScrollViewListener, written from the app's callers:
// told by LoadMoreScrollView when a scroll reaches the bottom.
package com.handmark.pulltorefresh.library;

public interface ScrollViewListener {
    void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy);
}
