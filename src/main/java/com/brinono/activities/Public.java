/*
 * Shows a paged, filterable list of public metrics and lets the user subscribe to the ones they
 * check. initView starts a fresh query for page 1 with a category position and search phrase. Its
 * reply passes through current() to filterPublicHandler, which clears the list, adds rows on a
 * worker thread and refills the category spinner. Reaching the scroll end asks for the next page,
 * and loadMorePublicHandler appends that reply. The generation counter, read by those worker
 * threads, retires requests and row loops of an earlier filter, and BrinoNo.publicController must
 * be set in onCreate before any of this runs.
 */
package com.brinono.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.activeandroid.query.Delete;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.click.OpenClick;
import com.brinono.controllers.PublicController;
import com.brinono.elements.MetricsLayout;
import com.brinono.models.PublicCategory;
import com.brinono.models.PublicModel;
import com.brinono.models.User;
import com.handmark.pulltorefresh.library.LoadMoreScrollView;
import com.handmark.pulltorefresh.library.PullAndLoadScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ScrollViewListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused") public class Public extends ActionBarActivity implements  View.OnClickListener, PullToRefreshBase.OnRefreshListener2<LoadMoreScrollView>, AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener, ScrollViewListener {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.brinonoLoader) ImageView brinonoLoader;
    @InjectView(R.id.publicMetricsList) MetricsLayout publicMetricsList;
    @InjectView(R.id.ptrPublic) PullAndLoadScrollView ptrPublic;
    @InjectView(R.id.publicCategories) Spinner publicCategories;
    @InjectView(R.id.publicLoadMore) ProgressBar publicLoadMore;
    ScrollView sv;
    int mCategory=0;
    String mPhrase;
    /**
     * True while a page request is pending; onScrollEnded asks for no further page until a handler
     * resets it.
     */
    boolean loadingMore=false;
    int page=1;
    int totalPages=1;
    List<PublicCategory>categories;
    boolean refreshCategories=false;
    // Raised by each new filter; replies and rows of an older one are dropped
    volatile int generation=0;



    /**
     * Handles a first-page response: code 1 replaces the list, any other code ends the loading.
     */
    Handler filterPublicHandler = new Handler() {

        @Override public void handleMessage(final Message msg) {
            Log.i("PUBLIC HANDLE", msg.what+"");
            // Reset on any code, so after a failed first page a scroll end can still request page
            // 2.
            loadingMore=false;

            switch (msg.what) {

                case API.RESPONSE_OK:
                    // Clears rows that were added after initView's own clear, for example by a
                    // population thread of an older filter.
                    BrinoNo.publicController.removeAllViews();
                    brinonoLoader.setVisibility(View.GONE);
                    final ArrayList<PublicModel> publicModels = (ArrayList<PublicModel>) msg.obj;
                    Log.i("PUBLIC COUNT", publicModels.size()+"");

                    // Rows are added off the UI thread. Looper.prepare lets code on this thread
                    // create Handlers; the looper is quit after checkEmpty, so the thread ends.
                    final int gen = generation;
                    // Captures gen before the thread starts; if the user filters again mid-loop,
                    // generation moves on and the loop stops at the next row instead of mixing two
                    // result sets.
                    Thread populate = new Thread(new Runnable() {
                        @Override public void run() {
                            Looper.prepare();
                            for (PublicModel publicModelMetrics : publicModels) {
                                if (gen != generation) break;
                                BrinoNo.publicController.add(publicModelMetrics);
                            }



                            // onRefreshComplete touches views, so it is posted to the UI thread
                            // rather than called from this worker.
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    ptrPublic.onRefreshComplete();
                                }
                            });

                            BrinoNo.publicController.checkEmpty();


                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    });
                    populate.start();

                    // Runs on every successful first page, which also re-arms the spinner's skip
                    // of its next selection event.
                    setCategories();

                    break;
                // Any code other than the OK one counts as a failure: the loader and the pull
                // indicator are hidden and the list stays cleared.
                default:
                    brinonoLoader.setVisibility(View.GONE);
                    ptrPublic.onRefreshComplete();
                    break;
            }

        }
    };

    /**
     * Handles replies for pages after the first: rows are appended without clearing, and the
     * footer progress bar is hidden once they are in.
     */
    Handler loadMorePublicHandler = new Handler() {

        @Override public void handleMessage(final Message msg) {
            loadingMore=false;

            switch (msg.what) {

                case API.RESPONSE_OK:
                    final ArrayList<PublicModel> publicModels = (ArrayList<PublicModel>) msg.obj;
                    final int gen = generation;

                    Thread populate = new Thread(new Runnable() {
                        @Override public void run() {
                            Looper.prepare();
                            for (PublicModel publicModelMetrics : publicModels) {
                                if (gen != generation) break;
                                BrinoNo.publicController.add(publicModelMetrics);
                            }


                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    ptrPublic.onRefreshComplete();

                                    publicLoadMore.setVisibility(View.GONE);
                                }
                            });

                            BrinoNo.publicController.checkEmpty();


                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    });
                    populate.start();


                    break;
                default:
                    // The failed page is asked for again at the next scroll end
                    page--;
                    publicLoadMore.setVisibility(View.GONE);
                    break;
            }

        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public);
        ButterKnife.inject(this);

        // Empties the stored PublicModel and PublicCategory rows so this screen starts with no
        // data left from a previous visit.
        new Delete().from(PublicModel.class).execute();
        new Delete().from(PublicCategory.class).execute();

        // Created before initView, which calls removeAllViews on this controller at once.
        BrinoNo.publicController = new PublicController(this, publicMetricsList);

        brinonoLoader.setBackgroundResource(R.drawable.brinono_loader);
        AnimationDrawable frameAnimation = (AnimationDrawable) brinonoLoader.getBackground();
        frameAnimation.start();

        ptrPublic.setOnRefreshListener(this);
        ptrPublic.getRefreshableView().setScrollViewListener(this);
        Log.i("setScrollViewListener", "dwa");

        publicCategories.setOnItemSelectedListener(this);

        // Show the public slide show once per user
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        User loggedUser = User.getLogged();
        // The key carries the user's ceoId, so each user on the device sees the slide show once; a
        // missing key reads as true.
        if(sharedPrefs.getBoolean("PUBLIC_FIRST_TIME_" + loggedUser.getCeoId(), true)) {
            new OpenClick(this, PublicFirst.class).onClick(null);
            prefEditor.putBoolean("PUBLIC_FIRST_TIME_" + loggedUser.getCeoId(), false);
            // commit writes synchronously, so the flag is stored before the slide show is opened
            // again.
            prefEditor.commit();
        }

        initView();
        initToolbar();
        BrinoNo.sendAnalytics(this);
    }



    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_public, menu);

        BrinoNo.publicController.setMenu(menu);
        // The save item gets a custom action view; its clicks arrive in onClick under
        // R.id.publicSave, set by getMenuIconView, not in onOptionsItemSelected.
        menu.findItem(R.id.publicSave).setActionView(getMenuIconView("fa-check", R.id.publicSave));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.publicSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Every text change then reaches onQueryTextChange and restarts the list.
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);

        return true;
    }

    private View getMenuIconView(String icon, int id) {
        View item = getLayoutInflater().inflate(R.layout.menu_item, null);

        FontAwesomeText fontAwesomeText = (FontAwesomeText) item.findViewById(R.id.icon);
        fontAwesomeText.setIcon(icon);

        // The id set here is what onClick switches on.
        item.setId(id);
        item.setOnClickListener(this);
        return item;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View view) {

        switch(view.getId()) {
            case R.id.publicSave:

                RequestParams requestParams = new RequestParams();
                // Sends every checked id as a JSON array string; the reply goes to a bare Handler,
                // so nothing on this screen reacts to it.
                requestParams.add("metrics", new JSONArray(PublicController.checkedIds) + "");
                API.publicSave(new Handler(), requestParams);

                // Cleared after sending, and the menu and rows are shown at full alpha again.
                PublicController.checkedIds.clear();
                BrinoNo.publicController.showMenuByAlpha(1.0f);
                BrinoNo.publicController.setAllAlpha(1.0f);

                BrinoNo.sendAnalytics(this, "Metric", "subscribed");

                break;

        }

    }

    private void initToolbar(){
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        initView(0, null);
    }

    /**
     * Starts a new filter: page back to 1 and a higher generation, so replies and row loops of the
     * old filter are ignored.
     */
    private void initView(int categoryPosition, String phrase){
        page=1;
        generation++;
        // No later page is asked for until this first one is in
        loadingMore=true;
        publicLoadMore.setVisibility(View.GONE);
        mCategory=categoryPosition;
        mPhrase=phrase;
        BrinoNo.publicController.removeAllViews();
        brinonoLoader.setVisibility(View.VISIBLE);
        API.getPublicMetrics(current(filterPublicHandler), getRequestParams());
    }

    /** Hands the handler only the replies to a request of the filter still shown. */
    private Handler current(final Handler handler) {
        // Example: a request sent at generation 3 whose reply comes after the user typed once more
        // (generation 4) is dropped here.
        final int gen = generation;
        return new Handler() {
            @Override public void handleMessage(Message msg) {
                if (gen == generation) handler.handleMessage(msg);
            }
        };
    }

    /**
     * Example: page 3, no phrase, mCategory 2 gives page=3 and category=ceoId of categories[1].
     * mCategory only exceeds 0 after a spinner selection, and the spinner is shown only after
     * setCategories has filled categories.
     */
    private RequestParams getRequestParams() {
        RequestParams rp = new RequestParams();
        rp.put("page", page);
        if(mPhrase != null)
            rp.put("phrase", mPhrase);
        // Position 0 is the "top" entry, categories start at position 1
        if(mCategory>0)
            rp.put("category", categories.get(mCategory-1).getCeoId());
        return rp;
    }

    public void onMetricsOption(View view) {
        BrinoNo.publicController.check(view);
    }

    /**
     * Fills the spinner with the top entry at position 0 followed by the stored categories in
     * getAll order, so position n maps to categories[n-1].
     */
    private void setCategories() {
        publicCategories.setVisibility(View.VISIBLE);

        this.categories = PublicCategory.getAll();

        List<String> categoriesArray =  new ArrayList<String>();

        categoriesArray.add(getString(R.string.top));
        for(PublicCategory category : categories){
            categoriesArray.add(category.getName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriesArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        publicCategories.setAdapter(spinnerArrayAdapter);
        // Restores the current filter's position; the selection event this causes is the one
        // onItemSelected skips.
        publicCategories.setSelection(mCategory);
        // Example: the user picks position 2, the reply refills the spinner and setSelection(2)
        // fires onItemSelected, which finds this false, sets it true and does not reload.
        refreshCategories=false;
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first selection after the spinner is filled is ignored
        if(!refreshCategories){
            refreshCategories = true;
        } else {
            Log.i("itemSelected", position+"");
            // Checked ids belong to rows about to be replaced, so they are dropped before the new
            // list loads.
            PublicController.checkedIds.clear();
            BrinoNo.publicController.showMenuByAlpha(1.0f);
            // Changing the category drops any search phrase.
            initView(position, null);
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override public boolean onQueryTextChange(String newText) {
        // Each keystroke restarts from page 1 with the category set back to top; empty text
        // becomes null, so no phrase is sent.
        initView(0, ( newText.length() == 0? null: newText ));
        return false;
    }

    /**
     * Uses PublicController.totalPages for the limit: with page 1 and 3 pages, one scroll end
     * requests page 2, and further scroll ends do nothing until that reply resets loadingMore.
     */
    @Override public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
        if(!loadingMore && page<(PublicController.totalPages)){
            loadingMore=true;
            page++;
            publicLoadMore.setVisibility(View.VISIBLE);
            API.getPublicMetrics(current(loadMorePublicHandler), getRequestParams());
        }
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase<LoadMoreScrollView> refreshView) {
        // Reloads with the top entry and no phrase, clearing any current filter.
        initView();
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase<LoadMoreScrollView> refreshView) {

    }

}
