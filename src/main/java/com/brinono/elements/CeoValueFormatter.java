/*
 * Formats chart values with thousands grouping and at most one decimal, e.g. 1234.56 becomes
 * 1,234.6 and 5.0 becomes 5.
 */
package com.brinono.elements;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class CeoValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public CeoValueFormatter() {
        mFormat = new DecimalFormat("#,###,###.#");
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);

    }
}
