// Stand-in for MPAndroidChart's Legend, written from the app's callers: only switched on or off; not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
