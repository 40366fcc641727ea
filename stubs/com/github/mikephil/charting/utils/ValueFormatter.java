// Stand-in for MPAndroidChart's ValueFormatter, written from the app's callers: turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
