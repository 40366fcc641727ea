/*
 * Runs a six-page onboarding pager that sits behind a splash screen until the static showSlideshow
 * is called. Page scrolling blends the pager background between per-page colours and updates a row
 * of dots. Selecting a page starts that page's intro animation once, through chains of static
 * Runnables. Those Runnables reach into views that PlaceholderFragment stores in static fields as
 * each page is inflated. Pages five and six load metric templates and top public metrics as
 * tappable tiles. When the required number of public metrics is chosen, checkSelected sends the
 * selections and the entered name, then finishes the activity.
 */
package com.brinono.activities;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.adapters.SimpleAnimationListener;
import com.brinono.controllers.MetricsTemplatesController;
import com.brinono.controllers.PublicController;
import com.brinono.elements.MetricsLayout;
import com.brinono.elements.MetricsView;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.PublicModel;
import com.brinono.models.User;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideShow extends ActionBarActivity {

	/**
	 * Supplies the six page fragments; onCreate creates it before it is attached to the pager.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Static so that showSlideshow can use it both as a sign that onCreate has run and as the
	 * Context for loading animations.
	 */
	static Activity activity; 
	static RelativeLayout splashScreen; 
	static ViewPager mViewPager;
	static ImageView splashLogo;
	
	Button mNext;
        
	/**
	 * Refilled by the public page's response handler; it stays static, so it is shared by every
	 * SlideShow instance.
	 */
	static List<PublicModel> publicMetrics = new ArrayList<PublicModel>();
	static List<MetricsTemplate> metricsTemplates = new ArrayList<MetricsTemplate>();
	
	/**
	 * Ids from publicController.getIdByView. Taps on page index 4 toggle templatesSelected, and
	 * taps on any other page change publicSelected.
	 */
	static List<Integer> publicSelected = new ArrayList<Integer>();
	static List<Integer> templatesSelected = new ArrayList<Integer>();
	
	/**
	 * Positions whose intro has already been started, so runAnimation plays each page's intro only
	 * once.
	 */
	static List<Integer> doneSlideshow = new ArrayList<Integer>();
	
	/**
	 * Index of the last selected page, which onPageSelected needs in order to dim that dot before
	 * lighting the new one.
	 */
	int currentItem = 0;
	TextView skip;
	
	/**
	 * The name typed on the name page, copied during scrolling so that checkSelected can send it
	 * after the name page is gone.
	 */
	static String pName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_show);
		activity = this;
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		BrinoNo.publicController = new PublicController(this, null);
		BrinoNo.metricsTemplateController = new MetricsTemplatesController(this, null, null);

		// Must run before phoneAnim, which reads BrinoNo.screenWidth.
		BrinoNo.initScreenSize(this);
		
		skip = (TextView)  findViewById(R.id.skip);
		
		splashScreen = (RelativeLayout) findViewById(R.id.splashScreen); 
		splashLogo = (ImageView) findViewById(R.id.splashLogo);
		
		skip.setOnClickListener(skipClick);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		// With only six pages, a limit of 6 keeps every page's fragment alive, so the static view
		// fields and the name field stay valid whichever page is shown.
		mViewPager.setOffscreenPageLimit(6);
		
		// Child i is expected to be a FrameLayout dot for page i; onPageSelected casts and indexes
		// it by position.
		mDots = (LinearLayout) findViewById(R.id.dots);
        	mViewPager.setAdapter(mSectionsPagerAdapter);
        	
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
        			// While the pager rests on or scrolls past page index 4, the keyboard is
        			// hidden and the current name text is captured. This runs on every scroll
        			// frame, so pName ends up holding the latest text before the public page.
        			if(position == 4){
					BrinoNo.hideSoftKeyboard(SlideShow.this);
					
					pName = PlaceholderFragment.profileName.getText().toString();
        			} 
				
        			// mFirstColor is set to the colour of the page at position and mSecondColor to
        			// the colour of the next page. The last page (5) uses its own colour twice
        			// because it has no next page.
        			switch (position) {
                		case 0:
                			mFirstColor = getResources().getColor(R.color.slideshowWelcome);
                	        	mSecondColor = getResources().getColor(R.color.slideshowBusiness);
                			break;
                		case 1:
                			mFirstColor = getResources().getColor(R.color.slideshowBusiness);
                			mSecondColor = getResources().getColor(R.color.slideshowPocket);
	                		break;
                		case 2:
                			mFirstColor = getResources().getColor(R.color.slideshowPocket);
                			mSecondColor = getResources().getColor(R.color.slideshowName);
	                		break;
                		case 3:
                			mFirstColor = getResources().getColor(R.color.slideshowName);
                			mSecondColor = getResources().getColor(R.color.slideshowTemplate);
	                		break;
                		case 4:
                			mFirstColor = getResources().getColor(R.color.slideshowTemplate);
                			mSecondColor = getResources().getColor(R.color.slideshowMetrics);
	                		break;
                		case 5:
                			mFirstColor = getResources().getColor(R.color.slideshowMetrics);
                			mSecondColor = getResources().getColor(R.color.slideshowMetrics);
	                		break;
                			
					default:
                			break;
                		}

				// Blends the two colours channel by channel by the scroll fraction. For example,
				// an offset of 0.5 at position 1 gives the colour halfway between
				// slideshowBusiness and slideshowPocket.
				int newColor = (int) new ArgbEvaluator().evaluate(
				positionOffset, mFirstColor, mSecondColor);
				mViewPager.setBackgroundColor(newColor);
			}

			@Override
			public void onPageSelected(int position) {
				// The last dot is dimmed before the current one is lit. If position equals
				// currentItem, both refer to the same dot and it ends up at full alpha.
				FrameLayout lastDot = ((FrameLayout) mDots.getChildAt(currentItem));
				FrameLayout currentDot = ((FrameLayout) mDots.getChildAt(position));
        			lastDot.setAlpha(0.5f);
        			currentDot.setAlpha(1);
        			currentItem = position;
				Log.i("currentItem", "" + position);
				
				runAnimation(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Covers the case where showSlideshow was called before this activity existed, so the
		// splash still fades out.
		if(boardLoaded){
			showSlideshow();
		}
	}
	
	/**
	 * Slides the laptop in from the left. The start X offset is -(width + screen x), which puts
	 * its right edge at the screen's left edge; for example, width 200 at x 100 starts 300 px to
	 * the left. When this finishes, the phone animation is posted 200 ms later.
	 */
	static Runnable laptopAnim = new Runnable() {
		@Override
		public void run() {
			int originalPos[] = new int[2]; 
			PlaceholderFragment.laptop.getLocationOnScreen(originalPos);
			TranslateAnimation animation = new TranslateAnimation(
					-(PlaceholderFragment.laptop.getWidth() + originalPos[0]), 0, 
					0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.laptop) {
				
				@Override
				public void onAnimationEnd(Animation animation) {
					PlaceholderFragment.phone.postDelayed(phoneAnim, 200);
				}
			});
			PlaceholderFragment.laptop.startAnimation(animation);
		}
	};
	
	/**
	 * Slides the phone in from the right. The start offset is width + (screenWidth - x); for
	 * example, screen 1080, x 800 and width 200 give 480 px, so it starts at 1280. This reads
	 * BrinoNo.screenWidth, which initScreenSize sets up.
	 */
	static Runnable phoneAnim = new Runnable() {
		@Override
		public void run() {
			int originalPos[] = new int[2]; 
			PlaceholderFragment.phone.getLocationOnScreen(originalPos);
			TranslateAnimation animation = new TranslateAnimation(
					PlaceholderFragment.phone.getWidth() + (BrinoNo.screenWidth - originalPos[0]), 0, 
					0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.phone));
			PlaceholderFragment.phone.startAnimation(animation);
		}
	};
	
	/**
	 * The first step of the business page's chain: earth, then building and person together, then
	 * the business prompts. Only the end of the person animation continues the chain.
	 */
	static Runnable earthAnim = new Runnable() {
		@Override
		public void run() {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_earth);
			animation.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.slideEarth) {

				@Override
				public void onAnimationEnd(Animation animation) {
					personAndBuildingAnim.run();
				}
				
			});
			PlaceholderFragment.slideEarth.startAnimation(animation);
		}
	};
	
	static Runnable personAndBuildingAnim = new Runnable() {
		@Override
		public void run() {
			Animation animationLeft = AnimationUtils.loadAnimation(activity, R.anim.first_in_left);
			animationLeft.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.slideBuilding));
			
			PlaceholderFragment.slideBuilding.startAnimation(animationLeft);
			
			Animation animationRight = AnimationUtils.loadAnimation(activity, R.anim.first_in_right);
			animationRight.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.slidePerson) {

				@Override
				public void onAnimationEnd(Animation animation) {
					businessAnim.run();
				}
				
			});
			PlaceholderFragment.slidePerson.startAnimation(animationRight);
		}
	};
	
	/**
	 * A single Animation instance is shared by all four views. Its start callback sets every one
	 * of them to full alpha as the animation begins.
	 */
	static Runnable businessAnim = new Runnable() {
		@Override
		public void run() {
			Animation animationFade = AnimationUtils.loadAnimation(activity, R.anim.slide_earth);
			animationFade.setAnimationListener(new SimpleAnimationListener(null) {

				@Override
				public void onAnimationStart(Animation animation) {
					PlaceholderFragment.slideLeftDash.setAlpha(1);
					PlaceholderFragment.slideRightDash.setAlpha(1);
					
					PlaceholderFragment.promptClients.setAlpha(1);
					PlaceholderFragment.promptSales.setAlpha(1);
				}
				
			});
			
			
			PlaceholderFragment.slideLeftDash.startAnimation(animationFade);
			PlaceholderFragment.slideRightDash.startAnimation(animationFade);
			
			PlaceholderFragment.promptClients.startAnimation(animationFade);
			PlaceholderFragment.promptSales.startAnimation(animationFade);
			
		}
	};
	
	/**
	 * Slides the pocket phone up into place. It starts height + y pixels below its spot; for
	 * example, y 600 and height 300 start 900 px lower.
	 */
	static Runnable pocketAnim = new Runnable() {
		@Override
		public void run() {
			int originalPos[] = new int[2]; 
			PlaceholderFragment.slidePocketPhone.getLocationOnScreen(originalPos);
			TranslateAnimation animation = new TranslateAnimation(
					0, 0, 
					PlaceholderFragment.slidePocketPhone.getHeight() + originalPos[1], 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SimpleAnimationListener(PlaceholderFragment.slidePocketPhone));
			PlaceholderFragment.slidePocketPhone.startAnimation(animation);
		}
	};
	
	/** Set once the board has loaded, so that a SlideShow created after that fades its splash in onCreate. */
	static boolean boardLoaded = false;

	/**
	 * Static entry point, called when the board has loaded. Until onCreate has set activity, it
	 * only records that. After the splash fades out, it hides the splash and starts the first
	 * page's intro.
	 */
	public static void showSlideshow(){
		boardLoaded = true;
		if(activity != null){
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_fade_out);
			animation.setAnimationListener(new SimpleAnimationListener(null) {
				
				@Override
				public void onAnimationEnd(Animation anim) {
					// The splash is hidden only after the fade ends, so it stops covering the
					// pager. runAnimation(0) then marks page 0 as done, so a later
					// onPageSelected(0) does not replay it.
					splashScreen.setVisibility(View.GONE);
					runAnimation(0);
				}
			});
			splashScreen.startAnimation(animation);
		}
	}
	
	/**
	 * The position is recorded before anything is posted, so repeated selections of the same page
	 * do nothing. Only pages 0 to 2 have intros; later positions are recorded but animate nothing.
	 * Posting on a page's view runs the Runnable on the UI thread after the delay.
	 */
	private static void runAnimation(int position){
		if(!doneSlideshow.contains(position)){
			doneSlideshow.add(position);
			switch (position) {
				case 0:
					PlaceholderFragment.laptop.postDelayed(laptopAnim, 400);
					break;
				case 1:
					PlaceholderFragment.slideEarth.postDelayed(earthAnim, 200);
					break;
				case 2:
					PlaceholderFragment.slidePocketPhone.postDelayed(pocketAnim, 200);
					break;
				default:
					break;
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_slide_show_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handles a tap on a metric tile, where view is the tile itself. id is an Integer, so
	 * remove(id) calls List.remove(Object) and removes that value; an int would remove by index
	 * instead.
	 */
	public void onMetricsOption(View view){
		Integer id = BrinoNo.publicController.getIdByView(view);
		
		FontAwesomeText selectedIcon = (FontAwesomeText) view.findViewById(R.id.selectedIcon);
    
		// On the templates page, selection is a plain toggle of the icon and the list, with no
		// limit.
		if(mViewPager.getCurrentItem() == 4){
			if(templatesSelected.contains(id)){
				selectedIcon.setVisibility(View.GONE);
				templatesSelected.remove(id);
			} else {
				selectedIcon.setVisibility(View.VISIBLE);
  			templatesSelected.add(id);
			}
		} else {
			if(publicSelected.contains(id)){
    				view.setAlpha((float) 0.5);
    				selectedIcon.setVisibility(View.GONE);
    				publicSelected.remove(id);
    				// Deselecting the last public choice returns every tile to the neutral look:
    				// full alpha with no icon.
    				if(publicSelected.size() == 0){
    					MetricsLayout parent = ((MetricsLayout) findViewById(R.id.slidePublic));
    					for(int i = 0; i < parent.getChildCount(); i++){
    						parent.getChildAt(i).setAlpha(1);
    						parent.getChildAt(i).findViewById(R.id.selectedIcon).setVisibility(View.GONE);
    					}
    				}
    				checkSelected();
    			} else if(publicSelected.size() < Integer.parseInt(getString(R.string.publicToHave))) {
    				if(publicSelected.size() == 0){
    					MetricsLayout parent = ((MetricsLayout) findViewById(R.id.slidePublic));
    					for(int i = 0; i < parent.getChildCount(); i++){
    						parent.getChildAt(i).setAlpha((float) 0.5);
    						parent.getChildAt(i).findViewById(R.id.selectedIcon).setVisibility(View.GONE);
    					}
    				}
    				view.setAlpha(1);
    				selectedIcon.setVisibility(View.VISIBLE);
    				publicSelected.add(id);
    				checkSelected();
    			}
		}
	}
	
	/**
	 * Moves one page forward. On the last page the requested index 6 is clamped by ViewPager to
	 * the last page, so the page does not change.
	 */
	View.OnClickListener skipClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		}
	};
	
	float lastTranslate = 0.0f;
    
    /**
     * These hold the colour pair chosen for the current position between scroll callbacks.
     */
    int mFirstColor;

	int mSecondColor;

	LinearLayout mDots;
    
	/**
	 * Acts only when publicSelected reaches exactly the limit. Each request gets a plain Handler
	 * without a handleMessage override, so responses are not acted on here, and finish() runs
	 * right after the three calls are issued.
	 */
	public void checkSelected(){
		if(publicSelected.size() == Integer.parseInt(getString(R.string.publicToHave))) {
			RequestParams publicMetricsParams = new RequestParams();
    			// The ids are serialized as a JSON array, for example [3,7,9].
    			publicMetricsParams.add("metrics", new JSONArray(publicSelected).toString());
    			API.publicSave(new Handler(), publicMetricsParams);
    			
    			RequestParams metricsTemplatesParams = new RequestParams();
    			metricsTemplatesParams.add("metrics", new JSONArray(templatesSelected).toString());
    			API.metricsTemplateSave(new Handler(), metricsTemplatesParams);
    			
    			RequestParams profileParams = new RequestParams();
    			profileParams.put("name", pName);
    			
    			API.updateProfile(new Handler(), profileParams);
    			
    			finish();
		}
    	}
    
	@Override
	public void onBackPressed() {
		// Back navigation is disabled during the slideshow.
	}
	
	/**
	 * Maps pager positions 0 to 5 to section numbers 1 to 6.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			return 6;
		}
	}

	/**
	 * A single fragment class serves every page, and the section-number argument chooses the
	 * layout. Each prepare method stores its views in static fields for the outer static
	 * Runnables. When a page is recreated, these fields are overwritten with the newest views.
	 */
	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";
		static ImageView laptop;
		static ImageView phone;
		static ImageView promptClients;
		static ImageView promptSales;
		
		static ImageView slideBuilding;
		static ImageView slidePerson;
		
		static ImageView slideEarth;
		
		static ImageView slideLeftDash;
		static ImageView slideRightDash;
		
		static ImageView slidePocketPhone;
		
		static EditText profileName;
		
		/**
		 * The number is put in the arguments because the framework restores arguments when it
		 * recreates a fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The framework needs a public no-argument constructor to recreate the fragment.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The value is 1 to 6 from the adapter; any other value falls back to the welcome
			// layout.
			int sectionNr = getArguments().getInt(ARG_SECTION_NUMBER);
			View view;
			switch (sectionNr) {
				case 1:
					view = prepareWelcome(inflater, container);
					break;
				case 2:
					view = prepareBusiness(inflater, container);
					break;
				case 3:
					view = preparePocket(inflater, container);
					break;
				case 4:
					view = prepareName(inflater, container);
					break;
				case 5:
					view = prepareTemplates(inflater, container);
					break;
				case 6:
					view = preparePublic(inflater, container);
					break;
				default:
					view = prepareWelcome(inflater, container);
					break;
			}
			return view;
		}
		
		private View prepareWelcome(LayoutInflater inflater, ViewGroup container){
			View rootView = inflater.inflate(R.layout.fragment_slide_show_welcome, container, false);
			
			// Read by laptopAnim and phoneAnim, which run after this page is built.
			laptop = (ImageView) rootView.findViewById(R.id.slideLaptop);
			phone = (ImageView) rootView.findViewById(R.id.slidePhone);
			return rootView;
		}
		
		private View prepareBusiness(LayoutInflater inflater, ViewGroup container){
			View rootView = inflater.inflate(R.layout.fragment_slide_show_business, container, false);
			// The business page's views used by earthAnim, personAndBuildingAnim and businessAnim.
			slideEarth = (ImageView) rootView.findViewById(R.id.slideEarth);
			
			promptClients = (ImageView) rootView.findViewById(R.id.promptClients);
			promptSales = (ImageView) rootView.findViewById(R.id.promptSales);
			
			slideBuilding = (ImageView) rootView.findViewById(R.id.slideBuilding);
			slidePerson = (ImageView) rootView.findViewById(R.id.slidePerson);
			
			slideLeftDash = (ImageView) rootView.findViewById(R.id.slideLeftDash);
			slideRightDash = (ImageView) rootView.findViewById(R.id.slideRightDash);
			
			return rootView;
		}
		
		private View preparePocket(LayoutInflater inflater, ViewGroup container){
			View rootView = inflater.inflate(R.layout.fragment_slide_show_pocket, container, false);
			
			slidePocketPhone = (ImageView) rootView.findViewById(R.id.slidePocketPhone);
			
			return rootView;
		}
		
		private View prepareName(LayoutInflater inflater, ViewGroup container){
			final View rootView = inflater.inflate(R.layout.fragment_slide_show_name, container, false);
			// Static so that the outer page listener can read the typed name.
			profileName = (EditText) rootView.findViewById(R.id.profileName);
        
			profileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard Done action hides the keyboard and moves to page index 4 after
					// 200 ms. Arriving there runs the pName capture in onPageScrolled.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
							
							BrinoNo.hideSoftKeyboard(getActivity());
							
							mViewPager.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									mViewPager.setCurrentItem(4, true);
								}
							}, 200);
							
							return true;
					}
					return false;
				}
			});

			// Prefills the field with the logged-in user's name.
			profileName.setText(User.getLogged().getName());
			
			return rootView;
		}
		
		private View preparePublic(final LayoutInflater inflater, ViewGroup container){
			final View rootView = inflater.inflate(R.layout.fragment_slide_show_public, container, false);
        
			// On RESPONSE_OK, msg.obj is parsed as a JSON string whose "metrics" array holds
			// entries, each with a nested "owner" object. The list is cleared first. Any parse
			// error is printed and stops the build, leaving only the entries parsed so far and no
			// new tiles.
			API.getTopPublicMetrics(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == API.RESPONSE_OK){
						JSONArray jsonMetrics;
						publicMetrics.clear();
						
						try {
							jsonMetrics = (new JSONObject((String) msg.obj)).getJSONArray("metrics");
							
							for (int i = 0; i < jsonMetrics.length(); i++) {
            		        			PublicModel metric = new PublicModel(jsonMetrics.getJSONObject(i));
            		        			metric.setOwner(new User(jsonMetrics.getJSONObject(i).getJSONObject("owner")));
            		        			publicMetrics.add(metric);
            		        		}
							
							// Tiles are added only if the page layout has a MetricsLayout with
							// this id; each one is inflated against it and filled by
							// publicController.
							MetricsLayout parent = ((MetricsLayout) rootView.findViewById(R.id.slidePublic));
							if(parent != null){
            	            			parent.setPublicType(true);
            		            		for( PublicModel p : publicMetrics){
            		            			MetricsView metricsItem = (MetricsView) inflater.inflate(R.layout.metrics_layout_small, parent, false);
            		            			BrinoNo.publicController.update(p, metricsItem);
            		            			parent.addView(metricsItem, false);
            		            		}
            		        		}
						} catch (Exception e) { e.printStackTrace(); }
						
					}	
				}

			});
			
			return rootView;
		}
		
		private View prepareTemplates(final LayoutInflater inflater, ViewGroup container){
			final View rootView = inflater.inflate(R.layout.fragment_slide_show_templates, container, false);
        
			// The response body itself is not parsed; on RESPONSE_OK the list is replaced with
			// MetricsTemplate.getAll(). Each template then becomes a tile filled by
			// metricsTemplateController.
			API.getMetricsTemplates(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == API.RESPONSE_OK){
						metricsTemplates.clear();
						
						try {
							metricsTemplates = MetricsTemplate.getAll();
								
							MetricsLayout parent = ((MetricsLayout) rootView.findViewById(R.id.metricsTemplates));
							if(parent != null){
								parent.setPublicType(true);
									for( MetricsTemplate m : metricsTemplates){
										MetricsView metricsItem = (MetricsView) inflater.inflate(R.layout.metrics_layout_small, parent, false);
										BrinoNo.metricsTemplateController.update(m, metricsItem);
        		        				parent.addView(metricsItem, false);
        		        			}
        		        		}
							} catch (Exception e) { e.printStackTrace(); }

					}
				}
			});
			
			return rootView;
		}
	}
}
