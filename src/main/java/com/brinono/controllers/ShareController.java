/*
 * Keeps a list of share rows in step with the shares of one metric, held in the static metrics
 * field. Shares of any other metric are ignored by add, update and remove. Each row keeps its
 * share's ceo id in a hidden TextView, and getShareViewById finds rows by that id. The other
 * methods place the autocomplete ListView under the email field; setEmailEditTextLocation must be
 * called before getEmailX or getEmailY, and listView and autoCompleteMargin must be assigned
 * before the methods that use them.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.R;
import com.brinono.adapters.ShareCheckedChangeListener;
import com.brinono.models.Metrics;
import com.brinono.models.Share;

public class ShareController {

    Activity activity;
    /**
     * Static, so the metric chosen by one controller filters the rows of every instance. While it
     * is null, no share is added or updated.
     */
    public static Metrics metrics;

    LinearLayout metricsShareList;
    LinearLayout metricsShareListOver;
    int[] emailTextLocation;
    EditText metricsShareEmail;
    public ListView listView;
    public LinearLayout autoCompleteMargin;


    public ShareController(Activity activity, LinearLayout metricsShareList, LinearLayout metricsShareListOver){
        this.activity = activity;
        this.metricsShareList = metricsShareList;
        this.metricsShareListOver = metricsShareListOver;
    }

    public void setEmailEditTextLocation(int[] emailTextLocation, EditText metricsShareEmail){
        this.emailTextLocation = emailTextLocation;
        this.metricsShareEmail = metricsShareEmail;
    }

    /**
     * emailTextLocation[0] and [1] are read as x and y, so setEmailEditTextLocation must run first.
     */
    public int getEmailX(){
        return emailTextLocation[0] + metricsShareEmail.getPaddingLeft();
    }

    public int getEmailY(){

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // The stored window y minus the toolbar height gives y under the toolbar: a field at 300
        // with a 56 toolbar gives 244.
        int y = (emailTextLocation[1] - toolbar.getHeight());

        Log.i("YYYY", ""+y);

        return y;

    }

    /**
     * Adds up getLeft from the view through each parent until the parent is the root view. A field
     * at 16 inside a parent at 20 directly under the root gives 36.
     */
    public int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    public int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }


    public void updateListViewPosition(){

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);


        listView.setX(getRelativeLeft(metricsShareEmail) );
        // Places the list just below the field: for a top of 300, a toolbar of 56 and paddings of
        // 8 and 8, y is 300 - 56 + 30 + 16 = 290.
        listView.setY( getRelativeTop(metricsShareEmail) - toolbar.getHeight() + 30 + metricsShareEmail.getPaddingBottom() + metricsShareEmail.getPaddingTop());

    }

    public void add(Share share) {

        if(isRightMetrics(share)){
            LinearLayout shareItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.metrics_share_item, metricsShareList, false);

            TextView sId = (TextView) shareItem.findViewById(R.id.shareId);
            sId.setText(String.valueOf(share.getCeoId()));

            TextView metricsShareItemEmail = (TextView) shareItem.findViewById(R.id.metricsShareItemEmail);
            FlatToggleButton metricsShareItemStatus = (FlatToggleButton) shareItem.findViewById(R.id.metricsShareItemStatus);

            metricsShareItemEmail.setText(share.getUser().getName());
            // Status 1 means active. Active rows get the green theme and full opacity, and
            // inactive rows keep the default theme at half opacity.
            metricsShareItemStatus.setChecked(share.getStatus() == 1 ? true : false);

            if(metricsShareItemStatus.isChecked())
                metricsShareItemStatus.getAttributes().setTheme(R.array.toogle_green_theme, activity.getResources());


            // The listener is attached after setChecked, so filling the row does not fire it.
            metricsShareItemStatus.setOnCheckedChangeListener(new ShareCheckedChangeListener(activity, share));

            if (!metricsShareItemStatus.isChecked())
                metricsShareItemStatus.setAlpha(0.5f);
            else
                metricsShareItemStatus.setAlpha(1);


            Log.i("share add ENDDD", "true, activity=" + activity +", metricsLay="+ metricsShareList);

            metricsShareList.addView(shareItem);
            // checkEmpty uses autoCompleteMargin, so that field must be set before the first row
            // is added.
            checkEmpty();
        }
    }

    public void update(Share share) {
        if(isRightMetrics(share)){
            // Adds the row if it is missing; otherwise it restyles the existing row in place.
            if (getShareViewById(share.getCeoId()) == null) {
                add(share);
            } else {
                FlatToggleButton metricsShareItemStatus = (FlatToggleButton) getShareViewById(share.getCeoId()).findViewById(R.id.metricsShareItemStatus);
                // The listener is detached so the setChecked below does not fire the old listener
                // as a user toggle. The new one is bound to the fresh share object.
                metricsShareItemStatus.setOnCheckedChangeListener(null);
                metricsShareItemStatus.setChecked(share.getStatus() == 1 ? true : false);

                if (metricsShareItemStatus.isChecked()){
                    metricsShareItemStatus.setAlpha(1);
                    metricsShareItemStatus.getAttributes().setTheme(R.array.toogle_green_theme, activity.getResources());
                }
                else{
                    metricsShareItemStatus.setAlpha(0.5f);
                    // Both themes are set here because an existing row may be switching either
                    // way, while add only ever has to apply the green one.
                    metricsShareItemStatus.getAttributes().setTheme(R.array.toogle_buttons_theme, activity.getResources());
                }


                metricsShareItemStatus.setOnCheckedChangeListener(new ShareCheckedChangeListener(activity, share));
            }
        }
    }

    private void removeView(View sLay) {
        metricsShareList.removeView(sLay);
        checkEmpty();
    }

    public void remove(Share share){
        LinearLayout mLay = getShareViewById(share.getCeoId());

        if(mLay != null)
            removeView(mLay);
    }

    public void checkEmpty(){
        // The list container is shown only when it has rows, and the autocomplete margin takes its
        // place when it is empty.
        if(metricsShareList.getChildCount() == 0){
            metricsShareListOver.setVisibility(View.GONE);
            autoCompleteMargin.setVisibility(View.VISIBLE);
        } else {
            metricsShareListOver.setVisibility(View.VISIBLE);
            autoCompleteMargin.setVisibility(View.GONE);
        }
    }

    public LinearLayout getShareViewById(int shareId) {
        LinearLayout childAt;
        for(int i=0; i<metricsShareList.getChildCount(); i++) {
            // Casts each child to LinearLayout and parses its id, so only rows built by add may be
            // in metricsShareList.
            childAt = (LinearLayout) metricsShareList.getChildAt(i);
            if(getIdByView(childAt) == shareId)
                return childAt;
        }
        return null;
    }

    public int getIdByView(View view) {
        TextView sId = (TextView) view.findViewById(R.id.shareId);
        return Integer.valueOf(sId.getText().toString());
    }

    private boolean isRightMetrics(Share share) {
        return metrics != null && share.getMetrics().getCeoId() == metrics.getCeoId();
    }
}
