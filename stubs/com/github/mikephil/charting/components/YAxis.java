// Stand-in for MPAndroidChart's YAxis, written from the app's callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    private boolean drawTopYLabelEntry = true, startAtZero = true;
    private ValueFormatter valueFormatter;

    public void setDrawTopYLabelEntry(boolean enabled) { drawTopYLabelEntry = enabled; }
    public boolean isDrawTopYLabelEntryEnabled() { return drawTopYLabelEntry; }
    public void setStartAtZero(boolean enabled) { startAtZero = enabled; }
    public boolean isStartAtZeroEnabled() { return startAtZero; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    /** The label of a value: through the formatter, else the plain number. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
