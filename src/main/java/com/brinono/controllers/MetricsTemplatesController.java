/*
 * Shows metric template cards in a MetricsLayout and lets the user add a template to their
 * metrics. Each card is identified by the integer it holds as text in its metricsId view:
 * update(template) uses that integer to refresh a matching card or inflate a new one, and
 * checkEmpty toggles a placeholder. check opens a dialog for one card; its subscribe button posts
 * the id to the API, and metricsTemplateSaveHandler handles the reply. The activity, layout and
 * checkedIds are static, so a new instance replaces them for all instances. setMenu must be called
 * before setAllAlpha or showMenuByAlpha.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.elements.MetricsLayout;
import com.brinono.elements.MetricsView;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.PublicModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsTemplatesController implements View.OnClickListener {
    static Activity activity;
    static MetricsLayout metricsLayout;
    /**
     * Each construction replaces this with a new empty list.
     */
    public static List<Integer> checkedIds;
    /**
     * Holds the dialog opened by check; while it is null, onClick ignores every click.
     */
    SweetAlertDialog currentAlert = null;
    public static int totalPages = 1;
    private ImageView brinonoLoader;

    BootstrapButton emptyMetricsTemplates;
    Menu menu;

    public MetricsTemplatesController(Activity activity, MetricsLayout metricsLayout, ImageView brinonoLoader) {
        // These are static fields, so this constructor changes them for every existing instance
        // too.
        this.activity = activity;
        this.metricsLayout = metricsLayout;
        this.brinonoLoader = brinonoLoader;
        checkedIds = new ArrayList<>();
        // The placeholder is looked up once here; checkEmpty later toggles its visibility.
        emptyMetricsTemplates = (BootstrapButton) activity.findViewById(R.id.emptyMetricsTemplates);
    }

    public void visible() {
        metricsLayout.setVisibility(View.VISIBLE);
    }

    public void gone() {
        metricsLayout.setVisibility(View.GONE);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Matching is by getCeoId: if a card with id 7 already exists it is refilled in place;
     * otherwise a new card is appended.
     */
    public void update(final MetricsTemplate metrics) {
        LinearLayout metricsItem = getMetricsViewById(metrics.getCeoId());
        if (metricsItem != null) {
            update(metrics, metricsItem);
        } else {
            add(metrics);
        }
    }

    public void add(final MetricsTemplate metricTemplate) {
        if (metricTemplate != null) {
            if (metricsLayout != null) {
                // The card is inflated without attaching, so it is filled on the calling thread
                // before the UI thread adds it.
                final MetricsView metricsItem = (MetricsView) activity.getLayoutInflater().inflate(R.layout.metrics_layout_small, metricsLayout, false);
                update(metricTemplate, metricsItem);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        metricsLayout.addView(metricsItem, false);
                    }
                });
                // Both this check and the add go through runOnUiThread in order, so the child
                // count includes the new card.
                checkEmpty();
            }
        }
    }

    public void update(final MetricsTemplate metricTemplate, LinearLayout metricsItem) {
        TextView metricName = (TextView) metricsItem.findViewById(R.id.metricName);
        TextView metricDescription = (TextView) metricsItem.findViewById(R.id.metricDescription);
        TextView metricValue = (TextView) metricsItem.findViewById(R.id.metricValue);

        TextView metricLastUpdate = (TextView) metricsItem.findViewById(R.id.metricLastUpdate);
        TextView metricsId = (TextView) metricsItem.findViewById(R.id.metricsId);
        ImageView specialBg = (ImageView) metricsItem.findViewById(R.id.specialBg);
        final RelativeLayout quotesBg = (RelativeLayout) metricsItem.findViewById(R.id.quotesBg);

        FontAwesomeText referenceIcon = (FontAwesomeText) metricsItem.findViewById(R.id.referenceIcon);
        TextView referenceValue = (TextView) metricsItem.findViewById(R.id.referenceValue);
        TextView shareCount = (TextView) metricsItem.findViewById(R.id.shareCount);
        TextView externalShareCount = (TextView) metricsItem.findViewById(R.id.externalShareCount);
        LinearLayout referenceOver = (LinearLayout) metricsItem.findViewById(R.id.referenceOver);
        LinearLayout shareCountOver = (LinearLayout) metricsItem.findViewById(R.id.shareCountOver);
        LinearLayout externalShareCountOver = (LinearLayout) metricsItem.findViewById(R.id.externalShareCountOver);

        RelativeLayout externalMetric = (RelativeLayout) metricsItem.findViewById(R.id.externalMetric);

        String value = metricTemplate.getRoundValue();
        // getIdByView later parses this text, so it must stay a plain integer or lookups throw
        // NumberFormatException.
        metricsId.setText(String.valueOf(metricTemplate.getCeoId()));

        metricName.setText(metricTemplate.getName());
        metricValue.setText(value);
        metricDescription.setText(metricTemplate.getDescription());
        metricName.setText(metricTemplate.getName());

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // template color stops the update here.
        int textColor = Color.parseColor(metricTemplate.getTextColor());
        metricName.setTextColor(textColor);
        metricValue.setTextColor(textColor);
        metricDescription.setTextColor(textColor);
        metricLastUpdate.setTextColor(textColor);

        //background
        metricsItem.setBackgroundColor(Color.parseColor(metricTemplate.getBackgroundColor()));

        AutofitHelper.create(metricName).setMaxLines(1);
        AutofitHelper.create(metricDescription).setMaxLines(1);
        // Status cards replace the value text with a FontAwesome glyph chosen by getStatusIcon.
        if (metricTemplate.getType() == MetricsController.METRICS_STATUS) {
            //status load icons
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
            metricValue.setTypeface(font);
            metricValue.setText(getStatusIcon(metricTemplate));
            metricValue.setTextSize(35);
        } else if (metricTemplate.getType() == MetricsController.METRICS_LABEL) {
            //set Text
            int valLen = metricValue.getText().toString().length();

            if (valLen < 30) {
                AutofitHelper.create(metricValue).setMaxLines(1);
            } else if (valLen < 50) {
                AutofitHelper.create(metricValue).setMaxLines(2);
            } else if (valLen <= 100) {
                AutofitHelper.create(metricValue).setMaxLines(3);
            } else if (valLen > 100) {
                AutofitHelper.create(metricValue).setMaxLines(4);
            }
        } else {
            AutofitHelper.create(metricValue).setMaxLines(1);
        }
    }

    /**
     * The card is matched by ceo id; if no card matches, the call does nothing.
     */
    public void delete(PublicModel publicModelMetrics) {
        final LinearLayout mLay = getMetricsViewById(publicModelMetrics.getCeoId());
        if (mLay != null) {
            deleteView(mLay);
        }
    }

    /**
     * removeView runs on the calling thread, unlike add, so callers must already be on the UI
     * thread.
     */
    private void deleteView(final View mLay) {
        metricsLayout.removeView(mLay);
        checkEmpty();
    }

    public void removeAllViews() {
        metricsLayout.removeAllViews();
    }

    /**
     * A linear scan that casts every child to LinearLayout and parses its id; it returns the first
     * match, or null if none matches.
     */
    public LinearLayout getMetricsViewById(int metricsId) {
        LinearLayout mLay;
        for (int i = 0; i < metricsLayout.getChildCount(); i++) {
            mLay = ((LinearLayout) metricsLayout.getChildAt(i));
            if (getIdByView(mLay) == metricsId) {
                return mLay;
            }
        }
        return null;
    }

    public int getIdByView(View view) {
        TextView mId = ((TextView) view.findViewById(R.id.metricsId));
        // Empty or non-numeric id text throws NumberFormatException.
        return Integer.valueOf(mId.getText().toString());
    }

    private CharSequence getStatusIcon(MetricsTemplate metrics) {
        CharSequence value;
        // The status is true unless the value is "0" or empty: "5" gives the check glyph and "0"
        // gives the times glyph.
        boolean metricsStatus = (!metrics.getValue().equals("0") && !metrics.getValue().equals(""));
        if (metricsStatus) {
            value = activity.getResources().getText(R.string.metrics_status_check);
        } else {
            value = activity.getResources().getText(R.string.metrics_status_times);
        }
        return value;
    }

    public void checkEmpty() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (metricsLayout.getChildCount() == 0) {
                    emptyMetricsTemplates.setVisibility(View.VISIBLE);
                } else {
                    emptyMetricsTemplates.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The view must be a card holding a metricsId; its id is used to load the template by ceo id.
     */
    public void check(View view) {
        int id = getIdByView(view);
        MetricsTemplate metrics = MetricsTemplate.getByCeoId(id);

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity);
        sweetAlertDialog.show();
        // Replacing the content with alert_public makes the lookups below find views from that
        // layout.
        sweetAlertDialog.setContentView(R.layout.alert_public);

        TextView name = (TextView) sweetAlertDialog.findViewById(R.id.publicName);
        TextView owner = (TextView) sweetAlertDialog.findViewById(R.id.publicOwnerName);
        TextView value = (TextView) sweetAlertDialog.findViewById(R.id.publicValue);
        TextView subscribeCount = (TextView) sweetAlertDialog.findViewById(R.id.publicSuscribeCount);

        Button buttonClose = (Button) sweetAlertDialog.findViewById(R.id.buttonClose);
        Button buttonSubscribe = (Button) sweetAlertDialog.findViewById(R.id.buttonSubscribe);

        name.setText(metrics.getName());
        String valueTxt = (metrics.getEndValue());
        value.setText(valueTxt);

        buttonClose.setOnClickListener(this);
        buttonSubscribe.setOnClickListener(this);
        // The tag carries the template id to onClick, which unboxes it as an int.
        buttonSubscribe.setTag(id);
        buttonSubscribe.setText(activity.getString(R.string.addMetrics));
        owner.setText(metrics.getDescription());
        // Kept so that onClick can dismiss this dialog.
        currentAlert = sweetAlertDialog;
    }

    /**
     * This also changes the publicSave menu item, so setMenu must have been called first.
     */
    public void setAllAlpha(float alpha) {
        for (int i = 0; i < metricsLayout.getChildCount(); i++) {
            metricsLayout.getChildAt(i).setAlpha(alpha);
        }
        showMenuByAlpha(alpha);
    }

    public void showMenuByAlpha(float alpha) {
        // The exact float match means only 1f hides the item; any other alpha, such as 0.5f, shows
        // it.
        if (alpha == 1f) {
            menu.findItem(R.id.publicSave).setVisible(false);
        } else {
            menu.findItem(R.id.publicSave).setVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (currentAlert != null) {
            switch (v.getId()) {
                case R.id.buttonClose:
                    currentAlert.dismiss();
                    break;
                case R.id.buttonSubscribe:
                    loadingStart();
                    RequestParams requestParams = new RequestParams();
                    int id = (int) v.getTag();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(id);
                    // The id is sent as a JSON array, for example [7].
                    requestParams.add("metrics", jsonArray.toString());
                    // The request runs asynchronously: the dialog closes at once, and the loader
                    // stays visible until the handler calls loadingStop.
                    API.metricsTemplateSave(metricsTemplateSaveHandler, requestParams);
                    currentAlert.dismiss();
                    break;
            }
        }
    }

    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so the
     * controller must be created on a thread that has one.
     */
    Handler metricsTemplateSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loader is stopped for every reply, including unrecognized message codes.
            loadingStop();
            switch (msg.what) {
                case API.RESPONSE_OK:
                    BrinoNo.metricsController.refreshAll();
                    Toast.makeText(activity, R.string.metrics_template_added, Toast.LENGTH_SHORT).show();
                    break;
                case API.RESPONSE_ERROR:
                    // The error body must be JSON: a "maxMetrics" msg shows the limit alert, any
                    // other msg does nothing, and an unparseable body or a missing msg shows the
                    // system problem toast.
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.getString("msg").equals("maxMetrics")) {
                            BrinoNo.maxMetricsAlert(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.system_problem, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    public void loadingStart() {
        // The layout is dimmed to 0.1 and disabled while the request runs; loadingStop restores
        // full alpha and enables it again.
        brinonoLoader.setVisibility(View.VISIBLE);
        metricsLayout.setAlpha(0.1f);
        metricsLayout.setEnabled(false);
    }

    public void loadingStop() {
        brinonoLoader.setVisibility(View.GONE);
        metricsLayout.setAlpha(1f);
        metricsLayout.setEnabled(true);
    }
}
