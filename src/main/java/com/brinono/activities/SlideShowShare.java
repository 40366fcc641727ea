/*
 * Builds a single slide at runtime from the first-time layouts, filling it with the sharing title,
 * text and image, and relabels the skip button. Any tap routed to close finishes the screen.
 */
package com.brinono.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.R;

/**
 * One-slide intro to sharing, shown on a user's first visit to ShareMetrics.
 */
public class SlideShowShare extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);

        FrameLayout slidesView = (FrameLayout) findViewById(R.id.slides);
        // Inflating against slidesView gives the slide its layout parameters, and attachToRoot
        // false leaves adding it to the addView call below.
        LinearLayout slide = (LinearLayout) getLayoutInflater().inflate(R.layout.first_time_slide, slidesView, false);
        ((TextView) slide.findViewById(R.id.slideTitle)).setText(Html.fromHtml(getString(R.string.slide_share_title)));
        ((TextView) slide.findViewById(R.id.slideText)).setText(Html.fromHtml(getString(R.string.slide_share_text)));
        ((ImageView) slide.findViewById(R.id.slideImage)).setImageResource(R.drawable.slide_second);
        slidesView.addView(slide);
        ((Button) findViewById(R.id.skipNow)).setText(R.string.gotit);
    }

    /**
     * Has the public void (View) shape that a layout's android:onClick attribute requires.
     */
    public void close(View view) {
        finish();
    }
}
