// Stand-in for MPAndroidChart's LineData, written from the app's callers: the x labels and the line data sets.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private int valueTextColor = Color.BLACK;

    /**
     * Takes both lists as given with no check, unlike MPAndroidChart, which throws
     * IllegalArgumentException when a data set holds more entries than there are x values.
     */
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
    }

    public List<String> getXVals() { return xVals; }
    public int getXValCount() { return xVals.size(); }
    public List<LineDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }

    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** The entry a highlight points at, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        LineDataSet set = getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }

    public int getYValCount() {
        int n = 0;
        for (LineDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) max = Math.max(max, set.getYMax());
        return max;
    }

    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
}
