/*
 * LineChart subclass that keeps the canvas from its most recent onDraw so callers can fetch it
 * through getCanvas; the marker overrides only delegate to the parent chart.
 */
package com.brinono.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

public class CeoChart extends LineChart {

    Canvas mCanvas;

    public CeoChart(Context context) {
        super(context);
    }

    public CeoChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CeoChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        super.drawMarkers(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stored after the parent has drawn, so the reference points at the canvas of the latest
        // frame; getCanvas returns null before the first draw.
        mCanvas = canvas;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    @Override
    public float[] getMarkerPosition(Entry e, int dataSetIndex) {
        return super.getMarkerPosition(e, dataSetIndex);
    }
}
