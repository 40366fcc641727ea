/*
 * Activity form for creating a metric. onCreate binds the views, picks a random background color
 * and applies both colors through the two color handlers, then shows a first-run screen once per
 * logged user. The option, size, color, marker and toggle handlers each record one choice in
 * private fields, and typeChanged shows or hides the value inputs to match the chosen type. The
 * save menu item collects those fields and the text inputs into RequestParams and passes them to
 * API.addMetrics with a fresh AddMetricsHandler. The changed flag links editing to onBackPressed,
 * which asks for confirmation before discarding.
 */
package com.brinono.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Colors;
import com.brinono.R;
import com.brinono.click.OpenClick;
import com.brinono.controllers.MetricsController;
import com.brinono.handlers.metrics.AddMetricsHandler;
import com.brinono.models.Marker;
import com.brinono.models.Metrics;
import com.brinono.models.User;
import com.loopj.android.http.RequestParams;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;
import java.util.Random;

public class AddMetrics extends AppCompatActivity implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.scrollView)
    ScrollView scrollView;
    @InjectView(R.id.metricsName)
    FlatEditText metricsName;
    @InjectView(R.id.metricsDesc)
    FlatEditText metricsDesc;
    @InjectView(R.id.metricsPowerWayAPI)
    FlatButton metricsPowerWayAPI;
    @InjectView(R.id.metricsPowerWayLink)
    FlatButton metricsPowerWayLink;

    @InjectView(R.id.metricsLinkMore)
    LinearLayout metricsLinkMore;
    @InjectView(R.id.metricsAPIMore)
    LinearLayout metricsAPIMore;

    @InjectView(R.id.metricsLinkEmail)
    FlatEditText metricsLinkEmail;

    @InjectView(R.id.metricsBackgroundColor)
    FlatButton metricsBackgroundColorBtn;
    @InjectView(R.id.metricsTextColor)
    FlatButton metricsTextColorBtn;
    @InjectView(R.id.metricsSize)
    FlatButton metricsSizeBtn;

    @InjectView(R.id.metricsTypeInfo)
    TextView metricsTypeInfo;
    @InjectView(R.id.metricsMarker)
    TextView metricsMarker;
    @InjectView(R.id.metricsAPILink)
    TextView metricsAPILink;
    @InjectView(R.id.metricsInputTypeInfo)
    TextView metricsInputTypeInfo;
    @InjectView(R.id.supportEmail)
    FlatEditText supportEmail;

    @InjectView(R.id.metricsStartValue)
    FlatEditText metricsStartValue;
    @InjectView(R.id.metricsBaseValue)
    FlatEditText metricsBaseValue;
    @InjectView(R.id.metricsBaseInfo)
    LinearLayout metricsBaseInfo;

    @InjectView(R.id.reverseToggle)
    FlatToggleButton reverseToggle;

    @InjectView(R.id.additionalOptionsLayout)
    LinearLayout additionalOptionsLayout;

    /**
     * Type chosen through onSelectOption, as the button's position plus one; it stays 0 until a
     * type button is tapped.
     */
    private int metricsType = 0;
    /**
     * Input mode chosen through onSelectPowerWay, mapped from the button position; 0 means no mode
     * has been picked.
     */
    private int metricsInputType = 0;
    /**
     * Position plus one of the chosen frequency button from onSelectLinkFrequency; 0 until one is
     * chosen.
     */
    private int metricsFrequency = 0;
    /**
     * Alternates between 1 and 2 through metricsSizeClick and is sent as "size".
     */
    private int size = 1;

    /**
     * Marker chosen in the marker dialog; 0 stands for the "none" choice and is also the starting
     * value.
     */
    private int markerId = 0;

    /**
     * 1 when reverseToggle is checked and 0 otherwise; sent as "reverseReference" only while the
     * base value field is visible.
     */
    private int reverse = 0;

    /**
     * Hex color strings that are sent with the metric. onCreate replaces the background default
     * with a random palette entry, and the color handlers replace either one when the user picks a
     * color.
     */
    private String metricsBackgroundColor = "#2c2c2c";
    private String metricsTextColor = "#ffffff";

    /**
     * Set only while the API input mode is selected, and null otherwise, so a save in any other
     * mode sends a null key.
     */
    private String apiKey;

    // App vars
    AddMetricsHandler addMetricsHandler;
    /**
     * Stays 0 unless the launching intent carries a "side" extra. When it equals OpenClick.BOTTOM,
     * the activity swaps the up icon and uses the up-to-bottom exit animation.
     */
    int startFromSide;

    /**
     * Set by edits to the name field and by the three option handlers, and read only by
     * onBackPressed to decide whether to ask before discarding. Edits to the other text fields do
     * not set it.
     */
    boolean changed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_metrics);
        // Injection has to follow setContentView, because every bound view is looked up as
        // required in the inflated layout.
        ButterKnife.inject(this);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The extras bundle is read directly here, so the code expects the launching intent to
        // carry extras; only the "side" entry inside it is optional.
        Bundle bundle = getIntent().getExtras();
        if (bundle.get("side") != null) {
            startFromSide = bundle.getInt("side");
        }

        // init Actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (startFromSide == OpenClick.BOTTOM) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigate_up);
        }

        metricsName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                changed = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Picks one of the first seven palette entries (nextInt(7) gives 0 to 6), so Colors.colors
        // needs at least seven entries. Each entry's three ints are formatted as two-digit hex,
        // for example {44, 44, 44} becomes "#2c2c2c".
        Colors colors = new Colors();
        Random random = new Random();
        Integer[] color = colors.colors.get(random.nextInt(7));
        metricsBackgroundColor = String.format("#%02x%02x%02x", color[0], color[1], color[2]);
        // Goes through the handler rather than setting the button directly, so the same code path
        // applies colors from here and from the color dialog. The message is handled on the main
        // looper after onCreate returns.
        backgroundHandler.obtainMessage(1, metricsBackgroundColor).sendToTarget();

        textColorHandler.obtainMessage(1, metricsTextColor).sendToTarget();

        BrinoNo.setupUI(this, scrollView);
        // The activity itself listens for focus on the base value field, which shows or hides its
        // info panel, and for check changes on reverseToggle.
        metricsBaseValue.setOnFocusChangeListener(this);

        reverseToggle.setOnCheckedChangeListener(this);

        firstTime();

        BrinoNo.sendAnalytics(this);

    }

    /**
     * Called after each type selection. Status, counter and label types hide the base value and
     * its info panel; all other types show the base value field again, and its info panel
     * reappears when the field gains focus. Label takes free text as the start value while the
     * other types take signed decimals, and status hides the start value entirely.
     */
    private void typeChanged()
    {
        if(metricsType == MetricsController.METRICS_STATUS || metricsType == MetricsController.METRICS_COUNTER || metricsType == MetricsController.METRICS_LABEL)
        {
            metricsBaseValue.setVisibility(View.GONE);
            metricsBaseInfo.setVisibility(View.GONE);
        }
        else
            metricsBaseValue.setVisibility(View.VISIBLE);

        if(metricsType == MetricsController.METRICS_LABEL)
            metricsStartValue.setInputType(InputType.TYPE_CLASS_TEXT);
        else
            metricsStartValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        if(metricsType == MetricsController.METRICS_STATUS)
        {
            metricsStartValue.setVisibility(View.GONE);
        }
        else
        {
            metricsStartValue.setVisibility(View.VISIBLE);
        }

    }

    /**
     * onSelectPowerWay hides both detail panels at its end, so the link panel has to be made
     * visible after that call. Reversing the two steps would leave the panel hidden.
     */
    @OnClick(R.id.metricsPowerWayLink)
    void submit() {
        onSelectPowerWay(metricsPowerWayLink);
        metricsLinkMore.setVisibility(View.VISIBLE);

        // The 200 ms delay lets the newly visible panel take its place in the layout before
        // fullScroll runs, so the scroll reaches the panel's bottom, and the focus then lands on
        // the email field.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                metricsLinkEmail.requestFocus();
            }
        }, 200);
    }

    /**
     * Same order as submit: select the API input mode first, which hides both panels, then reveal
     * the API panel and scroll down to it.
     */
    @OnClick(R.id.metricsPowerWayAPI)
    void submitWayApi() {
        onSelectPowerWay(metricsPowerWayAPI);
        metricsAPIMore.setVisibility(View.VISIBLE);

        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 200);
    }

    @OnClick(R.id.metricsBackgroundColor)
    void metricsSelectBgColor() {
        Colors.initColorDialog(this, backgroundHandler, metricsBackgroundColor);
    }

    @OnClick(R.id.metricsTextColor)
    void metricsSelectTxColor() {
        Colors.initColorDialog(this, textColorHandler, metricsTextColor);
    }

    /**
     * The dialog is shown before setContentView and the findViewById calls, so the marker views
     * are looked up in the dialog's own content. Picking the "none" button or any marker dismisses
     * the dialog and records the choice in markerId.
     */
    @OnClick(R.id.metricsMarker)
    void metricsSelectMarker() {

        // create dialog
        final SweetAlertDialog markerDialog = new SweetAlertDialog(AddMetrics.this);
        markerDialog.show();
        markerDialog.setContentView(R.layout.alert_markers);
        FlowLayout markersFrame = (FlowLayout) markerDialog.findViewById(R.id.markersFrame);

        FlatButton noneMarker = (FlatButton) markerDialog.findViewById(R.id.markerNone);
        noneMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                markerDialog.dismiss();

                metricsMarker.setText(getText(R.string.none));
                markerId = 0;

            }
        });

        List<Marker> markers = Marker.getAll();
        Log.i("markers", markers.size() + "");
        LinearLayout markerView;
        TextView markerValue;

        for (final Marker marker : markers) {
            // Each marker row is inflated against markersFrame without being attached, then added
            // explicitly. The final loop variable lets each row's click handler report its own
            // marker's text and id.
            markerView = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_item, markersFrame, false);
            markerValue = (TextView) markerView.findViewById(R.id.markerValue);
            markerValue.setText(marker.getValue());

            markersFrame.addView(markerView);

            markerValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    markerDialog.dismiss();

                    metricsMarker.setText(marker.getValue());
                    markerId = marker.getCeoId();

                }
            });
        }
    }

    @OnClick(R.id.metricsSize)
    void metricsSizeClick() {
        // Any value other than 1 becomes 1, so size always ends up as 1 or 2: 1 gives 2, and 2
        // gives 1.
        if (size == 1) {
            size = 2;
        } else
            size = 1;

        metricsSizeBtn.setText(Metrics.getTextBySize(size));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_metrics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.actionSaveMetric:

                // start loading
                initLoadingAlert();

                // Sends API.CLEAR to the new handler before the request is issued.
                addMetricsHandler.obtainMessage(API.CLEAR).sendToTarget();

                RequestParams requestParams = new RequestParams();
                requestParams.put("name", metricsName.getText().toString());
                requestParams.put("description", metricsDesc.getText().toString());
                requestParams.put("type", metricsType);
                requestParams.put("inputType", metricsInputType);
                requestParams.put("backgroundColor", metricsBackgroundColor);
                requestParams.put("textColor", metricsTextColor);
                requestParams.put("size", size);
                requestParams.put("emailLink", metricsLinkEmail.getText().toString());
                requestParams.put("frequencyLink", metricsFrequency);
                requestParams.put("marker", markerId);
                requestParams.put("apiKey", apiKey);
                requestParams.put("supportEmail", supportEmail.getText().toString());
                requestParams.put("value", metricsStartValue.getText().toString());
                requestParams.put("baseValue", metricsBaseValue.getText().toString());

                // The base value field is visible only for types other than status, counter and
                // label (see typeChanged), so "reverseReference" is added only when the metric
                // type uses a base value.
                if(metricsBaseValue.getVisibility() == View.VISIBLE)
                    requestParams.put("reverseReference", reverse);


                API.addMetrics(addMetricsHandler, requestParams);

                return false;
            case android.R.id.home:
                onBackPressed();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    // on back pressed handler
    @Override
    public void onBackPressed() {

        // Without changes the screen closes at once. Otherwise a warning dialog asks first, and
        // only its confirm button finishes the activity, using the same bottom-side animation as
        // the direct path.
        if (changed) {

            SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(BrinoNo.getString(this, R.string.ceoBack))
                    .setContentText(BrinoNo.getString(this, R.string.confirmDiscardChanges))
                    .setConfirmText(BrinoNo.getString(this, R.string.ceoYes))
                    .setCancelText(BrinoNo.getString(this, R.string.ceoNo))
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            AddMetrics.this.finish();


                            if (startFromSide == OpenClick.BOTTOM) {
                                //from down to up
                                AddMetrics.this.overridePendingTransition(R.anim.in_up_to_bottom, R.anim.out_bottom_to_up);
                            }
                        }
                    });


            alertDialog.show();
        } else {
            this.finish();

            if (startFromSide == OpenClick.BOTTOM) {
                //from down to up
                this.overridePendingTransition(R.anim.in_up_to_bottom, R.anim.out_bottom_to_up);
            }
        }
    }

    // handle onClick handler for all option buttons
    public void onSelectOption(View view) {
        // Every child of the clicked button's FlowLayout is cast to FlatButton, so that parent
        // must hold only FlatButtons. All children get the dark theme and the clicked one gets the
        // hard dark theme. The type is the position plus one, for example the third button gives
        // type 3, and typeChanged then updates which value inputs are visible.
        changed = true;

        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        FlatButton childButton;

        for (int i = 0; i < parentView.getChildCount(); i++) {
            childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());

            if (parentView.getChildAt(i) == view) {
                metricsType = i + 1;
                metricsTypeInfo.setText(MetricsController.getTypeInfo(i + 1));
                metricsTypeInfo.setVisibility(View.VISIBLE);
            }
        }

        typeChanged();

        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
    }

    public void onSelectPowerWay(View view) {
        // Uses the same highlight scheme as onSelectOption and also sets changed.
        changed = true;

        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        FlatButton childButton;

        for (int i = 0; i < parentView.getChildCount(); i++) {
            childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());

            if (parentView.getChildAt(i) == view) {

                // Position to input type: 0 gives 1, 1 gives 3, 2 gives 2, and later positions
                // give i + 1. The info text follows the mapped input type.
                if(i == 1) {
                    metricsInputType = MetricsController.METRICS_EMAIL;
                }else if(i == 2) {
                    metricsInputType = MetricsController.METRICS_API;
                }else {
                    metricsInputType = i + 1;
                }

                metricsInputTypeInfo.setText(MetricsController.getInputTypeInfo(metricsInputType));
                metricsInputTypeInfo.setVisibility(View.VISIBLE);

                // Only the API input mode gets a fresh random key and a fill link built from it.
                // Any other mode clears both, so a previously generated key is dropped when the
                // user switches away.
                if (metricsInputType == MetricsController.METRICS_API) {
                    apiKey = BrinoNo.randomString();
                    metricsAPILink.setText("https://api-host.example/api/fill/" + apiKey);
                } else {
                    apiKey = null;
                    metricsAPILink.setText(null);
                }
            }
        }



        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());

        // Both detail panels are hidden on every mode change; submit and submitWayApi re-show
        // theirs afterwards.
        metricsLinkMore.setVisibility(View.GONE);
        metricsAPIMore.setVisibility(View.GONE);
    }

    public void onSelectLinkFrequency(View view) {
        // Highlights the chosen frequency button the same way as the other option groups and
        // stores its position plus one in metricsFrequency.
        changed = true;

        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        FlatButton childButton;

        for (int i = 0; i < parentView.getChildCount(); i++) {
            childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());

            if (parentView.getChildAt(i) == view) {
                metricsFrequency = i + 1;
            }
        }

        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
    }

    /**
     * Copies the link text currently shown; outside API mode that text is empty, because
     * onSelectPowerWay clears it.
     */
    public void coppyApiUrl(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("api url", metricsAPILink.getText().toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, R.string.coppied, Toast.LENGTH_SHORT).show();
    }

    // Receives the chosen background color and applies it to its button
    Handler backgroundHandler = new Handler() {
        // msg.obj has to be a color string that Color.parseColor accepts, because parseColor
        // throws on anything it cannot parse. The chosen color is the third of the button's four
        // color slots, and the other three slots stay black.
        @Override
        public void handleMessage(Message msg) {
            metricsBackgroundColor = (String) msg.obj;
            int[] bgColors = {Color.BLACK, Color.BLACK, Color.parseColor(metricsBackgroundColor), Color.BLACK};
            metricsBackgroundColorBtn.getAttributes().setColors(bgColors);
        }
    };

    // Receives the chosen text color and applies it to its button
    Handler textColorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Works the same way as the background handler but updates metricsTextColor and the
            // text color button.
            metricsTextColor = (String) msg.obj;
            int[] txColors = {Color.BLACK, Color.BLACK, Color.parseColor(metricsTextColor), Color.BLACK};
            metricsTextColorBtn.getAttributes().setColors(txColors);
        }
    };

    /**
     * Replaces addMetricsHandler on every save, so each request reports to a handler created for
     * that attempt.
     */
    private void initLoadingAlert() {
        BrinoNo.LoaderDialog.init(this, R.string.progressAddingMetrics);

        addMetricsHandler = new AddMetricsHandler(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The info panel appears whenever the base value field gains focus. On losing focus it
        // hides only if the field is still empty, so a typed value keeps its explanation visible.
        if (hasFocus) {
            metricsBaseInfo.setVisibility(View.VISIBLE);
        } else {
            if (metricsBaseValue.getText().length() <= 0)
                metricsBaseInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        reverse = isChecked ? 1 : 0;
    }

    /**
     * The preference key includes the logged user's getCeoId, so each user sees the FirstTime
     * screen once. A missing key counts as first time, and commit writes the false flag
     * synchronously once that screen has been opened.
     */
    private void firstTime() {
        // check if is running for the first time
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();

        User loggedUser = User.getLogged();

        if (sharedPrefs.getBoolean("FIRST_TIME_ADD_" + loggedUser.getCeoId(), true)) {
            OpenClick openClick = new OpenClick(this, FirstTime.class);
            openClick.onClick(null);

            prefEditor.putBoolean("FIRST_TIME_ADD_" + loggedUser.getCeoId(), false);
            prefEditor.commit();
        }
    }

    /**
     * Toggles between visible and gone; any state other than GONE, including INVISIBLE, switches
     * to GONE.
     */
    public void showAdditionalOptions( View v )
    {
        if(additionalOptionsLayout.getVisibility() == View.GONE)
            additionalOptionsLayout.setVisibility(View.VISIBLE);
        else
            additionalOptionsLayout.setVisibility(View.GONE);
    }
}
