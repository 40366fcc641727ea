package com.brinono.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rounded rectangle. setRound takes the corner radius as a percentage
 * of half the shorter side: 0 keeps the square corners, 100 makes a circle (the avatars).
 */
public class RoundedImageView extends ImageView {

    private int round = 0;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRound(int round) {
        // Values outside 0..100 are held to the nearest end.
        this.round = Math.max(0, Math.min(100, round));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (round == 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }

        float radius = Math.min(getWidth(), getHeight()) / 2f * round / 100f;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
