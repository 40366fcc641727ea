// Stand-in for MPAndroidChart's ViewPortHandler, written from the app's callers: the chart's content area in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    /** Sets the content area to a chart of this size less the given offsets. */
    public void setContent(float width, float height, float left, float top, float right, float bottom) {
        contentRect.set(left, top, Math.max(left, width - right), Math.max(top, height - bottom));
    }

    public RectF getContentRect() { return contentRect; }
    public float contentLeft() { return contentRect.left; }
    public float contentTop() { return contentRect.top; }
    public float contentRight() { return contentRect.right; }
    public float contentBottom() { return contentRect.bottom; }
    public float contentWidth() { return contentRect.width(); }
    public float contentHeight() { return contentRect.height(); }

    /** Whether a point lies in the content area (a pixel of slack on each side). */
    public boolean isInBounds(float x, float y) {
        return x >= contentRect.left - 1 && x <= contentRect.right + 1 && y >= contentRect.top - 1 && y <= contentRect.bottom + 1;
    }
}
