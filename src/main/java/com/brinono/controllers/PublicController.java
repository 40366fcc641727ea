/*
 * Shows public metric cards in a shared MetricsLayout, lets the user subscribe to one through a
 * dialog, and lets the user check several by long press for a bulk subscribe from the menu. The
 * constructor stores the activity and layout in static fields, so the newest controller's views
 * are the ones every instance uses, and it resets the static checkedIds list. add inflates a card
 * and fills it through update, which writes the card's metric id into a hidden TextView;
 * getIdByView reads that id back, and delete, check and onLongClick find cards through it.
 * Subscribe requests go to API.publicSave, and their errors come back through publicSaveHandler.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.elements.MetricsLayout;
import com.brinono.elements.MetricsView;
import com.brinono.models.PublicModel;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicController implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Static and overwritten by each constructor call, so every instance adds to and scans the
     * layout passed in last.
     */
    static MetricsLayout metricsLayout;
    static Activity activity;
    public static int totalPages = 1;
    /**
     * Metric ids checked by long press, in checking order. The list is static and is cleared
     * whenever a new controller is built.
     */
    public static List<Integer> checkedIds;
    Menu menu;
    SweetAlertDialog currentAlert = null;

    /**
     * Receives the API.publicSave reply. Only RESPONSE_ERROR is handled: msg.obj is parsed as a
     * JSON string, and a "msg" of "maxMetrics" shows the limit alert. Other errors and unparsable
     * bodies only print a stack trace.
     */
    Handler publicSaveHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case API.RESPONSE_ERROR:
                    String response = (String) msg.obj;
                    try {
                        JSONObject responseResult = new JSONObject(response);
                        if (responseResult.getString("msg").equals("maxMetrics")) {
                            BrinoNo.maxMetricsAlert(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    public PublicController(Activity activity, MetricsLayout metricsLayout) {
        PublicController.activity = activity;
        PublicController.metricsLayout = metricsLayout;
        checkedIds = new ArrayList<>();

        // Needs R.id.emptyPublic in the activity's current layout, because checkEmpty toggles this
        // button without a null check.
        emptyPublic = ((BootstrapButton) activity.findViewById(R.id.emptyPublic));

    }


    public void visible(){
        metricsLayout.setVisibility(View.VISIBLE);
    }

    public void gone(){
        metricsLayout.setVisibility(View.GONE);
    }

    public void setMenu(Menu m){
        menu = m;
    }

    /**
     * Returns quietly on a null model or when no layout has been set. The card is inflated without
     * attaching, filled, then added on the UI thread.
     */
    public void add(final PublicModel publicModelMetrics) {
        if(publicModelMetrics == null || metricsLayout == null)
            return;

        final MetricsView metricsItem = (MetricsView) activity.getLayoutInflater().inflate(R.layout.metrics_layout_small, metricsLayout, false);
        update(publicModelMetrics, metricsItem);
        metricsItem.setOnLongClickListener(this);


        // runOnUiThread runs at once on the UI thread and otherwise posts. checkEmpty posts after
        // this, so its count already includes the new card.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                metricsLayout.addView(metricsItem, false);
            }
        });

        checkEmpty();
    }

    /**
     * Fills one card from the model. It sets the id TextView that getIdByView later parses, so
     * every card in metricsLayout must pass through here.
     */
    public void update(final PublicModel publicModelMetrics, LinearLayout metricsItem ) {
        TextView metricName = (TextView) metricsItem.findViewById(R.id.metricName);
        TextView metricDescription = (TextView) metricsItem.findViewById(R.id.metricDescription);
        TextView metricValue = (TextView) metricsItem.findViewById(R.id.metricValue);
        TextView metricLastUpdate = (TextView) metricsItem.findViewById(R.id.metricLastUpdate);
        TextView publicModelMetricsId = (TextView) metricsItem.findViewById(R.id.metricsId);
        ImageView specialBg = (ImageView) metricsItem.findViewById(R.id.specialBg);
        RelativeLayout quotesBg = (RelativeLayout) metricsItem.findViewById(R.id.quotesBg);
        FontAwesomeText referenceIcon = (FontAwesomeText) metricsItem.findViewById(R.id.referenceIcon);
        TextView referenceValue = (TextView) metricsItem.findViewById(R.id.referenceValue);
        TextView shareCount = (TextView) metricsItem.findViewById(R.id.shareCount);

        TextView externalShareCount = (TextView) metricsItem.findViewById(R.id.externalShareCount);

        LinearLayout referenceOver = (LinearLayout) metricsItem.findViewById(R.id.referenceOver);
        LinearLayout shareCountOver = (LinearLayout) metricsItem.findViewById(R.id.shareCountOver);
        LinearLayout externalShareCountOver = (LinearLayout) metricsItem.findViewById(R.id.externalShareCountOver);

        RelativeLayout externalMetric = (RelativeLayout) metricsItem.findViewById(R.id.externalMetric);

        String value = publicModelMetrics.getRoundValue();


        // The marker goes after the value, except "$", which goes before it: "12.5" with "kg"
        // gives "12.5 kg", and with "$" gives "$ 12.5".
        if(publicModelMetrics.getMarker() != null){
            if(!publicModelMetrics.getMarker().getValue().equals("$") ){
                value = value +" "+ publicModelMetrics.getMarker().getValue();
            } else {
                value = publicModelMetrics.getMarker().getValue() +" "+ value ;
            }
        }

        publicModelMetricsId.setText(String.valueOf(publicModelMetrics.getCeoId()));
        metricName.setText(publicModelMetrics.getName());
        metricValue.setText(value);
        metricDescription.setText(publicModelMetrics.getDescription());
        metricName.setText(publicModelMetrics.getName());

        // Color.parseColor is outside the try below, so the model's text and background colours
        // must be parsable colour strings.
        int textColor = Color.parseColor(publicModelMetrics.getTextColor());
        metricName.setTextColor(textColor);
        metricValue.setTextColor(textColor);
        metricDescription.setTextColor(textColor);
        metricLastUpdate.setTextColor(textColor);

        // The subscriber badge is only made visible for a count above zero and is never hidden
        // here, so it depends on a freshly inflated card.
        if(publicModelMetrics.getSubCount() > 0) {
            externalShareCountOver.setVisibility(View.VISIBLE);
            externalShareCount.setText("" + publicModelMetrics.getSubCount());
        }

        metricsItem.setBackgroundColor(Color.parseColor(publicModelMetrics.getBackgroundColor()));

        try {
            if (publicModelMetrics.isReference()) {
                double pubVal = Double.parseDouble(publicModelMetrics.getValue());
                double basVal = Double.parseDouble(""+ publicModelMetrics.getBaseValue());

                // Percent of the base value. For value 45 and base 60, 0.75 × 100 gives 75, and a
                // non-numeric value or base jumps to the catch, leaving the badge as inflated.
                int roundVal = (int) Math.round((pubVal / basVal) * 100.0);

                if(roundVal > 0){

                    referenceValue.setText(roundVal + "%");
                    referenceOver.setVisibility(View.VISIBLE);

                    // The XOR flips the colour for reversed references. 75% with reverse 0 shows
                    // red with a down arrow; the same value with reverse 1 shows dark green, and
                    // the arrow still points down.
                    boolean isFull = roundVal >= 100;
                    boolean reverseReference = publicModelMetrics.getReverseReference() == 1;
                    if(isFull^reverseReference){
                        referenceValue.setTextColor(activity.getResources().getColor(R.color.dark_green));
                    } else {
                        referenceValue.setTextColor(activity.getResources().getColor(R.color.red));
                    }

                    referenceIcon.setIcon(roundVal >= 100 ? "fa-arrow-up" : "fa-arrow-down");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        AutofitHelper.create(metricName).setMaxLines(1);
        AutofitHelper.create(metricDescription).setMaxLines(1);


        // Status metrics replace the formatted value with a FontAwesome glyph chosen by
        // getStatusIcon, loading the font from assets on each call.
        if (publicModelMetrics.getType() == MetricsController.METRICS_STATUS) {
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
            metricValue.setTypeface(font);
            metricValue.setText(getStatusIcon(publicModelMetrics));
            metricValue.setTextSize(35);

        } else if (publicModelMetrics.getType() == MetricsController.METRICS_LABEL) {
            // Label text gets more lines as it grows: under 30 characters 1, 30–49 2, 50–100 3,
            // and over 100 4.
            int valLen = metricValue.getText().toString().length();
            if(valLen < 30)
                AutofitHelper.create(metricValue).setMaxLines(1);
            else if(valLen < 50)
                AutofitHelper.create(metricValue).setMaxLines(2);
            else if(valLen <= 100)
                AutofitHelper.create(metricValue).setMaxLines(3);
            else if(valLen > 100)
                AutofitHelper.create(metricValue).setMaxLines(4);
        } else {
            AutofitHelper.create(metricValue).setMaxLines(1);
        }

        if (publicModelMetrics.isValueInTime()) {
            RelativeLayout bg = (RelativeLayout) metricsItem.getChildAt(0);
            // Watermark type 1 takes the black chart and black quote marks below, and any other
            // type takes the white ones.
            if(publicModelMetrics.getWatermarkType() == 1){
                specialBg.setImageResource(R.drawable.chart_black_mobile);
            } else {
                specialBg.setImageResource(R.drawable.chart_white_mobile);
            }
        }

        if(publicModelMetrics.getType() == MetricsController.METRICS_LABEL){
            quotesBg.setVisibility(View.VISIBLE);
            if (publicModelMetrics.getWatermarkType() == 1) {
                ((TextView) quotesBg.getChildAt(0)).setTextColor(Color.parseColor("#000000"));
                ((TextView) quotesBg.getChildAt(1)).setTextColor(Color.parseColor("#000000"));
            } else {
                ((TextView) quotesBg.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                ((TextView) quotesBg.getChildAt(1)).setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        final CircleImageView ownerAvatar = (CircleImageView) metricsItem.findViewById(R.id.ownerAvatar);
        final TextView ownerName = (TextView) metricsItem.findViewById(R.id.ownerName);
        TextView ownerDescription = (TextView) metricsItem.findViewById(R.id.ownerDescription);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The avatar loads on the UI thread through the shared ImageLoader with the
                // app-wide display options.
                ImageLoader.getInstance().displayImage(publicModelMetrics.getOwner().getAvatar(), ownerAvatar, BrinoNo.imageOptions);
            }
        });
        ownerName.setText(publicModelMetrics.getOwner().getName());
        ownerDescription.setText(publicModelMetrics.getOwner().getDescription());

        // Public cards always show the owner block and hide the last-update line.
        externalMetric.setVisibility(View.VISIBLE);
        metricLastUpdate.setVisibility(View.GONE);

        AutofitHelper.create(ownerName).setMaxLines(1);
        AutofitHelper.create(ownerDescription).setMaxLines(1);

    }

    /**
     * Removes the card whose hidden id matches the model's ceo id and does nothing if none does.
     */
    public void delete(PublicModel publicModelMetrics) {
        LinearLayout mLay = getMetricsViewById(publicModelMetrics.getCeoId());
        if (mLay != null)
            deleteView(mLay);
    }

    private void deleteView(View mLay) {
        metricsLayout.removeView(mLay);
        checkEmpty();
    }

    public void removeAllViews() {
        metricsLayout.removeAllViews();
    }

    /**
     * Linear scan over the layout's children. It casts each child to LinearLayout, so only cards
     * built by add may live in metricsLayout.
     */
    public LinearLayout getMetricsViewById(int metricsId) {
        LinearLayout childAt;
        for(int i=0; i<metricsLayout.getChildCount(); i++) {
            childAt = (LinearLayout) metricsLayout.getChildAt(i);
            if(getIdByView(childAt) == metricsId)
                return childAt;
        }
        return null;
    }

    public int getIdByView(View view) {
        TextView mId = (TextView) view.findViewById(R.id.metricsId);
        // Integer.valueOf throws on text that is not an integer, so the view must have been filled
        // by update.
        return Integer.valueOf(mId.getText().toString());
    }

    BootstrapButton emptyPublic;

    private CharSequence getStatusIcon(PublicModel metrics) {
        // Any value other than "0" or the empty string counts as on and gives the check glyph;
        // those two give the times glyph.
        return !metrics.getValue().equals("0") && !metrics.getValue().equals("") ? activity.getResources().getText(R.string.metrics_status_check) : activity.getResources().getText(R.string.metrics_status_times);
    }

    /**
     * Posted to the UI thread so it can be called from add, which may run off it, and from
     * deleteView.
     */
    public void checkEmpty(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(metricsLayout.getChildCount() == 0)
                    emptyPublic.setVisibility(View.VISIBLE);
                else
                    emptyPublic.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a subscribe dialog for the tapped card. The metric is looked up by the id from the
     * card's hidden TextView.
     */
    public void check(View view) {
        final int id = getIdByView(view);

        final PublicModel metrics = PublicModel.getByCeoId(id);

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity);
        // The custom layout is set after show(), so it replaces the content the dialog sets up
        // when first shown, and the findViewById calls below read from it.
        sweetAlertDialog.show();

        sweetAlertDialog.setContentView(R.layout.alert_public);

        TextView name = (TextView) sweetAlertDialog.findViewById(R.id.publicName);
        TextView owner = (TextView) sweetAlertDialog.findViewById(R.id.publicOwnerName);
        TextView value = (TextView) sweetAlertDialog.findViewById(R.id.publicValue);
        TextView subscribeCount = (TextView) sweetAlertDialog.findViewById(R.id.publicSuscribeCount);
        Button buttonClose = (Button) sweetAlertDialog.findViewById(R.id.buttonClose);
        Button buttonSubscribe = (Button) sweetAlertDialog.findViewById(R.id.buttonSubscribe);

        name.setText(metrics.getName());
        owner.setText(metrics.getOwner().getName());

        String valueTxt = metrics.getEndValue();

        // Unlike update, the marker is always appended after the end value, with a space, even for
        // "$".
        if (metrics.getMarker() != null)
            valueTxt += " " + metrics.getMarker().getValue();

        value.setText(valueTxt);

        buttonClose.setOnClickListener(this);
        buttonSubscribe.setOnClickListener(this);
        // onClick reads this tag back as the metric id to subscribe.
        buttonSubscribe.setTag(id);

        // Kept so onClick can dismiss it. onClick ignores all clicks until a dialog has been
        // opened here.
        currentAlert = sweetAlertDialog;

    }



    /**
     * Dims or restores every card and then syncs the menu, so setMenu must have been called first.
     */
    public void setAllAlpha(float alpha){
         for (int z = 0; z < metricsLayout.getChildCount(); z++) {
             metricsLayout.getChildAt(z).setAlpha(alpha);
         }

         showMenuByAlpha(alpha);
    }

    public void showMenuByAlpha(float alpha){
        // The save item shows whenever the cards are not at full opacity, that is, while a
        // selection is in progress.
        if(alpha == 1){
            menu.findItem(R.id.publicSave).setVisible(false);
        } else {
            menu.findItem(R.id.publicSave).setVisible(true);
        }
    }

    /**
     * A long press checks a card for the menu's bulk subscribe, or unchecks it. The first checked
     * card dims the others and shows the menu; unchecking the last brings them all back.
     */
    @Override
    public boolean onLongClick(View view) {
        Integer id = getIdByView(view);
        if (checkedIds.contains(id)) {
            // id is an Integer, so this calls remove(Object) and drops the matching value, not the
            // element at that index.
            checkedIds.remove(id);
            view.setAlpha(0.5f);
            if (checkedIds.isEmpty())
                setAllAlpha(1.0f);
        } else {
            if (checkedIds.isEmpty())
                setAllAlpha(0.5f);
            checkedIds.add(id);
            view.setAlpha(1.0f);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(currentAlert != null){
            switch(v.getId()){
                case R.id.buttonSubscribe:
                    RequestParams requestParams = new RequestParams();

                    // Unboxes the Integer tag set in check. The request sends a one-element JSON
                    // array such as [42] under "metrics".
                    int id = (int) v.getTag();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(id);

                    requestParams.add("metrics",jsonArray.toString());
                    API.publicSave(publicSaveHandler, requestParams);

                    currentAlert.dismiss();
                    break;
                case R.id.buttonClose:
                    currentAlert.dismiss();
                    break;
            }
        }
    }
}
