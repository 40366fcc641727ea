// Stand-in for MPAndroidChart's LineDataSet, written from the app's callers: the entries of one line, its label and
// the drawing settings the app sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private float lineWidth = 1f, circleSize = 4f, cubicIntensity = 0.2f, valueTextSize = 17f;
    private boolean drawCubic, drawCircles = true, drawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getYVals() { return yVals; }
    public int getEntryCount() { return yVals.size(); }
    public String getLabel() { return label; }

    /** The entry at this x index, or null. */
    public Entry getEntryForXIndex(int xIndex) {
        for (Entry e : yVals) if (e.getXIndex() == xIndex) return e;
        return null;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : yVals) min = Math.min(min, e.getVal());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : yVals) max = Math.max(max, e.getVal());
        return max;
    }

    /**
     * Stored as given; MPAndroidChart clamps the width and converts it from dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given; MPAndroidChart converts the size from dp to pixels.
     */
    public void setCircleSize(float size) { circleSize = size; }
    public float getCircleSize() { return circleSize; }
    /**
     * Stored as given; MPAndroidChart clamps the intensity to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public float getCubicIntensity() { return cubicIntensity; }
    public void setDrawCubic(boolean enabled) { drawCubic = enabled; }
    public boolean isDrawCubicEnabled() { return drawCubic; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
}
