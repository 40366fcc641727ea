// Stand-in for MPAndroidChart's ChartAnimator, written from the app's callers: the chart is not animated, so both
// phases stay 1 (everything shown).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }
    public float getPhaseY() { return 1f; }
}
