// Stand-in for MPAndroidChart's LineChart, written from the app's callers: a plain view that keeps
// the data, axes, settings, highlights and marker it is given and draws the lines simply (straight
// segments between points, min and max y labels, first and last x labels).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.FillFormatter;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * This stub is a plain View with no legend, no drawn description, no animation and no touch
 * handling, so nothing zooms, drags or highlights on a tap as in MPAndroidChart's LineChart;
 * values are highlighted only through highlightValue.
 */
public class LineChart extends View {

    private static final int LINE_COLOR = Color.rgb(140, 234, 255);

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final FillFormatter fillFormatter = new FillFormatter() {
        @Override public float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY) {
            return chartMinY;
        }
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private MarkerView markerView;
    private OnChartValueSelectedListener selectedListener;
    private Highlight[] highlighted = new Highlight[0];
    private String description = "Description";
    private boolean drawGridBackground = true, highlightIndicatorEnabled = true, highlightEnabled = true;
    /**
     * These zoom flags are only stored, and with no touch handling here they change nothing.
     */
    private boolean pinchZoom, doubleTapToZoom = true, scaleX = true, scaleY = true;

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public ChartAnimator getAnimator() { return animator; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public FillFormatter getFillFormatter() { return fillFormatter; }

    public void setMarkerView(MarkerView markerView) { this.markerView = markerView; }
    public MarkerView getMarkerView() { return markerView; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectedListener = listener; }

    /**
     * The description is kept for getDescription but never drawn, while the library draws it in a
     * corner of the chart.
     */
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setHighlightIndicatorEnabled(boolean enabled) { highlightIndicatorEnabled = enabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleX = enabled; scaleY = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleX = enabled; }

    /** The highlighted values, never null. */
    public Highlight[] getHighlighted() { return highlighted; }

    /** Highlights the value at xIndex of the data set (a negative xIndex clears) and tells the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry e = xIndex < 0 || data == null ? null : data.getEntryForHighlight(new Highlight(xIndex, dataSetIndex));
        highlighted = e == null ? new Highlight[0] : new Highlight[] {new Highlight(xIndex, dataSetIndex)};
        if (selectedListener != null) {
            if (e == null) selectedListener.onNothingSelected();
            else selectedListener.onValueSelected(e, dataSetIndex, highlighted[0]);
        }
        invalidate();
    }

    private float yMin() {
        float min = data == null || data.getYValCount() == 0 ? 0f : data.getYMin();
        return axisLeft.isStartAtZeroEnabled() ? Math.min(0f, min) : min;
    }

    private float yMax() {
        float max = data == null || data.getYValCount() == 0 ? 1f : data.getYMax();
        return max > yMin() ? max : yMin() + 1f;
    }

    /** The pixel position of an entry: x spread over the x labels, y between min and max. */
    public float[] getMarkerPosition(Entry e, int dataSetIndex) {
        int count = data == null ? 0 : Math.max(data.getXValCount(), 1);
        float x = viewPortHandler.contentLeft() + (count < 2 ? viewPortHandler.contentWidth() / 2f
                : e.getXIndex() * viewPortHandler.contentWidth() / (count - 1));
        float y = viewPortHandler.contentBottom() - (e.getVal() - yMin()) / (yMax() - yMin()) * viewPortHandler.contentHeight();
        return new float[] {x, y};
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = 36 * density, edge = 10 * density;
        viewPortHandler.setContent(w, h,
                axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? side : edge, edge,
                axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? side : edge,
                xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? 2 * edge + xAxis.getTextSize() * density : edge);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = viewPortHandler.contentLeft(), top = viewPortHandler.contentTop();
        float right = viewPortHandler.contentRight(), bottom = viewPortHandler.contentBottom();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(viewPortHandler.getContentRect(), paint);
        }
        if (data == null || data.getYValCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawYLabels(canvas, axisLeft, left - 4 * density, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, right + 4 * density, Paint.Align.LEFT);
        List<String> xVals = data.getXVals();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && !xVals.isEmpty()) {
            text(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.LEFT);
            float y = bottom + 6 * density + xAxis.getTextSize() * density;
            canvas.drawText(xVals.get(0), left, y, paint);
            if (xVals.size() > 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(xVals.get(xVals.size() - 1), right, y, paint);
            }
        }
        // Every data set is drawn in this one fixed colour, whatever colours the set was given,
        // unlike the library, which uses each set's own colours.
        paint.setColor(LINE_COLOR);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            paint.setStrokeWidth(set.getLineWidth() * density);
            float[] last = null;
            for (Entry e : set.getYVals()) {
                float[] p = getMarkerPosition(e, s);
                if (last != null) canvas.drawLine(last[0], last[1], p[0], p[1], paint);
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(p[0], p[1], set.getCircleSize() * density, paint);
                last = p;
            }
        }
        if (highlightIndicatorEnabled) {
            paint.setColor(Color.rgb(255, 187, 115));
            paint.setStrokeWidth(density);
            for (Highlight h : highlighted) {
                Entry e = data.getEntryForHighlight(h);
                if (e != null) {
                    float x = getMarkerPosition(e, h.getDataSetIndex())[0];
                    canvas.drawLine(x, top, x, bottom, paint);
                }
            }
        }
        drawMarkers(canvas);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        text(axis.getTextColor(), axis.getTextSize(), align);
        // Only the lowest and highest values are labelled, instead of the library's evenly spaced
        // labels.
        canvas.drawText(axis.getFormattedLabel(yMin()), x, viewPortHandler.contentBottom(), paint);
        if (axis.isDrawTopYLabelEntryEnabled()) {
            canvas.drawText(axis.getFormattedLabel(yMax()), x, viewPortHandler.contentTop() + axis.getTextSize() * density, paint);
        }
    }

    private void text(int color, float size, Paint.Align align) {
        paint.setColor(color);
        paint.setTextSize(size * density);
        paint.setTextAlign(align);
    }

    /** Draws the marker view over each highlighted value in view. */
    protected void drawMarkers(Canvas canvas) {
        if (markerView == null || data == null) return;
        for (Highlight h : highlighted) {
            Entry e = data.getEntryForHighlight(h);
            if (e == null) continue;
            float[] pos = getMarkerPosition(e, h.getDataSetIndex());
            if (!viewPortHandler.isInBounds(pos[0], pos[1])) continue;
            markerView.refreshContent(e, h.getDataSetIndex());
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            markerView.measure(unspecified, unspecified);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.draw(canvas, pos[0], pos[1]);
        }
    }
}
