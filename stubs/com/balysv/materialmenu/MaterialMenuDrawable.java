// Stand-in for the material-menu library's MaterialMenuDrawable, written from the app's callers: a
// plain drawable drawing three lines that turn into a back arrow as the transformation value goes 0 to 1.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);
        final int dp;
        Stroke(int dp) { this.dp = dp; }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    private float transformation;
    private boolean neverDrawTouch;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(40 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.dp * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 0 shows the three lines, 1 the arrow; values between blend them. */
    public void setTransformationValue(float value) {
        transformation = Math.max(0f, Math.min(1f, value));
        invalidateSelf();
    }

    public float getTransformationValue() { return transformation; }

    /** Kept for the callers; this drawable draws no touch feedback. */
    public void setNeverDrawTouch(boolean neverDrawTouch) { this.neverDrawTouch = neverDrawTouch; }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = 10 * density, cx = b.exactCenterX(), cy = b.exactCenterY(), gap = 6 * density, t = transformation;
        float l = cx - half, r = cx + half, head = half * 0.8f;
        canvas.drawLine(l, cy, r, cy, paint);
        // Top and bottom lines: full width at t=0, the arrow's two strokes from the left tip at t=1.
        canvas.drawLine(l, lerp(cy - gap, cy, t), lerp(r, l + head, t), cy - gap - t * (head - gap), paint);
        canvas.drawLine(l, lerp(cy + gap, cy, t), lerp(r, l + head, t), cy + gap + t * (head - gap), paint);
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    @Override public int getIntrinsicWidth() { return size; }
    @Override public int getIntrinsicHeight() { return size; }
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); invalidateSelf(); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
