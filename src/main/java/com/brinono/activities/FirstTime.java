/*
 * Runs a four-slide introduction. onCreate inflates each slide from image, title and text
 * resources, adds one dot per slide and shows the first slide. Horizontal swipes call next and
 * prev, which move actualSlideId and let show slide the new view in while the old one animates
 * out. The static isWorking flag is set when an outgoing animation starts; while it is true, next
 * and prev do nothing. The metrics view is hidden while this activity is started and shown again
 * when it stops.
 */
package com.brinono.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.adapters.FirstTimeSlideListener;
import com.brinono.click.OpenClick;

import java.util.ArrayList;
import java.util.List;

public class FirstTime extends Activity {

	@InjectView(R.id.slides)
	FrameLayout slidesView;
	
	@InjectView(R.id.dotsView)
	LinearLayout dotsView;
	
	@InjectView(R.id.skipNow)
	Button skipNow;
	
	/**
	 * Slides in display order; each index also selects the matching dot in dotsView.
	 */
	List<LinearLayout> slides = new ArrayList<LinearLayout>();
	/**
	 * Index into slides of the slide currently shown.
	 */
	int actualSlideId = 0;
	
	Animation animInRight;
	Animation animInLeft;
	Animation animOutRight;
	Animation animOutLeft;
	
	/**
	 * X coordinate recorded at the last ACTION_DOWN, used to measure swipe distance.
	 */
	private float touchStart = 0;
	
	// Blocks swiping while a slide transition is running
	public static boolean isWorking = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time);
		
		ButterKnife.inject(this);
		
		// Loaded once and shared, so each show call replaces the listener on the same
		// out-animation.
		animInRight = AnimationUtils.loadAnimation(this, R.anim.first_in_right);
		animInLeft = AnimationUtils.loadAnimation(this, R.anim.first_in_left);
		animOutRight = AnimationUtils.loadAnimation(this, R.anim.first_out_right);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.first_out_left);
		
		slides.add(generate(R.drawable.slide_eye, R.string.slide_first_title, R.string.slide_first_text));
		slides.add(generate(R.drawable.slide_second, R.string.slide_second_title, R.string.slide_second_text));
		slides.add(generate(R.drawable.slide_third, R.string.slide_third_title, R.string.slide_third_text));
		slides.add(generate(R.drawable.slide_fourth, R.string.slide_fourth_title, R.string.slide_fourth_text));
		
		// Must run before show, which enables dotsView's child at the shown index.
		initDots();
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
		LinearLayout slide = (LinearLayout) getLayoutInflater().inflate(R.layout.first_time_slide, slidesView, false);
		TextView title = (TextView) slide.findViewById(R.id.slideTitle);
		TextView text = (TextView) slide.findViewById(R.id.slideText);
		ImageView img = (ImageView) slide.findViewById(R.id.slideImage);
		
		title.setText(Html.fromHtml(getString(titleRes)));
		text.setText(Html.fromHtml(getString(textRes)));
		img.setImageResource(imgRes);
		
		return slide;
	}
	
	private void show(int i, boolean next) {
		// The current first child is taken as the outgoing slide before the new one is added. On
		// the first call the container is empty, so vOld is null and only the in-animation runs.
		View vOld = slidesView.getChildAt(0);
		View v = slides.get(i);
		slidesView.addView(slides.get(i));
		if (next) {
			if (vOld != null) {
				isWorking = true;
				vOld.startAnimation(animOutLeft);
				animOutLeft.setAnimationListener(new FirstTimeSlideListener(slidesView, vOld));
			}
			v.startAnimation(animInRight);
			
		}
		else {
			// No null check here: prev only calls this with actualSlideId above 0, after a slide
			// has already been shown.
			vOld.startAnimation(animOutRight);
			isWorking = true;
			animOutRight.setAnimationListener(new FirstTimeSlideListener(slidesView, vOld));
			v.startAnimation(animInLeft);
		}
		// Leaves exactly one dot enabled, the one for slide i.
		disableAllDots();
		dotsView.getChildAt(i).setEnabled(true);
	}
	
	private void initDots() {
		for (int i = 0; i < slides.size(); i++) {
			dotsView.addView(createDot());
		}
	}
	
	private View createDot() {
		View view = getLayoutInflater().inflate(R.layout.first_time_dot, dotsView, false);
		view.setEnabled(false);
		return view;
	}
	
	private void disableAllDots() {
		for (int i = 0; i < dotsView.getChildCount(); i++) {
			dotsView.getChildAt(i).setEnabled(false);
		}
	}
	
	public void close(View view) {
		// With four slides the last index is 3. Closing from there also opens AddMetrics; from any
		// other slide it only finishes.
		if (actualSlideId == slides.size() - 1) {
			new OpenClick(this, AddMetrics.class).onClick(null);
		}
		close();
	}
	
	private void close() {
		finish();
		// Gives no enter animation and fades this activity out.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	public void next() {
		if (isWorking == false) {
			// For example, from index 2 it moves to 3 and slides in. From 3 it animates the last
			// slide out and finishes when that animation ends.
			if (actualSlideId < slides.size() - 1) {
				actualSlideId++;
				show(actualSlideId, true);
			}
			else {
				slides.get(actualSlideId).startAnimation(animOutLeft);
				animOutLeft.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						close();
					}
				});
			}
			// Checked after the increment. Reaching the last slide moves the dots to the
			// dotsMarginLast margin and hides the skip button; prev restores both.
			if (actualSlideId == slides.size() - 1) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dotsView.getLayoutParams();
				lp.bottomMargin = (int) getResources().getDimension(R.dimen.dotsMarginLast);
				dotsView.setLayoutParams(lp);
				
				skipNow.setVisibility(View.GONE);
			}
		}
	}
	
	public void prev() {
		if (isWorking == false) {
			if (actualSlideId > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dotsView.getLayoutParams();
				lp.bottomMargin = (int) getResources().getDimension(R.dimen.dotsMargin);
				dotsView.setLayoutParams(lp);
				actualSlideId--;
				show(actualSlideId, false);
				skipNow.setVisibility(Button.VISIBLE);
			}
		}
	}
	
	/**
	 * Finishes this activity and opens Public.
	 */
	public void second(View view) {
		close();
		new OpenClick(this, Public.class).onClick(null);
	}
	
	/**
	 * Turns the last slide's next button into an add-metrics action, shows the second button, and
	 * sets the slide text's parent to full width.
	 */
	private void initLastButton() {
		LinearLayout last = slides.get(slides.size() - 1);
		Button next = (Button) last.findViewById(R.id.next);
		Button second = (Button) last.findViewById(R.id.second);
		TextView text = (TextView) last.findViewById(R.id.slideText);
		next.setText(getString(R.string.ceoAddMetrics));
		second.setVisibility(Button.VISIBLE);
		next.setVisibility(Button.VISIBLE);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		((RelativeLayout)text.getParent()).setLayoutParams(rp);
	}

	// Horizontal swipe of more than 100px switches slides
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN falls through into the ACTION_UP check. On the down event touchStart equals
		// getX, so neither branch fires. For example, a down at x=300 then an up at 150 gives 300
		// > 250, which calls next; an up at 450 gives 300 < 350, which calls prev.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart = event.getX();
		case MotionEvent.ACTION_UP:
			if (touchStart < event.getX() - 100){
				prev();
			}
			else if (touchStart > event.getX() + 100) {
				next();
			}
		}
		return super.onTouchEvent(event);
	}
	
}
