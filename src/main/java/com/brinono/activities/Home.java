/*
 * Main screen activity: shows the user's metrics in a flow layout, with a drag-out drawer, a
 * toolbar whose action views open templates, public metrics and a notification bar, and dialogs
 * for a single metric or a merged group of metrics. onCreate binds views, installs the shared
 * controllers on BrinoNo, then either loads data through Loading and builds the view in
 * startViewHandler (intent extra loadAfter true) or builds it at once. initView rebuilds the
 * metrics list through AddMetricsTask, whose loadingHandler hides the loader and ends
 * pull-to-refresh. The static fields currentMerge and mergeAlert hold the open merge dialog's
 * state for setMergeInfo, onClick and closeMergeAlert. A self-rescheduling synchro runnable
 * reloads data at the interval chosen in preferences.
 */
package com.brinono.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.cengalabs.flatui.views.FlatButton;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Loading;
import com.brinono.R;
import com.brinono.adapters.DragListener;
import com.brinono.adapters.NotificationCloseListener;
import com.brinono.adapters.PullToRefreshAdapter;
import com.brinono.async.AddMetricsTask;
import com.brinono.click.ChartMetricsClick;
import com.brinono.click.OpenClick;
import com.brinono.click.metrics_dialog.CloseClick;
import com.brinono.click.metrics_dialog.DeleteClick;
import com.brinono.click.metrics_dialog.EnterMetricsClick;
import com.brinono.controllers.HomeController;
import com.brinono.controllers.MetricsController;
import com.brinono.controllers.NotificationController;
import com.brinono.draglayout.DragLayout;
import com.brinono.elements.FAString;
import com.brinono.elements.MetricsLayout;
import com.brinono.fragments.Notifications;
import com.brinono.models.Merge;
import com.brinono.models.Metrics;
import com.brinono.models.Notification;
import com.brinono.models.User;
import com.brinono.sns.MessageReceivingService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wefika.flowlayout.FlowLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the toolbar action views and the merge dialog buttons all reach
 * onClick, which dispatches on the view id.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    /**
     * The seven injected fields are assigned by ButterKnife.inject in onCreate and stay null
     * before that call.
     */
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.metricsFlowLayout)
    MetricsLayout metricsFlowLayout;

    @InjectView(R.id.dragLayout)
    DragLayout dragLayout;

    @InjectView(R.id.ptrMetrics)
    PullToRefreshScrollView ptrMetrics;

    @InjectView(R.id.loggedEmail)
    TextView loggedEmail;

    @InjectView(R.id.brinonoLoader)
    ImageView brinonoLoader;

    @InjectView(R.id.bottomAddMetric)
    LinearLayout bottomAddMetric;

    private PullToRefreshBase.OnRefreshListener2 ptrRefresh;
    private MaterialMenuDrawable materialMenu;
    private User loggedUser;
    /**
     * Static and not assigned in this class; onCreate, initView and onStop call it, so it has to
     * be set before the activity is created.
     */
    public static BrinoNo.Timer timer;
    /**
     * Set true in onCreate and false at the end of onDestroy; being static, it reflects whichever
     * instance ran those calls last.
     */
    public static boolean active = false;
    Handler handler;
    public static MetricsController.Group group;
    /**
     * Merge shown in the open merge dialog; set by showMerge, read by setMergeInfo and the
     * mergeEdit and mergeDelete clicks, cleared by closeMergeAlert.
     */
    private static Merge currentMerge = null;
    private static SweetAlertDialog mergeAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.inject(this);
        // The database is initialised before firstTime and User.getLogged, which both query stored
        // models.
        BrinoNo.initializeDB(this);
        BrinoNo.initScreenSize(this);
        firstTime();

        active = true;
        startService(new Intent(this, MessageReceivingService.class));

        loggedUser = User.getLogged();

        // Controllers go onto static BrinoNo fields because click classes, handlers and
        // setMergeInfo reach them through BrinoNo rather than through this activity.
        BrinoNo.metricsController = new MetricsController(this, metricsFlowLayout);
        BrinoNo.notificationController = new NotificationController(this);
        BrinoNo.homeController = new HomeController(this);
        HomeController.setDragLayout(dragLayout);

        // initToolbar must run before initDragLayout, which passes materialMenu to DragListener;
        // swapping them would hand it null.
        initToolbar();
        initDragLayout();

        pullToRefresh();

        // Starts the frame animation of the loader image; it stays visible until loadingHandler or
        // the else branch hides it.
        brinonoLoader.setBackgroundResource(R.drawable.brinono_loader);
        AnimationDrawable frameAnimation = (AnimationDrawable)brinonoLoader.getBackground();
        frameAnimation.start();

        Bundle bundle = getIntent().getExtras();

        // Only a present loadAfter extra that is true triggers a full data load; its handler then
        // calls initView and navigationList, which the else branch calls directly.
        if (bundle != null && bundle.get("loadAfter") != null && bundle.getBoolean("loadAfter")){
            Loading loading = new Loading(this, startViewHandler, true);
            loading.startLoadData();
        } else {
            brinonoLoader.setVisibility(View.GONE);
            Log.i("initView", "onCreate else");
            initView();
            navigationList();
        }

        // Schedules the periodic synchro, which also creates the handler that onDestroy uses.
        refreshView();
        initNoneMetrics();
        BrinoNo.homeController.setAvatar();
        timer.split("CREATED");

        BrinoNo.sendAnalytics(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending synchro so no reload runs after the activity is gone.
        handler.removeCallbacks(synchro);
        sendBroadcast(new Intent("YouWillNeverKillMe"));
        super.onDestroy();
        // Cleared after super.onDestroy, so active is still true while the base class tears down.
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the avatar on each return to the screen, in case it changed while another
        // activity was shown.
        BrinoNo.homeController.setAvatar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.deploy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs secondary dex files at the earliest point of the activity's life, before its
        // other callbacks run.
        MultiDex.install(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Positions 0, 1 and 2 follow the item order in R.menu.home; each gets a custom view whose
        // id is the one onClick switches on.
        getMenuInflater().inflate(R.menu.home, menu);
        menu.getItem(0).setActionView(getMenuIconView("fa-globe", R.id.publicMetrics));
        menu.getItem(1).setActionView(getMenuIconView("fa-file-text", R.id.metricsTemplates));
        menu.getItem(2).setActionView(getMenuIconView("fa-bell", R.id.notification));
        return true;
    }

    /**
     * Because a custom action view replaces the item's default view, taps reach this activity's
     * onClick through the listener set here, not onOptionsItemSelected.
     */
    private View getMenuIconView(String icon, int id){
        View item = getLayoutInflater().inflate(R.layout.menu_item, null);
        FontAwesomeText fontAwesomeText = (FontAwesomeText) item.findViewById(R.id.icon);
        fontAwesomeText.setIcon(icon);
        item.setId(id);
        item.setOnClickListener(this);
        this.setBadge(item);
        return item;
    }

    /**
     * Only the notification item gets a badge: its TextView goes to the controller, and the count
     * is the number of stored notifications.
     */
    private void setBadge(View view){
        switch (view.getId()) {
            case R.id.notification:
                BrinoNo.notificationController.setMenuBadge((TextView) view.findViewById(R.id.badge));
                List<Notification> notifications = Notification.getAll();
                BrinoNo.notificationController.setBadgeValue(notifications.size());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu taps are handled by the action views' listeners in onClick, so this just defers to
        // the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();

        // With the notifications fragment on the back stack, Back slides the bar up and hides its
        // close button instead of leaving the activity.
        if (fm.getBackStackEntryCount() > 0) {
            Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            slide.setAnimationListener(new NotificationCloseListener(fm));
            findViewById(R.id.notificationBar).startAnimation(slide);
            findViewById(R.id.closeNotification).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Looks up the metric by the id the controller keeps for the tapped view; the base metric of a
     * merge opens the merge dialog, any other the options dialog.
     */
    public void onMetricsOption(View view){
        Metrics metrics = Metrics.getByCeoId(BrinoNo.metricsController.getIdByView(view));
        if (metrics.isBaseMerged()){
            showMerge(view, metrics);
        } else {
            showMetricOptions(view, metrics);
        }

    }

    private void showMerge(View view, final Metrics metrics){
        // Kept in a static field so setMergeInfo and closeMergeAlert can reach the dialog after
        // this method returns.
        mergeAlert = new SweetAlertDialog(this);
        mergeAlert.show();
        mergeAlert.setContentView(R.layout.alert_metrics_merge);
        final MetricsLayout metricsLayout = (MetricsLayout) mergeAlert.findViewById(R.id.mergeMetricsList);

        mergeAlert.findViewById(R.id.mergeClose).setOnClickListener(this);
        mergeAlert.findViewById(R.id.mergeEdit).setOnClickListener(this);
        mergeAlert.findViewById(R.id.mergeDelete).setOnClickListener(this);

        // currentMerge has to be set before setMergeInfo, which reads its name and description.
        currentMerge = metrics.getMerge();
        setMergeInfo();

        for (final Metrics m : Metrics.getByMerge(metrics.getMerge())){
            // Each merged metric gets its own view from the controller; tapping it opens the
            // options dialog with the delete button turned into remove-from-merge.
            final View child = BrinoNo.metricsController.add(m, false, true);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMergeMetricOptions(metricsLayout, v, m);
                }
            });
            metricsLayout.addView(child);
        }
    }

    /**
     * Requires an open merge dialog: it reads mergeAlert and currentMerge, both null once
     * closeMergeAlert has run.
     */
    public static void setMergeInfo(){
        TextView mergeName = (TextView) mergeAlert.findViewById(R.id.mergeName);
        TextView mergeDescription = (TextView) mergeAlert.findViewById(R.id.mergeDescription);

        mergeName.setText(currentMerge.getName());
        mergeDescription.setText(currentMerge.getDescription());
    }

    /**
     * Reuses the normal options dialog and replaces only the delete button's listener and text, so
     * the metric is taken out of the merge rather than deleted.
     */
    private void showMergeMetricOptions(final MetricsLayout metricsLayout, final View view, final Metrics metric){
        final SweetAlertDialog sweetAlertDialog = showMetricOptions(view, metric);

        FlatButton metricsButtonDelete = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonDelete);
        metricsButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merge id is read before setMergeId(0), after which the metric no longer
                // points at its merge.
                final int mergeId = metric.getMerge().getCeoId();
                metric.setMergeId(0);
                metric.save();

                BrinoNo.LoaderDialog.init(Home.this, R.string.removingFromMerge);
                // The Handler is created on the UI thread during a click, so the response is
                // handled there and may touch views.
                API.unMerge(metric.getCeoId(), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        BrinoNo.LoaderDialog.dismiss();
                        try {
                            BrinoNo.metricsController.update(metric);
                            metricsLayout.removeView(view);
                            Merge merge = Merge.getByCeoId(mergeId);
                            List<Metrics> metricsList = Metrics.getByMerge(merge);
                            // If only one metric is left the merge groups nothing, so it is
                            // deleted and the dialog closed: removing one of two leaves one and
                            // deletes the merge, removing one of three leaves two and refreshes it
                            // from the response.
                            if (metricsList.size() == 1){
                                merge.deleteWithUpdate();
                                closeMergeAlert();
                            } else {
                                // msg.obj is expected to be the JSON response string holding a
                                // merge object.
                                merge.setFromJson(new JSONObject((String)msg.obj).getJSONObject("merge"));
                                merge.save();
                                BrinoNo.metricsController.update(merge.getBaseMetric());
                            }
                            sweetAlertDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        metricsButtonDelete.setText(R.string.removeFromMerge);
    }

    /**
     * Returns the dialog so showMergeMetricOptions can change its delete button after the defaults
     * are set here.
     */
    private SweetAlertDialog showMetricOptions(View view, final Metrics metrics){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.show();
        sweetAlertDialog.setContentView(R.layout.alert_metrics);

        FlatButton
                metricsButtonDelete = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonDelete),
                metricsButtonClose = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonClose);
        TextView
                title_metrics = (TextView) sweetAlertDialog.findViewById(R.id.title_metrics),
                desc_metrics = (TextView) sweetAlertDialog.findViewById(R.id.desc_metrics),
                last_metrics = (TextView) sweetAlertDialog.findViewById(R.id.last_metrics),
                metricsValue = (TextView) sweetAlertDialog.findViewById(R.id.metricsValue);
        FlatButton metricsButtonChart = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonChart);

        // Shared and public metrics are not the user's own, so the fill, share and edit actions
        // are hidden.
        if (metrics.isShared() || metrics.isFromPublic()){
            LinearLayout ownMetricsActions = (LinearLayout) sweetAlertDialog.findViewById(R.id.ownMetricsActions);
            ownMetricsActions.setVisibility(View.GONE);
        } else {
            FlatButton metricsButtonInput = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonInput),
                    metricsButtonShare = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonShare),
                    metricsButtonEdit = (FlatButton) sweetAlertDialog.findViewById(R.id.metricsButtonEdit);

            metricsButtonInput.setText(FAString.create(this, R.string.fillMetrics, R.string.icon_pencil));
            metricsButtonShare.setText(FAString.create(this, R.string.shareMetrics, R.string.icon_share));
            metricsButtonEdit.setText(FAString.create(this, R.string.editMetrics, R.string.icon_edit));

            metricsButtonInput.setOnClickListener(new EnterMetricsClick(this, metrics, sweetAlertDialog));
            metricsButtonShare.setOnClickListener(new OpenClick(this, ShareMetrics.class, metrics.getCeoId(), sweetAlertDialog));
            metricsButtonEdit.setOnClickListener(new OpenClick(this, EditMetrics.class, BrinoNo.metricsController.getIdByView(view), sweetAlertDialog));
        }

        metricsButtonChart.setText(FAString.create(this, R.string.chartMetrics, R.string.icon_chart));
        metricsButtonChart.setOnClickListener(new ChartMetricsClick(this, metrics, sweetAlertDialog));
        // Delete and edit use the controller's id for the tapped view, while share and the other
        // actions use the metric object itself.
        metricsButtonDelete.setOnClickListener(new DeleteClick(this, BrinoNo.metricsController.getIdByView(view), sweetAlertDialog));
        metricsButtonClose.setOnClickListener(new CloseClick(sweetAlertDialog));
        title_metrics.setText(metrics.getName());
        desc_metrics.setText(metrics.getDescription());
        metricsValue.setText(getString(R.string.actualValue) + " " + metrics.getEndValue());

        // A null date means no value time is available, so the last-update line is hidden rather
        // than left empty.
        String date = BrinoNo.getDateFromTimestamp(metrics.getLastValueTime());
        if (date != null){
            last_metrics.setVisibility(View.VISIBLE);
            last_metrics.setText(getString(R.string.lastUpdate) + ": " + date);
        } else {
            last_metrics.setVisibility(View.GONE);
        }

        if (metrics.getDescription().equals("")){
            desc_metrics.setVisibility(View.GONE);
        }

        // The chart button is shown only for metrics that report isValueInTime.
        if (!metrics.isValueInTime()){
            metricsButtonChart.setVisibility(View.GONE);
        } else {
            metricsButtonChart.setVisibility(View.VISIBLE);
        }

        return sweetAlertDialog;
    }


    private void initDragLayout(){
        dragLayout.setDragListener(new DragListener(this, this.materialMenu));
        // Shows the logged user's name in the drawer's loggedEmail view.
        loggedEmail.setText(loggedUser.getName());
    }

    private void navigationList(){
        BrinoNo.homeController.navigationList();
    }

    /**
     * Called from onCreate, startViewHandler and metricsResponse; removeAllViews first keeps
     * repeated calls from adding the same metric views twice.
     */
    public void initView(){
        timer.split("InitView start");
        bottomAddMetric.setOnClickListener(new OpenClick(this, AddMetrics.class, OpenClick.BOTTOM, true));

        BrinoNo.metricsController.removeAllViews();
        List<Metrics> metricsList = Metrics.getAll();
        Log.i("metricsList", "" + metricsList.size());

        BrinoNo.metricsController.checkEmpty(metricsList);
        // Metric views are added by AddMetricsTask, which gets loadingHandler for its completion
        // signal.
        new AddMetricsTask(this, loadingHandler).execute(metricsList.toArray(new Metrics[metricsList.size()]));

        BrinoNo.notificationController.setBadgeValue();
        BrinoNo.homeController.setBackground();
    }

    private void initToolbar(){
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }

        // The navigation icon opens the drag drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dragLayout.open();
            }
        });

        materialMenu = new MaterialMenuDrawable(
                this,
                Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);

        toolbar.setNavigationIcon(materialMenu);
        // The menu icon is drawn without touch feedback, and DragListener receives it to animate
        // it while the drawer moves.
        materialMenu.setNeverDrawTouch(true);

        // Pretend there is no hardware menu key so the overflow menu is always shown
        try {
            // sHasPermanentMenuKey is a private field, read by reflection; any exception is
            // swallowed and the default behaviour stays.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }

    private void pullToRefresh(){
        // Pulling down hands metricsResponse to the adapter; a reply with what 1 rebuilds the list
        // through initView.
        ptrRefresh = new PullToRefreshAdapter(metricsResponse, this);
        ptrMetrics.setOnRefreshListener(ptrRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.metricsTemplates:
                // OpenClick's own click handler is reused to start the activity; the null view is
                // passed in place of a clicked view.
                new OpenClick(this, MetricsTemplatesActivity.class).onClick(null);
                break;
            case R.id.publicMetrics:
                new OpenClick(this, Public.class).onClick(null);
                break;
            case R.id.mergeClose:
                closeMergeAlert();
                break;
            case R.id.mergeEdit:
                // Opens the group editor pre-filled with the current merge's name, description and
                // type.
                SweetAlertDialog groupDialog = new SweetAlertDialog(this);
                groupDialog.show();
                groupDialog.setContentView(R.layout.group_metrics);
                final EditText
                        groupName = (EditText) groupDialog.findViewById(R.id.groupName),
                        groupDescription = (EditText) groupDialog.findViewById(R.id.groupDescription);
                final FlowLayout metricsTypes = (FlowLayout) groupDialog.findViewById(R.id.metricsTypes);

                groupName.setText(currentMerge.getName());
                groupDescription.setText(currentMerge.getDescription());

                final MetricsController.Group mergeGroup = BrinoNo.metricsController.updateGroup(groupDialog, currentMerge.getBaseMetric().getCeoId(), 0);
                // Merge types count from 1 while child indices start at 0, so type 2 selects the
                // second type view, at index 1.
                mergeGroup.onGroupTypeSelect(metricsTypes.getChildAt(currentMerge.getType() - 1));
                break;
            case R.id.mergeDelete:
                BrinoNo.LoaderDialog.init(this, R.string.removingMerge);
                // The message content is ignored; any reply deletes the merge locally, closes the
                // dialog and dismisses the loader.
                API.removeMerge(currentMerge, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        currentMerge.deleteWithUpdate();
                        closeMergeAlert();
                        BrinoNo.LoaderDialog.dismiss();
                    }
                });
                break;
            case R.id.notification:
                // Reports the notifications as viewed; the empty Handler means the reply is not
                // processed.
                API.viewNotifications(new Handler());
                FragmentManager fm = getFragmentManager();

                // The notification item toggles: with the fragment already on the back stack it
                // closes the bar instead of adding another.
                if (fm.getBackStackEntryCount() > 0) {
                    closeNotificationBar(fm);
                    break;
                }

                findViewById(R.id.closeNotification).setVisibility(View.VISIBLE);
                // Adding to the back stack is what makes onBackPressed and the toggle above see
                // the bar as open.
                fm.beginTransaction()
                        .replace(R.id.notificationBar, new Notifications())
                        .addToBackStack("notifications")
                        .commit();
                break;
        }
    }

    /**
     * Resets both static fields, so setMergeInfo can't run again until showMerge opens a new
     * dialog.
     */
    private void closeMergeAlert(){
        mergeAlert.dismiss();
        mergeAlert = null;
        currentMerge = null;
    }

    private void closeNotificationBar(FragmentManager fm){
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slide.setAnimationListener(new NotificationCloseListener(fm));
        findViewById(R.id.notificationBar).startAnimation(slide);
        findViewById(R.id.closeNotification).setVisibility(View.GONE);
    }

    /**
     * Closes the bar without checking the back stack, unlike the notification item and
     * onBackPressed.
     */
    public void closeNotification(View view){
        FragmentManager fm = getFragmentManager();
        closeNotificationBar(fm);
    }

    /**
     * Completion signal from AddMetricsTask: hides the loader, ends a running pull-to-refresh and
     * asks SlideShow to show itself.
     */
    Handler loadingHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            brinonoLoader.setVisibility(View.GONE);
            ptrMetrics.onRefreshComplete();
            Log.i("loadingHandler", "handle");

            SlideShow.showSlideshow();
        }

    };

    /**
     * Only what 1 rebuilds the view; any other code is ignored. Used by pull-to-refresh and by
     * synchro's Loading.
     */
    Handler metricsResponse = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initView();
                    Log.i("initView", "metricsResponse");
                    break;
            }
        }

    };

    /**
     * Runs after the initial Loading in onCreate and does what the else branch there does without
     * loading.
     */
    Handler startViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            initView();
            Log.i("initView", "startViewHandler");
            navigationList();
        }

    };

    private void refreshView(){
        handler = new Handler();

        // Position 0 means synchronisation is off; other positions are turned into a delay by
        // Settings.getSynchTime and passed to postDelayed.
        int posTime = PreferenceManager.getDefaultSharedPreferences(this).getInt("SYNCHRONISATION", 0);

        if(posTime != 0) {
            int time = Settings.getSynchTime(posTime);
            handler.postDelayed(synchro, time);
        }
    }

    /**
     * False until synchro has run once, so its first run only reschedules: with delay T, nothing
     * reloads at T, the first reload happens at 2T, then every T.
     */
    boolean wasSynchro = false;
    Runnable synchro = new Runnable() {

        @Override
        public void run() {
            Log.i("initView", "synchro");
            if (wasSynchro){
                // Clears stored data and reloads it; metricsResponse then rebuilds the view.
                Loading loading = new Loading(Home.this, metricsResponse, true);
                loading.removeData();
                loading.startLoadData();
            }

            int posTime = PreferenceManager.getDefaultSharedPreferences(Home.this).getInt("SYNCHRONISATION", 0);

            // The preference is read again on every run, so switching it to 0 stops the chain
            // after the current run.
            if(posTime != 0) {
                int time = Settings.getSynchTime(posTime);
                handler.postDelayed(synchro, time);
                wasSynchro = true;
            }
        }

    };



    /**
     * Fills the empty-state title and text from HTML string resources; its button opens
     * AddMetrics.
     */
    private void initNoneMetrics(){
        TextView
                title = (TextView) findViewById(R.id.noneMetricsTitle),
                text = (TextView) findViewById(R.id.noneMetricsText);

        Button button = (Button) findViewById(R.id.noneMetricsButton);
        title.setText(Html.fromHtml(getString(R.string.firstMetricsTitle)));
        text.setText(Html.fromHtml(getString(R.string.firstMetricsText)));
        button.setOnClickListener(new OpenClick(this, AddMetrics.class));
    }

    private void firstTime(){
        List<Metrics> metricsList = Metrics.getAll();
        User user = User.getLogged();

        // Only a user with no metrics and a getPublicToHave of 0 is sent to the slideshow.
        if (metricsList.size() == 0 && user.getPublicToHave() == 0){
            new OpenClick(this, SlideShow.class).onClick(null);
        }
    }
}
