/*
 * Shows an intro made of one slide, with the metrics view hidden while this screen is started and
 * shown again when it stops. onCreate loads four slide animations, builds the slide and passes it
 * to show, which adds it to the slide container and animates it in, and slides the previous child
 * out when one exists. The static isWorking flag is raised whenever an outgoing animation starts.
 * close finishes the screen and calls visible on the public list's controller.
 */
package com.brinono.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.adapters.FirstTimeSlideListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused") public class PublicFirst extends Activity {
    List<LinearLayout> slides = new ArrayList<>();
    /**
     * Static, so the flag is shared with code outside this instance; this class only ever sets it
     * to true.
     */
    public static boolean isWorking = false;
    int actualSlideId = 0;
    Animation animInRight, animInLeft, animOutRight, animOutLeft;

    @InjectView(R.id.slides) FrameLayout slidesView;
    @InjectView(R.id.skipNow) Button skipNow;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);

        ButterKnife.inject(this);

        animInRight = AnimationUtils.loadAnimation(this, R.anim.first_in_right);
        animInLeft = AnimationUtils.loadAnimation(this, R.anim.first_in_left);
        animOutRight = AnimationUtils.loadAnimation(this, R.anim.first_out_right);
        animOutLeft = AnimationUtils.loadAnimation(this, R.anim.first_out_left);
        skipNow.setText(R.string.gotit);

        slides.add(generate(R.drawable.globe, R.string.slide_globe_title, R.string.slide_globe_text));
        show(actualSlideId, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BrinoNo.metricsController.showMetricsView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BrinoNo.metricsController.hideMetricsView();
    }

    private LinearLayout generate(int imgRes, int titleRes, int textRes) {
        // Inflated against slidesView without attaching, so it takes the container's layout params
        // and show adds it later.
        LinearLayout slide = (LinearLayout) getLayoutInflater().inflate(R.layout.first_time_slide, slidesView, false);
        TextView title = (TextView) slide.findViewById(R.id.slideTitle);
        TextView text = (TextView) slide.findViewById(R.id.slideText);
        ImageView img = (ImageView) slide.findViewById(R.id.slideImage);

        // Html.fromHtml lets the string resources carry markup such as bold text.
        title.setText(Html.fromHtml(getString(titleRes)));
        text.setText(Html.fromHtml(getString(textRes)));
        img.setImageResource(imgRes);

        return slide;
    }

    private void show(int slideIndex, boolean next) {
        // The container's first child is the slide shown before this call, or null on the first
        // call.
        View vOld = slidesView.getChildAt(0);
        View vNew = slides.get(slideIndex);

        slidesView.addView(slides.get(slideIndex));
        if(next) {
            if(vOld != null) {
                isWorking = true;
                vOld.startAnimation(animOutLeft);
                animOutLeft.setAnimationListener(new FirstTimeSlideListener(slidesView, vOld));
            }
            vNew.startAnimation(animInRight);
        } else {
            vOld.startAnimation(animOutRight);
            isWorking = true;
            animOutRight.setAnimationListener(new FirstTimeSlideListener(slidesView, vOld));
            vNew.startAnimation(animInLeft);
        }
    }

    public void close(View view) {
        finish();
        // Runs after finish, which only marks the screen as finishing, so this call still takes
        // place.
        BrinoNo.publicController.visible();
    }
}
