/*
 * Pops the fragment back stack when the watched animation ends, so the fragment leaves only after
 * it has finished animating.
 */
package com.brinono.adapters;

import android.app.FragmentManager;
import android.view.animation.Animation;

public class NotificationCloseListener implements Animation.AnimationListener {

    FragmentManager fm;

    public NotificationCloseListener(FragmentManager fm) {
        this.fm = fm;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fm.popBackStack();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
