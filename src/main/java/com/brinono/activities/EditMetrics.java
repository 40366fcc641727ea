/*
 * Activity for editing one existing metric. It loads the Metrics record whose id arrives in the
 * intent extras, copies its values into the form and into private selection fields, then tracks
 * every user edit in those fields and in the changed flag. Option groups are FlowLayouts of
 * FlatButtons whose child positions map to 1-based codes. Color pickers report back through two
 * Handlers. The save menu item sends all fields to API.editMetrics with an EditMetricsHandler.
 * Back asks for confirmation only when changed is set. initialize depends on views being injected
 * and metrics being loaded first, so onCreate runs those steps in that order.
 */
package com.brinono.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.brinono.controllers.MetricsController;
import com.brinono.handlers.metrics.EditMetricsHandler;
import com.brinono.models.Marker;
import com.brinono.models.Metrics;
import com.loopj.android.http.RequestParams;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class EditMetrics extends ActionBarActivity implements View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.scrollView)
    ScrollView scrollView;

    @InjectView(R.id.metricsName)
    FlatEditText metricsName;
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
    @InjectView(R.id.metricsDesc)
    FlatEditText metricsDesc;
    @InjectView(R.id.metricsBackgroundColor)
    FlatButton metricsBackgroundColorBtn;
    @InjectView(R.id.metricsTextColor)
    FlatButton metricsTextColorBtn;
    @InjectView(R.id.metricsSize)
    FlatButton metricsSizeBtn;
    @InjectView(R.id.metricsTypes)
    FlowLayout metricsTypes;
    @InjectView(R.id.metricsInputTypes)
    FlowLayout metricsInputTypes;
    @InjectView(R.id.metricsFrequences)
    FlowLayout metricsFrequences;
    @InjectView(R.id.metricsTypeInfo)
    TextView metricsTypeInfo;
    @InjectView(R.id.metricsInputTypeInfo)
    TextView metricsInputTypeInfo;
    @InjectView(R.id.metricsAPILink)
    TextView metricsAPILink;
    @InjectView(R.id.metricsMarker)
    TextView metricsMarker;
    @InjectView(R.id.supportEmail)
    FlatEditText supportEmail;
    @InjectView(R.id.metricsStartValue)
    FlatEditText metricsStartValue;
    @InjectView(R.id.metricsBaseValue)
    FlatEditText metricsBaseValue;
    @InjectView(R.id.overMetricsTypes)
    LinearLayout overMetricsTypes;
    @InjectView(R.id.metricsBaseInfo)
    LinearLayout metricsBaseInfo;
    @InjectView(R.id.reverseToggle)
    FlatToggleButton reverseToggle;
    @InjectView(R.id.additionalOptionsLayout)
    LinearLayout additionalOptionsLayout;

    /**
     * Loaded once in onCreate; initialize and save both read it, so it must be non-null by the
     * time they run.
     */
    Metrics metrics;
    private String apiKey;

    /**
     * Selection codes, 1-based to match button position plus one; 0 means nothing has been chosen
     * yet and is what gets sent if no button ever sets it.
     */
    private int metricsType = 0;
    private int metricsInputType = 0;
    private int metricsFrequency = 0;
    /**
     * Display size code; metricsSizeClick keeps it at 1 or 2 after the first tap.
     */
    private int size = 0;
    /**
     * Server id of the chosen marker; 0 means no marker and makes save leave the marker parameter
     * out.
     */
    private int markerId = 0;
    /**
     * 1 when reverseToggle is checked, 0 otherwise; sent only while the base value field is
     * visible.
     */
    private int reverse = 0;
    private String metricsBackgroundColor = "#2c2c2c";
    private String metricsTextColor = "#ffffff";

    /**
     * Created anew by initLoadingAlert on each save, so it stays null until the first save.
     */
    EditMetricsHandler editMetricsHandler;
    SweetAlertDialog confirmAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_metrics);
        // Binds all @InjectView fields and @OnClick methods; every view access below relies on
        // this having run.
        ButterKnife.inject(this);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // The record is loaded only when an "id" extra is present.
        if (bundle.get("id") != null) {
            metrics = Metrics.getByCeoId(bundle.getInt("id"));
        }
        // Runs after injection because it writes into the bound views and reads metrics.
        initialize();
        BrinoNo.setupUI(this, scrollView);
        BrinoNo.sendAnalytics(this);
    }

    private void initialize() {
        // basic information
        metricsName.setText(metrics.getName());
        metricsDesc.setText(metrics.getDescription());
        metricsLinkEmail.setText(metrics.getEmailLink());
        // type
        FlatButton btnType = (FlatButton) metricsTypes.getChildAt(metrics.getType() - 1);
        metricsType = metrics.getType();
        onSelectOption(btnType);
        // select power way
        int btnI = metrics.getInputType() - 1;
        if (metrics.getInputType() == MetricsController.METRICS_EMAIL) {
            btnI = 1;
        }
        if (metrics.getInputType() == MetricsController.METRICS_API) {
            btnI = 2;
        }
        FlatButton btnInputType = (FlatButton) metricsInputTypes.getChildAt(btnI);
        metricsInputType = metrics.getInputType();
        // onSelectPowerWay hides both detail panels, so the matching panel is made visible again
        // just below.
        onSelectPowerWay(btnInputType);
        if (metrics.getInputType() == MetricsController.METRICS_EMAIL) {
            metricsLinkMore.setVisibility(View.VISIBLE);
            // Position is frequencyLink - 1. getChildAt returns null for an out-of-range index,
            // such as -1 when frequencyLink is 0, which the null check skips.
            FlatButton btnFrequency = (FlatButton) metricsFrequences.getChildAt(metrics.getFrequencyLink() - 1);
            if (btnFrequency != null) {
                // The theme is applied directly instead of through onSelectLinkFrequency, so the
                // other frequency buttons keep their current theme.
                btnFrequency.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
            }
            metricsFrequency = metrics.getFrequencyLink();
        }
        if (metrics.getInputType() == MetricsController.METRICS_API) {
            metricsAPIMore.setVisibility(View.VISIBLE);
        }
        // text watchers
        metricsName.addTextChangedListener(textsWatcher);
        metricsDesc.addTextChangedListener(textsWatcher);
        metricsLinkEmail.addTextChangedListener(textsWatcher);
        metricsBaseValue.addTextChangedListener(textsWatcher);
        supportEmail.addTextChangedListener(textsWatcher);
        // background color
        int[] bgColors = {Color.BLACK, Color.BLACK, Color.parseColor(metrics.getBackgroundColor()), Color.BLACK};
        metricsBackgroundColorBtn.getAttributes().setColors(bgColors);
        metricsBackgroundColor = metrics.getBackgroundColor();
        // text color
        int[] txColors = {Color.BLACK, Color.BLACK, Color.parseColor(metrics.getTextColor()), Color.BLACK};
        metricsTextColorBtn.getAttributes().setColors(txColors);
        metricsTextColor = metrics.getTextColor();
        // size
        size = metrics.getSize();
        metricsSizeBtn.setText(metrics.getTextBySize());
        // other
        metricsBaseValue.setText(String.valueOf(metrics.getBaseValue()));
        // The start value input is always hidden when editing.
        metricsStartValue.setVisibility(View.GONE);
        // no base value for types 2 and 3
        if (metrics.getType() == MetricsController.METRICS_LABEL || metrics.getType() == MetricsController.METRICS_STATUS) {
            metricsBaseValue.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) metricsBaseValue.getLayoutParams();
            lp.leftMargin = 0;
            metricsBaseValue.setLayoutParams(lp);
        }
        // marker
        if (metrics.getMarker() != null) {
            metricsMarker.setText(metrics.getMarker().getValue());
            markerId = metrics.getMarker().getCeoId();
        }

        // The copyable API link is a fixed prefix followed by the metric's key.
        apiKey = metrics.getApiKey();
        metricsAPILink.setText("https://cloud.dashboard.example/api/fill/" + apiKey);

        // Clears the flag set by the selection helpers and the base value watcher during the fill,
        // so only real user edits trigger the discard prompt.
        changed = false;

        FlatButton btnTypeNumber = (FlatButton) findViewById(R.id.metricsTypeNumber);
        FlatButton metricsTypeSwitch = (FlatButton) findViewById(R.id.metricsTypeSwitch);
        FlatButton metricsTypeLabel = (FlatButton) findViewById(R.id.metricsTypeLabel);
        FlatButton metricsTypeCounter = (FlatButton) findViewById(R.id.metricsTypeCounter);
        FlatButton metricsTypeValueInTime = (FlatButton) findViewById(R.id.metricsTypeValueInTime);

        // All five type buttons start disabled; only a number metric gets two of them enabled
        // again, so every other type is locked.
        btnTypeNumber.setEnabled(false);
        metricsTypeSwitch.setEnabled(false);
        metricsTypeLabel.setEnabled(false);
        metricsTypeCounter.setEnabled(false);
        metricsTypeValueInTime.setEnabled(false);

        switch (metrics.getType()) {
            case MetricsController.METRICS_NUMBER:
                btnTypeNumber.setEnabled(true);
                metricsTypeValueInTime.setEnabled(true);
                break;
            default:
                break;
        }

        // Together with the hidden-field branch above, this leaves the base value's left margin at
        // 0 in both cases.
        if(metricsBaseValue.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) metricsBaseValue.getLayoutParams();
            lp.leftMargin = 0;
            metricsBaseValue.setLayoutParams(lp);
        }

        metricsBaseValue.setOnFocusChangeListener(this);

        // The listener is set before setChecked so a stored reverse flag of 1 fires
        // onCheckedChanged and sets reverse to 1; when the stored flag is 0 the toggle's checked
        // state need not change and reverse keeps its default 0.
        reverseToggle.setOnCheckedChangeListener(this);
        reverseToggle.setChecked(metrics.getReverseReference() == 1);
    }

    // CLICKS
    @OnClick(R.id.metricsPowerWayLink)
    void submit() {
        // onSelectPowerWay hides both panels, then the link panel is shown again.
        onSelectPowerWay(metricsPowerWayLink);
        metricsLinkMore.setVisibility(View.VISIBLE);
        // The scroll and focus are posted 200 ms later instead of run immediately, so they act on
        // the scroll view after the panel made visible above.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                metricsLinkEmail.requestFocus();
            }
        }, 200);
    }

    @OnClick(R.id.metricsPowerWayAPI)
    void submitWayApi() {
        // Same sequence as submit, for the API panel, without moving focus.
        onSelectPowerWay(metricsPowerWayAPI);
        metricsAPIMore.setVisibility(View.VISIBLE);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 200);
    }

    @OnClick(R.id.metricsBackgroundColor)
    void metricsSelectBgColor() {
        // The dialog is seeded with the current color and reports a chosen color string through
        // backgroundHandler.
        Colors.initColorDialog(this, backgroundHandler, metricsBackgroundColor);
    }

    @OnClick(R.id.metricsTextColor)
    void metricsSelectTxColor() {
        Colors.initColorDialog(this, textColorHandler, metricsTextColor);
    }

    @OnClick(R.id.metricsSize)
    void metricsSizeClick() {
        changed = true;
        // Toggles between 1 and 2; any other value, including the initial 0, becomes 1.
        if (size == 1) {
            size = 2;
        } else {
            size = 1;
        }
        metricsSizeBtn.setText(Metrics.getTextBySize(size));
    }

    @OnClick(R.id.metricsMarker)
    void metricsSelectMarker() {
        // The dialog is shown before setContentView, and its inner views are looked up only after
        // the custom layout is set. A new dialog is built on every tap.
        final SweetAlertDialog markerDialog = new SweetAlertDialog(this);
        markerDialog.show();
        markerDialog.setContentView(R.layout.alert_markers);
        FlowLayout markersFrame = (FlowLayout) markerDialog.findViewById(R.id.markersFrame);
        // The "none" option clears the marker; with markerId at 0, save sends no marker.
        FlatButton noneMarker = (FlatButton) markerDialog.findViewById(R.id.markerNone);

        noneMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerDialog.dismiss();
                changed = true;
                metricsMarker.setText(getText(R.string.none));
                markerId = 0;
            }
        });

        // One row per stored marker is inflated into the frame; an empty list leaves only the
        // "none" option.
        List<Marker> markers = Marker.getAll();
        for (final Marker marker : markers) {
            LinearLayout markerView = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_item, markersFrame, false);
            TextView markerValue = (TextView) markerView.findViewById(R.id.markerValue);
            markerValue.setText(marker.getValue());
            markersFrame.addView(markerView);

            // Each listener captures its own final marker, so a tap stores that row's value and
            // id.
            markerValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerDialog.dismiss();
                    changed = true;
                    metricsMarker.setText(marker.getValue());
                    markerId = marker.getCeoId();
                }
            });
        }
    }

    // MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_metrics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the home and save items; only unhandled items take the superclass
        // result.
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionSaveMetric:
                // Must run first: it creates editMetricsHandler, which is null before the first
                // save and is used on the next line.
                initLoadingAlert();
                // The CLEAR message is queued to the handler before the request is started.
                editMetricsHandler.obtainMessage(API.CLEAR).sendToTarget();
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
                requestParams.put("supportEmail", supportEmail.getText().toString());
                // The base value is sent as entered text, even when the field is hidden.
                requestParams.put("baseValue", metricsBaseValue.getText().toString());
                // Reverse is sent only while the base value field is visible, which initialize
                // decides from the metric's type.
                if (metricsBaseValue.getVisibility() == View.VISIBLE) {
                    requestParams.put("reverseReference", reverse);
                }
                // Any positive id is sent; 0 from the "none" option means the parameter is left
                // out.
                if (markerId > 0) {
                    requestParams.put("marker", markerId);
                }
                API.editMetrics(editMetricsHandler, requestParams, metrics.getCeoId());
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Without edits the activity closes at once; otherwise the activity closes only if the
        // warning dialog is confirmed, and Cancel keeps it open.
        if (changed) {
            confirmAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(BrinoNo.getString(this, R.string.ceoBack))
                    .setContentText(BrinoNo.getString(this, R.string.confirmDiscardChanges))
                    .setConfirmText(BrinoNo.getString(this, R.string.ceoYes))
                    .setCancelText(BrinoNo.getString(this, R.string.ceoNo))
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    });
            confirmAlertDialog.show();
        } else {
            finish();
        }
    }

    // EVENTS
    public void onSelectOption(View view) {
        // Resets every sibling button to the plain theme, records position + 1 of the tapped one
        // as metricsType (e.g. the second button gives 2) and shows that type's info text. Every
        // child of the parent must be a FlatButton, or the cast fails.
        changed = true;
        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            FlatButton childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());
            if (parentView.getChildAt(i) == view) {
                metricsType = i + 1;
                metricsTypeInfo.setText(MetricsController.getTypeInfo(i + 1));
                metricsTypeInfo.setVisibility(View.VISIBLE);
            }
        }
        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
    }

    /**
     * Like onSelectOption, but positions map to input-type codes through MetricsController
     * constants. It ends by hiding both detail panels, so callers must show the one they want
     * afterwards.
     */
    public void onSelectPowerWay(View view) {
        changed = true;
        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            FlatButton childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());
            // Position to code: 0 -> 1, 1 -> 3, 2 -> 2. The info text is looked up by the code.
            if (parentView.getChildAt(i) == view) {
                if (i == 1) {
                    metricsInputType = MetricsController.METRICS_EMAIL;
                } else if (i == 2) {
                    metricsInputType = MetricsController.METRICS_API;
                } else {
                    metricsInputType = i + 1;
                }
                metricsInputTypeInfo.setText(MetricsController.getInputTypeInfo(metricsInputType));
                metricsInputTypeInfo.setVisibility(View.VISIBLE);
            }
        }
        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
        metricsLinkMore.setVisibility(View.GONE);
        metricsAPIMore.setVisibility(View.GONE);
    }

    /**
     * Records position + 1 of the tapped frequency button and highlights it; no info text is shown
     * for frequencies.
     */
    public void onSelectLinkFrequency(View view) {
        changed = true;
        FlatButton flatButton = (FlatButton) view;
        FlowLayout parentView = (FlowLayout) flatButton.getParent();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            FlatButton childButton = (FlatButton) parentView.getChildAt(i);
            childButton.getAttributes().setTheme(R.array.dark, getResources());
            if (parentView.getChildAt(i) == view) {
                metricsFrequency = i + 1;
            }
        }
        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, getResources());
    }

    public void coppyApiUrl(View v) {
        // Copies the text currently shown in the API link label as plain text, then confirms with
        // a short toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("api url", metricsAPILink.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.coppied, Toast.LENGTH_SHORT).show();
    }

    // HANDLERS
    Handler backgroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            changed = true;
            metricsBackgroundColor = (String) msg.obj;
            int[] bgColors = {Color.BLACK, Color.BLACK, Color.parseColor(metricsBackgroundColor), Color.BLACK};
            metricsBackgroundColorBtn.getAttributes().setColors(bgColors);
        }
    };

    Handler textColorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            changed = true;
            metricsTextColor = (String) msg.obj;
            int[] txColors = {Color.BLACK, Color.BLACK, Color.parseColor(metricsTextColor), Color.BLACK};
            metricsTextColorBtn.getAttributes().setColors(txColors);
        }
    };

    // Alerts
    private void initLoadingAlert() {
        // Shows the saving loader and binds a fresh handler to this activity for the response.
        BrinoNo.LoaderDialog.init(this, R.string.savingMetrics);
        editMetricsHandler = new EditMetricsHandler(this);
    }

    // Etc
    boolean changed = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The info panel appears on focus but hides on blur only if the base value is empty, so it
        // stays open while a value is entered.
        if (hasFocus) {
            metricsBaseInfo.setVisibility(View.VISIBLE);
        } else if (metricsBaseValue.getText().length() <= 0) {
            metricsBaseInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only reverse is updated; toggling it does not set changed.
        reverse = (isChecked) ? 1 : 0;
    }

    /**
     * A single watcher is shared by five fields; any character change marks the form as changed.
     */
    TextWatcher textsWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changed = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void showAdditionalOptions(View view) {
        // Each call flips the additional options panel between shown and gone.
        if (additionalOptionsLayout.getVisibility() == View.GONE) {
            additionalOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            additionalOptionsLayout.setVisibility(View.GONE);
        }
    }
}
