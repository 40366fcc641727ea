/*
 * Plain LinearLayout subclass with no behaviour of its own; it exists as a distinct type, and
 * MetricsLayout.setViewSize casts every child it sizes to it.
 */
package com.brinono.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MetricsView extends LinearLayout {
    public MetricsView(Context context) {
        super(context);
    }

    public MetricsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MetricsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
