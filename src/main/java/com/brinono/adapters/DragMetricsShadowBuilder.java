/*
 * Builds a drag shadow for a metrics tile: it hides the source view when constructed and halves
 * the shadow size while MetricsDragListener.scaleCounter is above 5.
 */
package com.brinono.adapters;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

public class DragMetricsShadowBuilder extends View.DragShadowBuilder {

    public DragMetricsShadowBuilder(View view) {
        super(view);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) {
        if(MetricsDragListener.scaleCounter > 5) {
            shadowSize.set(getView().getWidth()/2, getView().getHeight()/2);
        } else {
            shadowSize.set(getView().getWidth(), getView().getHeight());
        }

        // The touch point sits at the shadow's centre; for a 400x200 view with scaleCounter 6 the
        // shadow is 200x100 and is held at (100, 50).
        shadowTouchPoint.set(shadowSize.x /2, shadowSize.y /2);
        Log.i("provideMetrics", "JEST");
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
        Log.i("provideMetrics", "DRAW");
    }

}
