/*
 * Removes an old view from its frame once a slide animation ends and clears FirstTime.isWorking.
 */
package com.brinono.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.brinono.activities.FirstTime;

public class FirstTimeSlideListener implements Animation.AnimationListener {

    FrameLayout parent;
    View vOld;

    public FirstTimeSlideListener(FrameLayout parent, View vOld) {
        this.parent = parent;
        this.vOld = vOld;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // post queues the removal on the UI thread, so it runs after this animation callback
        // returns rather than changing the view tree inside it.
        parent.post(new Runnable() {
            public void run() {
                parent.removeView(vOld);
                FirstTime.isWorking = false;
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
