/*
 * Screen for sharing one metrics record, looked up by the id extra of the launching intent. After
 * binding, onCreate passes the record to initView, which builds a new shared
 * BrinoNo.shareController, fills the share list, sets the public and social toggles and the public
 * category spinner, and then offers the first-visit slideshow. submit sends an email share through
 * API.addShare with a handler built by initLoadingAlert. Each spinner change sends the category to
 * the server, and updateCategoryHandler saves the returned record. The social buttons open a
 * Facebook share dialog or browser intents. ShareTextWatcher.userId and BrinoNo.shareController
 * are static state shared with other classes.
 */
package com.brinono.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.adapters.OnPublicChecked;
import com.brinono.adapters.OnSocialMediaChecked;
import com.brinono.adapters.ShareTextWatcher;
import com.brinono.click.OpenClick;
import com.brinono.controllers.ShareController;
import com.brinono.handlers.share.AddShareHandler;
import com.brinono.models.Metrics;
import com.brinono.models.PublicCategory;
import com.brinono.models.Share;
import com.brinono.models.User;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareMetrics extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    @InjectView(R.id.toolbar)                   Toolbar toolbar;

    @InjectView(R.id.shareFacebook)     FontAwesomeText shareFacebook;
    @InjectView(R.id.shareTwitter)      FontAwesomeText shareTwitter;
    @InjectView(R.id.shareLinkedin)     FontAwesomeText shareLinkedin;

    @InjectView(R.id.metricsShareEmail)         EditText metricsShareEmail;
    @InjectView(R.id.metricsShareList)          LinearLayout metricsShareList;
    @InjectView(R.id.metricsShareListOver)      LinearLayout metricsShareListOver;
    @InjectView(R.id.publicToggle)              FlatToggleButton publicToggle;

    @InjectView(R.id.shareByEmail)              LinearLayout shareByEmail;
    @InjectView(R.id.autoComplete)              ListView autoComplete;

    @InjectView(R.id.publicMetric)              LinearLayout publicMetric;
    @InjectView(R.id.publicMetricDesc)          TextView publicMetricDesc;
    @InjectView(R.id.scrollView)                ScrollView scrollView;
    @InjectView(R.id.emailView)                 LinearLayout emailView;
    @InjectView(R.id.autoCompleteMargin)        LinearLayout autoCompleteMargin;
    @InjectView(R.id.publicCategories)          Spinner publicCategories;

    @OnClick(R.id.metricsShareButton) void submit(){
        // An empty address only turns the field red; no request is sent and no dialog opens.
        if(metricsShareEmail.getText().toString().length() == 0){
            metricsShareEmail.setBackgroundResource(R.drawable.red_flat_edittext);
        }else{
            // This must run before obtainMessage below, because it creates the handler that
            // addShareHandler points to.
            initLoadingAlert();
            addShareHandler.obtainMessage(API.CLEAR).sendToTarget();
            metricsShareEmail.setBackgroundResource(R.drawable.gray_flat_edittext);
            RequestParams requestParams = new RequestParams();
            requestParams.put("email", metricsShareEmail.getText().toString());
            // The user id is read from the static field and then reset to 0. A later submit
            // therefore sends 0 unless the field is set again in the meantime.
            requestParams.put("userId", ShareTextWatcher.userId);
            ShareTextWatcher.userId = 0;
            API.addShare(addShareHandler, metrics.getCeoId(), requestParams);
        }
    }

    /**
     * Record being shared; initView and most handlers dereference it.
     */
    Metrics metrics;
    SweetAlertDialog loadingAlertDialog;
    /**
     * Stays null until the first submit, when initLoadingAlert creates it. Each later submit
     * replaces it with a new handler bound to a new dialog.
     */
    Handler addShareHandler;
    /**
     * Category list in spinner order: position p in the spinner holds categories.get(p - 1),
     * because position 0 is the "none" entry.
     */
    List<PublicCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_metrics);
        ButterKnife.inject(this);

        // Sets up the Facebook SDK before the Facebook share button can open ShareDialog.
        FacebookSdk.sdkInitialize(getApplicationContext());

        shareByEmail.setOnClickListener(this);
        shareFacebook.setOnClickListener(this);
        shareTwitter.setOnClickListener(this);
        shareLinkedin.setOnClickListener(this);
        publicMetric.setOnClickListener(this);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Called without a null check, so it depends on the toolbar, or the theme, providing an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        if(bundle.get("id") != null) {
            metrics = Metrics.getByCeoId(bundle.getInt("id"));
        }

        BrinoNo.shareController.metrics = metrics;
        initView();
        // firstTime runs after initView, so the slideshow opens over a screen that is already
        // built.
        firstTime();

        BrinoNo.sendAnalytics(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the record from the shared controller so it does not outlive this screen.
        BrinoNo.shareController.metrics = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_metrics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean process = true;

        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                process = false;
                break;
        }

        // Up/home is handled as a back press and returns false. Every other item goes to the
        // superclass.
        return process ? super.onOptionsItemSelected(item) : process;
    }

    public void initView(){
        // A new controller is built on every initView around the two list layouts. It replaces
        // whatever BrinoNo.shareController held, and each existing Share of the record is added to
        // it.
        BrinoNo.shareController = new ShareController(this, metricsShareList, metricsShareListOver);
        BrinoNo.shareController.autoCompleteMargin = autoCompleteMargin;
        List<Share> shareList = metrics.getShares();

        for(Share share : shareList){
            BrinoNo.shareController.add(share);
        }

        // With no shares, the overlay list is hidden and the autocomplete margin is shown in its
        // place.
        if(shareList.size() == 0){
            metricsShareListOver.setVisibility(View.GONE);
            autoCompleteMargin.setVisibility(View.VISIBLE);
        }

        // Status 1 means public: the toggle gets the green theme and is shown with the category
        // spinner and description. Any other value only dims the toggle to half opacity and leaves
        // its visibility as the layout sets it.
        if(metrics.getPublicStatus() == 1){
            publicToggle.getAttributes().setTheme(R.array.toogle_green_theme, this.getResources());
        }else{
            publicToggle.setAlpha(0.5f);
        }

        if(metrics.getPublicStatus() == 1) {
            publicToggle.setVisibility(View.VISIBLE);
            publicCategories.setVisibility(View.VISIBLE);
            publicMetricDesc.setVisibility(View.VISIBLE);
        }

        // The checked state is set before the listener is attached, so setting the initial value
        // does not call OnPublicChecked.
        publicToggle.setChecked(metrics.getPublicStatus() == 1);
        publicToggle.setOnCheckedChangeListener(new OnPublicChecked(this, metrics));

        FlatToggleButton socialToggle = (FlatToggleButton) findViewById(R.id.socialToggle);
        if(metrics.getSocial() == 1){
            socialToggle.getAttributes().setTheme(R.array.toogle_green_theme, this.getResources());
        }else{
            socialToggle.setAlpha(0.5f);
        }
        // As with the public toggle, the listener is attached only after the initial state is set.
        socialToggle.setChecked(metrics.getSocial() == 1);
        socialToggle.setOnCheckedChangeListener(new OnSocialMediaChecked(this, metrics));

        metricsShareEmail.addTextChangedListener(new ShareTextWatcher(this, metricsShareEmail, autoComplete));

        // Posted so that it runs after the field has been laid out, when getLocationOnScreen gives
        // its real position.
        metricsShareEmail.post(emailPostRunnable);

        // Any touch on the scroll view lets the autocomplete list's parent intercept touches
        // again, undoing the request made by the list's own handler below.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.autoComplete).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the suggestion list asks its parent not to intercept, so the list scrolls by
        // itself instead of moving the outer scroll view.
        autoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        categories = PublicCategory.getAll();
        List<String> categoriesArray = new ArrayList<>();

        // Position 0 is "none"; each category follows at its index plus one.
        categoriesArray.add(getString(R.string.none));

        for(PublicCategory category : categories)
            categoriesArray.add(category.getName());

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoriesArray);
        spinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        publicCategories.setAdapter(spinnerArrayAdapter);
        publicCategories.setOnItemSelectedListener(this);

        if(metrics.getPublicCategory() != null) {
            // Example: categories with ids 7 and 12 and a record in category 12 select position 2.
            publicCategories.setSelection(getCategoryPos(metrics.getPublicCategory().getCeoId()));
        }
    }

    // Spinner position of the category, shifted by one for the leading "none" entry
    private int getCategoryPos(int id){
        for(int i = 0; i < categories.size(); i++){
            if(categories.get(i).getCeoId() == id)  return  i + 1;
        }

        return -1;
    }

    /**
     * Measures the email field on screen and hands its location to the shared controller. It runs
     * once after layout and again whenever the public section is expanded.
     */
    Runnable emailPostRunnable = new Runnable() {
        @Override
        public void run() {
            int location [] = new int[2];
            metricsShareEmail.getLocationOnScreen(location);
            BrinoNo.shareController.setEmailEditTextLocation(location, metricsShareEmail);
        }
    };

    /**
     * The dialog is shown first and then given the loading layout. The new AddShareHandler
     * receives this dialog, and the title text is looked up inside that layout.
     */
    private void initLoadingAlert(){
        loadingAlertDialog = new SweetAlertDialog(this);
        loadingAlertDialog.show();
        loadingAlertDialog.setContentView(R.layout.alert_loading);
        addShareHandler = new AddShareHandler(this, loadingAlertDialog);
        ((TextView)loadingAlertDialog.findViewById(R.id.title_text)).setText(R.string.sharingMetrics);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.shareFacebook: {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(metrics.getSocialLink()))
                        .build();

                // The Facebook dialog shares only the record's social link.
                ShareDialog.show(this, content);
                Log.i("shareFacebook", "clicked");
            } break;

            case  R.id.shareTwitter: {
                // Builds the tweet intent by string concatenation, with the record name as text
                // and the social link as url, and opens it in whatever app handles ACTION_VIEW.
                String tweetUrl = "https://twitter.com/intent/tweet?text="+ metrics.getName() +" &url="+metrics.getSocialLink();
                Uri uriTw = Uri.parse(tweetUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uriTw));
                Log.i("shareTwitter", "clicked");
            } break;

            case  R.id.shareLinkedin: {
                String linkedinUrl = "https://www.linkedin.com/shareArticle?url="+metrics.getSocialLink();
                Uri uriIn = Uri.parse(linkedinUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uriIn));
                Log.i("shareLinkedin", "clicked");
            } break;

            // Expanding the public section moves the email field. The runnable re-measures it and
            // the controller repositions its list to match.
            case R.id.publicMetric:
                publicMetricDesc.setVisibility(View.VISIBLE);
                publicToggle.setVisibility(View.VISIBLE);
                metricsShareEmail.post(emailPostRunnable);
                BrinoNo.shareController.updateListViewPosition();
                publicCategories.setVisibility(View.VISIBLE);
                publicMetricDesc.setVisibility(View.VISIBLE);
                break;

            case  R.id.shareByEmail:
                emailView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs when the category update request answers. It always dismisses the loader. A non-OK code
     * resets the spinner to "none", yet the body is still parsed. The response must hold a
     * "metrics" object whose id names a locally stored record. That record is loaded into a local
     * variable that shadows the field, updated from the JSON and saved. Any parse or lookup
     * failure also resets the spinner to "none".
     */
    Handler updateCategoryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            BrinoNo.LoaderDialog.dismiss();
            if(msg.what != API.RESPONSE_OK)   publicCategories.setSelection(0);

            try {
                JSONObject jsonObject = new JSONObject((String)msg.obj).getJSONObject("metrics");
                Metrics metrics = Metrics.getByCeoId(jsonObject.getInt("id"));
                metrics.setFromJson(jsonObject);
                metrics.save();
            }catch (Exception e){
                e.printStackTrace();
                publicCategories.setSelection(0);
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 with no category set needs no request, which covers the selection made when
        // the adapter is first attached.
        if(i != 0 || metrics.getPublicCategory() != null){
            // Choosing "none" while a category is set sends 0 to clear it.
            if(i==0) {
                API.setPublicCategory(metrics, 0, updateCategoryHandler);
                BrinoNo.LoaderDialog.init(this, R.string.updatingPublicCategory);
            }else if(metrics.getPublicCategory() == null ||
                    categories.get(i - 1).getCeoId() != metrics.getPublicCategory().getCeoId()){
                API.setPublicCategory(metrics, categories.get(i - 1).getCeoId(), updateCategoryHandler);
                BrinoNo.LoaderDialog.init(this, R.string.updatingPublicCategory);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void firstTime(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();

        User loggedUser = User.getLogged();

        // The flag is kept per logged-in user id and defaults to true. The share slideshow
        // therefore opens once for each user on this device, and then the flag is written as
        // false.
        if (sharedPrefs.getBoolean("FIRST_TIME_SHARE_"+loggedUser.getCeoId(), true)) {
            new OpenClick(this, SlideShowShare.class).onClick(null);

            prefEditor.putBoolean("FIRST_TIME_SHARE_"+loggedUser.getCeoId(), false);
            // commit writes synchronously, so the flag is stored before onCreate continues.
            prefEditor.commit();
        }
    }
}
