/*
 * FlowLayout that adds metric tiles either at once, sized to half or full screen width, or one
 * after another with a fade-in animation. Animated adds go through a queue: while one tile's
 * animation runs, new tiles wait in queue, and each animation's end listener starts the next
 * queued tile, so tiles appear in arrival order. The duringAnimation flag is shared between
 * addView and those listeners and is cleared only when the queue is empty. The constructors load
 * both animations before any add.
 */
package com.brinono.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayDeque;
import java.util.Queue;

public class MetricsLayout extends FlowLayout {
    private Animation inAnimation;
    private Animation outAnimation;
    private boolean isPublicType = false;
    private Context context;

    /**
     * Tiles waiting for the running animation to finish; drained in FIFO order by onAnimationEnd.
     */
    Queue<View> queue = new ArrayDeque<>();
    boolean duringAnimation = false;
    public MetricsLayout(Context context) {
        super(context);
        setAnimations(context);
    }

    public MetricsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimations(context);
    }

    public MetricsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimations(context);
    }

    public void setAnimations(Context context) {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.metrics_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.metrics_out);
        this.context = context;
    }

    public void addView(View child, boolean animation) {
        if(animation == false) {
            setViewSize(child);
            super.addView(child);
        }   else {
            // When inAnimation was not loaded the child is not added at all on this path; animated
            // children also skip setViewSize.
            if (inAnimation != null) {
                if(duringAnimation) {
                    queue.add(child);
                } else {
                    startAnimation(child);
                }
            }
        }
    }

    private void startAnimation(View view) {
        // Index -1 appends the view as the last child, so queued tiles keep their arrival order.
        addView(view, -1);
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.metrics_in);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                duringAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hands the next queued tile straight to startAnimation, leaving duringAnimation
                // true so adds arriving meanwhile keep queuing.
                if(queue.size() > 0) {
                    View view = MetricsLayout.this.queue.poll();
                    startAnimation(view);
                } else {
                    duringAnimation = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void removeView(final View view) {
        super.removeView(view);
    }

    public void setViewSize(View view) {
        setViewSize(view,-1);
    }

    /**
     * Requires a MetricsView child whose layout params are already FlowLayout params, otherwise
     * the casts fail; it sets all four margins to the grid dimension, then the width and height.
     */
    public void setViewSize(View view, int size) {
        MetricsView metricsView = (MetricsView) view;
        LayoutParams layoutParams = (LayoutParams)metricsView.getLayoutParams();

        int dp = (int)getResources().getDimension(R.dimen.brinono_grid_color_column_margin);
        layoutParams.leftMargin = dp;
        layoutParams.rightMargin = dp;
        layoutParams.bottomMargin = dp;
        layoutParams.topMargin = dp;

        int sizeHeight = BrinoNo.screenWidth / 2 - layoutParams.leftMargin * 2;
        int sizeWidth = sizeHeight;

        // With screenWidth 1080 and a 16 px margin, sizeHeight is 540 - 32 = 508; size 2, or size
        // -1 with a current width above 508, makes the tile 1080 wide, otherwise it stays 508
        // square.
        if( (size == -1 && layoutParams.width > sizeHeight) || size == 2) {
            sizeWidth = BrinoNo.screenWidth / 1;
        }

        layoutParams.width = sizeWidth;
        layoutParams.height = sizeHeight;

        metricsView.setLayoutParams(layoutParams);
    }

    public void setPublicType(boolean isPublicType) {
        this.isPublicType = isPublicType;
    }
}
