package com.brinono.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Shows its image when the animation starts, so a view laid out invisible appears with its
 * entrance animation, and keeps it shown at the end. The image may be null when the animation
 * drives other views; then nothing is changed. Subclasses override only what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    ImageView imageView;

    public SimpleAnimationListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
