/*
 * Shows metric templates in a MetricsLayout, filtered by a category spinner, through a
 * MetricsTemplatesController stored on BrinoNo. initView clears the controller's views, hides the
 * loader and rebuilds the spinner from MetricsTemplateCategory.getAll, with an extra first entry
 * for all templates. Selecting an entry clears the controller and adds each matching template to
 * it. Pulling down requests templates from the API, and any reply to refreshHandler ends the
 * refresh and runs initView again.
 */
package com.brinono.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.controllers.MetricsTemplatesController;
import com.brinono.elements.MetricsLayout;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.MetricsTemplateCategory;
import com.handmark.pulltorefresh.library.LoadMoreScrollView;
import com.handmark.pulltorefresh.library.PullAndLoadScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

public class MetricsTemplatesActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<LoadMoreScrollView>, ScrollViewListener {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.metricsTemplatesList) MetricsLayout metricsLayout;
    @InjectView(R.id.brinonoLoader) ImageView brinonoLoader;
    @InjectView(R.id.ptrPublic) PullAndLoadScrollView ptrPublic;
    @InjectView(R.id.metricsTemplatesCategories) Spinner metricsTemplatesCategories;

    /**
     * Spinner position i maps to categories.get(i-1); position 0 is the all-templates entry.
     */
    private List<MetricsTemplateCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metrics_templates);

        ButterKnife.inject(this);
        // brinono_loader must be an animation-list drawable, or the cast to AnimationDrawable
        // below fails.
        brinonoLoader.setBackgroundResource(R.drawable.brinono_loader);
        AnimationDrawable frameAnimation = (AnimationDrawable) brinonoLoader.getBackground();
        frameAnimation.start();

        // Stored statically on BrinoNo and replaced each time this activity is created.
        BrinoNo.metricsTemplateController = new MetricsTemplatesController(MetricsTemplatesActivity.this, metricsLayout, brinonoLoader);
        // This activity is both the pull-to-refresh listener and the scroll listener of the inner
        // scroll view.
        ptrPublic.setOnRefreshListener(this);
        ptrPublic.getRefreshableView().setScrollViewListener(MetricsTemplatesActivity.this);

        // Registered before initView installs the adapter, so selections from the new list reach
        // onCategorySelected.
        metricsTemplatesCategories.setOnItemSelectedListener(onCategorySelected);

        initToolbar();
        initView();
    }

    /**
     * Also run after every refresh, so each pass starts from an empty controller and a freshly
     * built category list.
     */
    private void initView(){
        BrinoNo.metricsTemplateController.removeAllViews();
        brinonoLoader.setVisibility(View.GONE);
        setCategories();
    }

    /**
     * The toolbar's up arrow is treated like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOption;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            onOption = true;
        } else {
            onOption = super.onOptionsItemSelected(item);
        }

        return onOption;
    }

    private void initToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onMetricsOption(View view) {
        BrinoNo.metricsTemplateController.check(view);
    }

    @Override
    public void onScrollEnded(LoadMoreScrollView scrollView, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<LoadMoreScrollView> refreshView) {
        // The reply goes to refreshHandler, whatever its what code.
        API.getMetricsTemplates(refreshHandler);
    }

    /**
     * Treats every message alike: on success or failure the pull indicator is stopped and the view
     * is rebuilt.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ptrPublic.onRefreshComplete();
            initView();
        }
    };

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<LoadMoreScrollView> refreshView) {

    }

    /**
     * Example: with categories A and B the spinner shows the all string, then A, then B, so
     * position 2 selects B.
     */
    private void setCategories(){
        metricsTemplatesCategories.setVisibility(View.VISIBLE);

        categories = MetricsTemplateCategory.getAll();
        List<String> categoriesArray = new ArrayList<>();
        categoriesArray.add(getString(R.string.all));
        for(MetricsTemplateCategory category : categories){
            categoriesArray.add(category.getName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriesArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        metricsTemplatesCategories.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Position 0 loads every template through MetricsTemplate.getAll; any other position filters
     * by the id of categories.get(i-1). Views are cleared first, so a new selection replaces the
     * list instead of appending to it.
     */
    private AdapterView.OnItemSelectedListener onCategorySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {

            BrinoNo.metricsTemplateController.removeAllViews();

            List<MetricsTemplate> metrics;
            if(i==0){
                metrics = MetricsTemplate.getAll();
            } else {
                metrics = MetricsTemplate.getByCategory(categories.get(i-1).getId());
            }
            Log.i("size1", "" + metrics.size());
            for(MetricsTemplate metric : metrics){
                BrinoNo.metricsTemplateController.add(metric);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

}
