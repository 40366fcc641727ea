/*
 * Shows each stored metric as a tile in a MetricsLayout. It builds each tile from a size-dependent
 * layout, fills it from its Metrics model, gives it drag support and attaches it on the UI thread.
 * Tiles are found again through the numeric id text in each tile's metricsId view, and owner
 * filters use the id in the content description. A tile dropped on another is grouped into a
 * merge: an existing group gets the tile through the API at once, otherwise the inner Group class
 * runs a dialog that creates or edits the merge and then refreshes the base tile. The static
 * activity is set by the constructor, so the static lookups need a controller to be built first.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.activities.Home;
import com.brinono.adapters.DragMetricsShadowBuilder;
import com.brinono.adapters.MetricsDragListener;
import com.brinono.async.AddMetricsTask;
import com.brinono.elements.MetricsLayout;
import com.brinono.elements.MetricsView;
import com.brinono.models.Merge;
import com.brinono.models.Metrics;
import com.brinono.models.User;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wefika.flowlayout.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsController
{
    /**
     * Static and overwritten by each new controller; the static getTypeInfo and getInputTypeInfo
     * read it, so they resolve strings through the activity of the most recently built controller.
     */
    static Activity activity;

    Queue<Integer> emptyPositions = new LinkedList<>();
    LayoutInflater mInflater;
    LinearLayout emptyMetrics;
    LinearLayout bottomAddMetric;
    RelativeLayout metricsView;
    MetricsLayout metricsLayout;

    /**
     * Two code sets share these numbers: metric content types (NUMBER, STATUS, LABEL, COUNTER,
     * VALUE_IN_TIME) and input ways (MOBILE, API, EMAIL). A 2, for example, means STATUS to
     * getTypeInfo and API to getInputTypeInfo, so the meaning depends on which method receives it.
     */
    public static final int METRICS_NUMBER = 1;
    public static final int METRICS_MOBILE = 1;
    public static final int METRICS_STATUS = 2;
    public static final int METRICS_API = 2;
    public static final int METRICS_LABEL = 3;
    public static final int METRICS_COUNTER = 4;
    public static final int METRICS_EMAIL = 3;
    public static final int METRICS_VALUE_IN_TIME = 5;


    /**
     * Looks up the empty banner and container views by id, so the activity's content view must
     * already hold them; findViewById gives null otherwise, and later calls such as emptyMetrics
     * would fail on it.
     */
    public MetricsController(Activity act, MetricsLayout metricsLayout)
    {
        activity = act;
        this.metricsLayout = metricsLayout;

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emptyMetrics = (LinearLayout) activity.findViewById(R.id.emptyMetrics);
        bottomAddMetric = (LinearLayout) activity.findViewById(R.id.bottomAddMetric);
        metricsView = (RelativeLayout) activity.findViewById(R.id.metricsView);
    }

    /**
     * Builds the tile and attaches it; the returned view is dropped.
     */
    public void add(Metrics metrics)
    {
        add(metrics, true);
    }

    /**
     * Attaches a tile made earlier with addToView false. It returns true as soon as the work is
     * posted to the UI thread, not once the view is in the layout. The tile must already carry the
     * Integer[] tag that update sets, or the cast inside the runnable fails.
     */
    public boolean simpleAdd(final View view)
    {
        if( activity == null || metricsLayout == null )
            return false;
        Log.i("simpleAdd", "try to add");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                metricsLayout.addView(view);
                // A tile built before being added took the child count of that time: its index is taken here.
                view.setTag(new Integer[]{ ((Integer[]) view.getTag())[0], metricsLayout.indexOfChild(view) });
            }
        });

        return true;
    }

    public View add(final Metrics metrics, final boolean addToView)
    {
        return add(metrics, addToView, false);
    }

    /**
     * Returns null, with no tile built, when the metric cannot update or is merged under another
     * base, unless forMerge asks for it anyway. forMerge also shows the metric's own name and
     * value instead of the group's, and skips drag handling. The tile is returned before it is
     * attached, because attaching is posted to the UI thread.
     */
    public View add(final Metrics metrics, final boolean addToView, boolean forMerge)
    {
        MetricsView metricsItem = null;

        if( !metrics.canUpdate() || (metrics.isMerged() && !metrics.isBaseMerged()) )
            if( !forMerge )
                return null;

        metricsItem = (MetricsView) mInflater.inflate(getLayoutBySize(metrics), metricsLayout, false);
        // The ceo id in the content description is what showMy and showFrom parse to find the
        // model behind each tile.
        metricsItem.setContentDescription( String.valueOf(metrics.getCeoId()) );

        update(metrics, metricsItem, forMerge);

        if( !forMerge )
        {
            metricsItem.setOnDragListener(new MetricsDragListener(activity, metricsLayout, metricsItem));
            metricsItem.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    // With a single tile there is nowhere to move it, so no drag starts, yet the
                    // long click is still reported as handled.
                    if( metricsLayout.getChildCount() > 1 )
                    {
                        DragMetricsShadowBuilder myShadow = new DragMetricsShadowBuilder(v);
                        myShadow.getView().invalidate();

                        // These static fields of MetricsDragListener pass the dragged view, its
                        // shadow, its model and its size to the drop handling.
                        MetricsDragListener.dragged = v;
                        MetricsDragListener.dragShadow = myShadow;
                        MetricsDragListener.metric = metrics;
                        // Reads back the size that update writes as hidden text into metricsSize,
                        // so update must have run on this view.
                        MetricsDragListener.size = Integer.parseInt(((TextView) v.findViewById(R.id.metricsSize)).getText().toString());

                        // Create a new ClipData.
                        ClipData.Item item = new ClipData.Item(String.valueOf(v.getTag()));
                        ClipData dragData = new ClipData("position", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

                        v.startDrag(dragData, myShadow, null, 0);
                    }
                    // Returning true indicates event was handled
                    return true;
                }
            });
        }

        if( addToView )
        {
            final MetricsView view = metricsItem;
            // Attaching, re-tagging with the real index and the empty check all run together on
            // the UI thread, so the index is read right after the view is added.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    metricsLayout.addView(view);
                    view.setTag(new Integer[]{ ((Integer[]) view.getTag())[0], metricsLayout.indexOfChild(view) });
                    checkEmpty();
                }
            });
        }

        return metricsItem;
    }

    /**
     * Clears every tile, then hands all stored metrics to AddMetricsTask to rebuild them. new
     * Handler() binds to the calling thread's Looper, so the caller needs one, such as the main
     * thread.
     */
    public void refreshAll()
    {
        removeAllViews();
        List<Metrics> metrics = Metrics.getAll();

        new AddMetricsTask(activity, new Handler())
                .execute( metrics.toArray(new Metrics[metrics.size()]) );
    }

    /**
     * Size 2 selects the big layout; every other size, including 0 or 3, gets the small one.
     */
    private int getLayoutBySize(Metrics metrics)
    {
        return (metrics.getSize() != 2 ? R.layout.metrics_layout_small : R.layout.metrics_layout_big);
    }

    /**
     * Refreshes the tile with this id in place, or builds and attaches a new one when none exists.
     * Either way the navigation list is then rebuilt, unless canUpdate stopped the call at the
     * start.
     */
    public void update(Metrics metrics)
    {
        if( !metrics.canUpdate() )
            return;

        LinearLayout metricsItem = getMetricsViewById(metrics.getCeoId());

        if( metricsItem != null )
            update(metrics, metricsItem);
        else
            add(metrics);
        BrinoNo.homeController.navigationList();
    }

    public void update(final Metrics metrics, final LinearLayout metricsItem)
    {
        update(metrics, metricsItem, false);
    }

    /**
     * A metric with accepted equal to 0 returns at once, and the tile keeps whatever it showed,
     * including its tag.
     */
    public void update(final Metrics metrics, final LinearLayout metricsItem, boolean forMerge)
    {

        if( metrics.getAccepted() == 0 )
            return;

        TextView metricName = (TextView)metricsItem.findViewById(R.id.metricName),
                metricDescription = (TextView)metricsItem.findViewById(R.id.metricDescription),
                metricValue = (TextView)metricsItem.findViewById(R.id.metricValue),
                metricLastUpdate = (TextView)metricsItem.findViewById(R.id.metricLastUpdate),
                metricsId = (TextView)metricsItem.findViewById(R.id.metricsId),
                referenceValue = (TextView)metricsItem.findViewById(R.id.referenceValue),
                shareCount = (TextView)metricsItem.findViewById(R.id.shareCount),
                mergedMetricsCount = (TextView)metricsItem.findViewById(R.id.mergedMetricsCount),
                externalShareCount = (TextView)metricsItem.findViewById(R.id.externalShareCount);

        ImageView specialBg = (ImageView)metricsItem.findViewById(R.id.specialBg);

        RelativeLayout quotesBg = (RelativeLayout) metricsItem.findViewById(R.id.quotesBg),
                mergedMetrics = (RelativeLayout) metricsItem.findViewById(R.id.mergedMetrics),
                externalMetric = (RelativeLayout) metricsItem.findViewById(R.id.externalMetric);

        FontAwesomeText referenceIcon = (FontAwesomeText)metricsItem.findViewById(R.id.referenceIcon);
        LinearLayout referenceOver = (LinearLayout) metricsItem.findViewById(R.id.referenceOver),
                shareOver = (LinearLayout) metricsItem.findViewById(R.id.shareCountOver),
                globeOver = (LinearLayout) metricsItem.findViewById(R.id.globeOver),
                externalShareCountOver = (LinearLayout) metricsItem.findViewById(R.id.externalShareCountOver);

        // The marker is appended after a space, except "$", which goes before: value "12.5" gives
        // "12.5 %" with a "%" marker and "$ 12.5" with a "$" marker.
        String value = metrics.getRoundValue();

        if( metrics.getMarker() != null )
            if( !metrics.getMarker().getValue().equals("$") )
                value += " " + metrics.getMarker().getValue();
            else
                value = metrics.getMarker().getValue() + " " + value;

        // The tag holds {size, index in the layout (the end for a tile not added yet)}.
        // getActualWeight sums index 0, so every child in the layout needs this tag.
        int index = metricsLayout.indexOfChild(metricsItem);
        metricsItem.setTag(new Integer[]{ metrics.getSize(), index < 0 ? metricsLayout.getChildCount() : index });
        metricsId.setText(String.valueOf(metrics.getCeoId()));

        // A group's base tile shows the merge's name, value and description; the last-update text
        // is written only in the other branch.
        if( metrics.isBaseMerged() && !forMerge )
        {
            Merge merge = metrics.getMerge();
            metricName.setText( merge.getName() );
            metricValue.setText( merge.getValue() );
            metricDescription.setText( merge.getDescription() );
        }
        else
        {
            metricName.setText( metrics.getName() );
            metricValue.setText( value );
            metricDescription.setText( metrics.getDescription() );
            metricLastUpdate.setText(activity.getString(R.string.updated) + " " + BrinoNo.getTimeDiff(activity, metrics.getLastValueCalendar()));
        }

        // An empty last-value time hides the update line.
        if( metrics.getLastValueTime().equals("") )
        {
            metricLastUpdate.setVisibility(View.GONE);
        }

        // Color.parseColor throws IllegalArgumentException for an unrecognised color string, and
        // nothing in this method catches it.
        int textColor = Color.parseColor(metrics.getTextColor());
        metricName.setTextColor(textColor);
        metricValue.setTextColor(textColor);
        metricDescription.setTextColor(textColor);
        metricLastUpdate.setTextColor(textColor);

        if( metrics.getShareCount() > 0 )
        {
            shareOver.setVisibility(View.VISIBLE);
            shareCount.setText("" + metrics.getShareCount());
        }

        if( metrics.isPublic() )
        {
            globeOver.setVisibility(View.VISIBLE);
        }

        metricsItem.setBackgroundColor(Color.parseColor(metrics.getBackgroundColor()));

        try
        {
            if( metrics.isReference() )
            {
                // Both values are parsed as doubles; a non-numeric value throws
                // NumberFormatException, which the catch below prints, leaving the badge as it
                // was.
                double pubVal = Double.parseDouble(metrics.getValue()), basVal = Double.parseDouble(metrics.getBaseValue() + "");

                // The percentage of the base value, rounded: value 45 and base 60 give 0.75 × 100
                // = 75. A base of 0 yields an infinite or NaN quotient, whose long rounding cast
                // to int gives -1 or 0, so no badge appears.
                int roundVal = (int) Math.round((pubVal / basVal) * 100);

                if( roundVal > 0 )
                {
                    referenceValue.setText(roundVal + "%");
                    referenceOver.setVisibility(View.VISIBLE);

                    boolean isFull = roundVal >= 100 ? true : false;

                    // The == binds before the ^, so this is isFull XOR reverse. With reverse 0,
                    // reaching the base (for example 120%) is green and falling short is red;
                    // reverse 1 swaps the colors. The arrow below ignores reverse.
                    if( isFull ^ metrics.getReverseReference() == 1 )
                        referenceValue.setTextColor(activity.getResources().getColor(R.color.dark_green));
                    else
                        referenceValue.setTextColor(activity.getResources().getColor(R.color.red));

                    referenceIcon.setIcon((roundVal >= 100 ? "fa-arrow-up" : "fa-arrow-down"));
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        AutofitHelper.create(metricName).setMaxLines(1);
        AutofitHelper.create(metricDescription).setMaxLines(1);

        // Status metrics swap the value text for an icon glyph drawn with the FontAwesome font
        // from assets; the font is loaded again on each update.
        if( metrics.getType() == METRICS_STATUS )
        {
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");

            metricValue.setTypeface(font);
            metricValue.setText(this.getStatusIcon(metrics));
            metricValue.setTextSize(35);
        }
        else if( metrics.getType() == METRICS_LABEL )
        {
            // Label values get more lines as they grow: under 30 characters 1 line, 30 to 49 2, 50
            // to 100 3, over 100 4. A 45-character label gets 2.
            int valLen = metricValue.getText().toString().length();

            if( valLen < 30 )
                AutofitHelper.create(metricValue).setMaxLines(1);
            else if( valLen < 50 )
                AutofitHelper.create(metricValue).setMaxLines(2);
            else if( valLen <= 100 )
                AutofitHelper.create(metricValue).setMaxLines(3);
            else if( valLen > 100 )
                AutofitHelper.create(metricValue).setMaxLines(4);
        }
        else
            AutofitHelper.create(metricValue).setMaxLines(1);

        // Watermark type 1 uses the black chart image and any other value the white one, matching
        // the black or white quote color for labels below.
        if( metrics.isValueInTime() )
        {
            RelativeLayout metricBase = (RelativeLayout) metricsItem.getChildAt(0);

            if( metrics.getWatermarkType() == 1 )
                specialBg.setImageResource(R.drawable.chart_black_mobile);
            else
                specialBg.setImageResource(R.drawable.chart_white_mobile);
        }

        if( metrics.getType() == METRICS_LABEL )
        {
            quotesBg.setVisibility(View.VISIBLE);

            // The first two children of quotesBg must be TextViews for these casts to work.
            if( metrics.getWatermarkType() == 1 )
            {
                ((TextView)quotesBg.getChildAt(0)).setTextColor( Color.parseColor("#000000") );
                ((TextView)quotesBg.getChildAt(1)).setTextColor( Color.parseColor("#000000") );
            }
            else
            {
                ((TextView)quotesBg.getChildAt(0)).setTextColor( Color.parseColor("#FFFFFF") );
                ((TextView)quotesBg.getChildAt(1)).setTextColor( Color.parseColor("#FFFFFF") );
            }
        }

        // The owner block appears for metrics the user does not own. On a group's base tile it
        // appears only when built for merge display, and the group branch at the end hides it
        // again otherwise.
        if( !metrics.isMyOwn() && (!metrics.isBaseMerged() || forMerge) )
        {
            final CircleImageView ownerAvatar = (CircleImageView)metricsItem.findViewById(R.id.ownerAvatar);

            TextView ownerName = (TextView)metricsItem.findViewById(R.id.ownerName),
                    ownerDescription = (TextView) metricsItem.findViewById(R.id.ownerDescription);

            // Only the avatar download is posted to the UI thread; the owner texts are set right
            // away on the current thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ImageLoader.getInstance().displayImage(metrics.getOwner().getAvatar(), ownerAvatar, BrinoNo.imageOptions);
                }
            });

            ownerName.setText(metrics.getOwner().getName());
            ownerDescription.setText(metrics.getOwner().getDescription());

            externalMetric.setVisibility(View.VISIBLE);
            metricLastUpdate.setVisibility(View.GONE);

            if( metrics.getShareCount() > 0 )
            {
                externalShareCountOver.setVisibility(View.VISIBLE);
                externalShareCount.setText("" + metrics.getShareCount());
            }

            AutofitHelper.create(ownerName).setMaxLines(1);
            AutofitHelper.create(ownerDescription).setMaxLines(1);
        }

        ((TextView)metricsItem.findViewById(R.id.metricsSize)).setText(metrics.getSize() + "");
        // Hands the size to the layout, which places the tile by it.
        metricsLayout.setViewSize(metricsItem, metrics.getSize());

        // A group tile shows how many stored metrics point to its merge, counted from the store
        // rather than from the tiles.
        if( metrics.isBaseMerged() && !forMerge )
        {
            externalMetric.setVisibility(View.GONE);

            mergedMetrics.setVisibility(View.VISIBLE);
            mergedMetricsCount.setText(Metrics.getByMerge(metrics.getMerge()).size() + "");
        }
        else
        {
            mergedMetrics.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no tile with this id is shown.
     */
    public void delete(Metrics metrics)
    {
        LinearLayout mLay = getMetricsViewById(metrics.getCeoId());
        if( mLay != null )
            deleteView(mLay);
    }

    /**
     * checkEmpty counts stored metrics, not tiles, so removing the last tile shows the empty
     * banner only once the store is empty too.
     */
    private void deleteView(View mLay)
    {
        metricsLayout.removeView(mLay);
        checkEmpty();
        BrinoNo.homeController.navigationList();
    }

    /**
     * Only the exact strings "0" and "" count as off; "0.0" or "1" both show the check icon.
     */
    private CharSequence getStatusIcon(Metrics metric)
    {
        if( metric.getValue().equals("0") || metric.getValue().equals("") )
            return activity.getResources().getText(R.string.metrics_status_times);
        else
            return activity.getResources().getText(R.string.metrics_status_check);
    }

    public void removeAllViews()
    {
        metricsLayout.removeAllViews();
    }

    /**
     * Removes the view first, so the index counts positions among the remaining children. An
     * unknown id is only logged.
     */
    public void changePosition(int metricsId, int index)
    {
        View view = getMetricsViewById(metricsId);
        if( view == null )
            Log.i( "changePosition", "null" );
        else
        {
            metricsLayout.removeView(view);
            metricsLayout.addView(view, index);
        }
    }

    /**
     * Linear scan that returns the first child whose metricsId text equals the id, or null. Each
     * child must be a LinearLayout whose metricsId text parses as an integer.
     */
    public LinearLayout getMetricsViewById(int metricsId)
    {
        LinearLayout childAt;

        for( int j = 0; j < metricsLayout.getChildCount(); j++ )
        {
            childAt = (LinearLayout) metricsLayout.getChildAt(j);
            if( this.getIdByView(childAt) == metricsId )
                return childAt;
        }

        return null;
    }

    public int getIdByView(View view)
    {
        TextView mId = (TextView)view.findViewById(R.id.metricsId);
        return Integer.valueOf(mId.getText().toString());
    }

    /**
     * Shows the banner with a 500 ms bounce only when it was GONE, and hides it only when it was
     * VISIBLE; an INVISIBLE banner is left untouched in both cases.
     */
    public void emptyMetrics(boolean status)
    {
        if( status )
        {
            if( emptyMetrics.getVisibility() == View.GONE )
            {
                emptyMetrics.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInDown).duration(500).playOn(emptyMetrics);
            }
        }
        else
            if( emptyMetrics.getVisibility() == View.VISIBLE )
                emptyMetrics.setVisibility(View.GONE);
    }

    public void checkEmpty()
    {
        List<Metrics> metricsList = Metrics.getAll();
        checkEmpty(metricsList);
    }

    public void checkEmpty(List<Metrics> metricsList)
    {
        emptyMetrics(metricsList.size() == 0);
    }

    /**
     * Any code outside the five type constants returns an empty string.
     */
    public static String getTypeInfo(int type)
    {
        switch( type )
        {
            case METRICS_NUMBER:
                return BrinoNo.getString(activity, R.string.metricsTypeDescNumber);
            case METRICS_STATUS:
                return BrinoNo.getString(activity, R.string.metricsTypeDescStatus);
            case METRICS_LABEL:
                return BrinoNo.getString(activity, R.string.metricsTypeDescLabel);
            case METRICS_COUNTER:
                return BrinoNo.getString(activity, R.string.metricsTypeDescCounter);
            case METRICS_VALUE_IN_TIME:
                return BrinoNo.getString(activity, R.string.metricsTypeDescValueInTime);
        }
        return "";
    }

    /**
     * Any code other than 1, 2 or 3 returns an empty string.
     */
    public static String getInputTypeInfo(int type)
    {
        switch( type )
        {
            case METRICS_MOBILE:
                return BrinoNo.getString(activity, R.string.metricsInputWayDescMobile);
            case METRICS_API:
                return BrinoNo.getString(activity, R.string.metricsInputWayDescAPI);
            case METRICS_EMAIL:
                return BrinoNo.getString(activity, R.string.metricsInputWayDescLink);
        }
        return "";
    }

    /**
     * Undoes showMy and showFrom by making every tile visible again.
     */
    public void showAll()
    {
        for( int i = 0; i < metricsLayout.getChildCount(); i++ )
            metricsLayout.getChildAt(i).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps tiles whose stored metric's owner has the logged user's ceo id and hides all others;
     * each tile's model is looked up through its content description.
     */
    public void showMy()
    {
        User loggedUser = User.getLogged();

        for( int i = 0; i < metricsLayout.getChildCount(); i++ )
        {
            View child = metricsLayout.getChildAt(i);
            Metrics metrics = Metrics.getByCeoId(Integer.valueOf(child.getContentDescription().toString()));

            if( metrics.getOwner().getCeoId() == loggedUser.getCeoId() )
                metricsLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                metricsLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void showFrom(User owner)
    {
        for( int i = 0; i < metricsLayout.getChildCount(); i++ )
        {
            View child = metricsLayout.getChildAt(i);
            Metrics metrics = Metrics.getByCeoId(Integer.valueOf(child.getContentDescription().toString()));

            if( metrics.getOwner().getCeoId() == owner.getCeoId() )
                metricsLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                metricsLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the size stored at index 0 of each child's tag; tiles of sizes 1, 2 and 1 give 4.
     */
    private int getActualWeight()
    {
        View view;
        int sizeCount = 0;
        for( int i = 0; i < metricsLayout.getChildCount(); i++ )
        {
            view = metricsLayout.getChildAt(i);
            sizeCount += ( (Integer[]) view.getTag() )[0];
        }
        return sizeCount;
    }

    public void showMetricsView()
    {
        metricsView.setVisibility(View.VISIBLE);
    }

    public void hideMetricsView()
    {
        metricsView.setVisibility(View.GONE);
    }

    /**
     * groupMetric is an overlay inside a tile; tiles without it are left unchanged here and in
     * hideGroupBg, and isShowGroupBg reports false for them.
     */
    public static void showGroupBg(View view)
    {
        RelativeLayout groupMetric = (RelativeLayout) view.findViewById(R.id.groupMetric);
        if( groupMetric != null )
            groupMetric.setVisibility(View.VISIBLE);
    }

    public static void hideGroupBg(View view)
    {
        RelativeLayout groupMetric = (RelativeLayout) view.findViewById(R.id.groupMetric);
        if( groupMetric != null )
            groupMetric.setVisibility(View.GONE);
    }

    public static boolean isShowGroupBg(View view)
    {
        RelativeLayout groupMetric = (RelativeLayout) view.findViewById(R.id.groupMetric);
        return groupMetric != null && groupMetric.getVisibility() == View.VISIBLE;
    }

    /**
     * The child tile is hidden at once so the drop looks done. When the parent already heads a
     * merge, the child joins it through the API, and a failed response or an unparsable reply
     * shows it again. Otherwise a dialog opens to create a new merge, and its Group is kept in
     * Home.group.
     */
    public void groupMetrics(final View parentView, final View childView)
    {
        int parentId = getIdByView(parentView), childId = getIdByView(childView);

        final Metrics parent = Metrics.getByCeoId(parentId);
        final Metrics mergeChild = Metrics.getByCeoId(childId);

        childView.setVisibility(View.GONE);

        if( parent.isBaseMerged() )
        {
            final int mergeId = parent.getMerge().getCeoId();

            RequestParams rp = new RequestParams();
            rp.put("mergeId", mergeId);
            rp.put("metricsId", childId);

            API.setMerge(rp, new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if( msg.what != API.RESPONSE_OK )
                        childView.setVisibility(View.VISIBLE);
                    else
                        try
                        {
                            // On success the local merge is replaced by the response's "merge"
                            // object and the child is pointed at it before its tile is removed and
                            // the parent tile redrawn, so the merged count comes out updated.
                            Merge merge = Merge.getByCeoId(mergeId);
                            merge.setFromJson(new JSONObject( (String)msg.obj ).getJSONObject("merge"));
                            merge.save();

                            mergeChild.setMergeId(mergeId);
                            mergeChild.save();

                            deleteView(childView);
                            update(parent, (MetricsView) parentView);
                        }
                        catch( Exception e )
                        {
                            childView.setVisibility(View.VISIBLE);
                        }
                }
            });
        }
        else
        {
            SweetAlertDialog groupDialog = new SweetAlertDialog(activity);
            groupDialog.show();
            groupDialog.setContentView(R.layout.group_metrics);

            Home.group = new Group(groupDialog, parentId, childId);
        }
    }

    /**
     * Builds a Group in edit mode for an existing merge; toParams then sends the merge id of the
     * parent's merge in place of the two metric ids.
     */
    public Group updateGroup(SweetAlertDialog dialog, int parentId, int childId)
    {
        return new Group(dialog, parentId, childId, true);
    }

    /**
     * Handles the group dialog's save, cancel and three type buttons; type starts at 1 until a
     * type button is pressed.
     */
    public class Group implements View.OnClickListener
    {
        SweetAlertDialog dialog;
        int parentId, childId, type = 1;
        boolean isUpdate;

        public Group(final SweetAlertDialog dialog, int parentId, int childId)
        {
            this(dialog, parentId, childId, false);
        }

        public Group(SweetAlertDialog dialog, int parentId, int childId, boolean isUpdate)
        {
            this.dialog = dialog;
            this.parentId = parentId;
            this.childId = childId;
            this.isUpdate = isUpdate;

            FlatButton saveBtn = (FlatButton) dialog.findViewById(R.id.groupSave),
                    cancelBtn = (FlatButton) dialog.findViewById(R.id.groupCancel),
                    groupSum = (FlatButton) dialog.findViewById(R.id.groupSum),
                    groupMun = (FlatButton) dialog.findViewById(R.id.groupMun),
                    groupAvg = (FlatButton) dialog.findViewById(R.id.groupAvg);

            saveBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);

            groupSum.setOnClickListener(this);
            groupMun.setOnClickListener(this);
            groupAvg.setOnClickListener(this);
        }

        public SweetAlertDialog getDialog()
        {
            return dialog;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        /**
         * In create mode both ids go out as a JSON array, parent first: ids 12 and 34 give
         * "[12,34]". Name, description and the selected type are sent in both modes.
         */
        public RequestParams toParams()
        {
            FlatEditText grName = (FlatEditText) dialog.findViewById(R.id.groupName),
                    grDesc = (FlatEditText) dialog.findViewById(R.id.groupDescription);

            RequestParams rp = new RequestParams();
            rp.add("name", grName.getText().toString());
            rp.add("description", grDesc.getText().toString());
            rp.add("type", String.valueOf(type));

            if( !isUpdate )
            {
                List<Integer> metrics = new ArrayList<Integer>();
                metrics.add(parentId);
                metrics.add(childId);
                rp.add("metrics", new JSONArray(metrics).toString());
            }
            else
            {
                Metrics metric = Metrics.getByCeoId(parentId);
                rp.add("mergeId", String.valueOf(metric.getMerge().getCeoId()));
            }

            return rp;
        }

        @Override
        public void onClick(View v)
        {
            switch( v.getId() )
            {
                case R.id.groupSum:
                case R.id.groupMun:
                case R.id.groupAvg:
                    this.onGroupTypeSelect(v);
                    break;
                case R.id.groupCancel:
                    this.dialog.dismiss();
                    // A childId of 0 means no tile was hidden for this dialog, so none is shown
                    // again; Home.group is cleared either way.
                    if( childId != 0 )
                        getMetricsViewById(childId).setVisibility(View.VISIBLE);
                    Home.group = null;
                    break;
                case R.id.groupSave:
                    // Only the name is checked; when it is empty, isValid marks the field and the
                    // save is skipped.
                    if( isValid() )
                    {
                        if( !isUpdate )
                        {
                            BrinoNo.LoaderDialog.init(activity, R.string.addingGroup);

                            API.createMerge(this, new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    try
                                    {
                                        // This path does not check msg.what; a reply without a
                                        // "merge" object throws into the catch, which leaves the
                                        // dialog open and the child tile hidden.
                                        Merge merge = new Merge(new JSONObject((String) msg.obj).getJSONObject("merge"));
                                        merge.save();
                                        Metrics.getByCeoId(childId).setMergeId(merge.getCeoId()).save();
                                        Metrics.getByCeoId(parentId).setMergeId(merge.getCeoId()).save();

                                        // The child tile is removed, and the base metric named by
                                        // the merge is redrawn, which makes it show the group.
                                        deleteView(getMetricsViewById(childId));
                                        BrinoNo.metricsController.update(merge.getBaseMetric());
                                        dialog.dismiss();
                                    }
                                    catch( Exception e )
                                    {
                                        e.printStackTrace();
                                    }

                                    // Runs after the try/catch, so the loader closes even when the
                                    // response could not be parsed. A failed create leaves the form
                                    // open, as a failed update does, and Cancel shows the tile again.
                                    BrinoNo.LoaderDialog.dismiss();
                                }
                            });
                        }
                        else
                        {
                            BrinoNo.LoaderDialog.init(activity, R.string.updatingGroup);
                            API.updateMerge(this.toParams(), new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    // The loader closes before the result is checked. A non-OK
                                    // reply leaves the form open, and on OK the parent's merge is
                                    // overwritten from the response, then the merge info and base
                                    // tile are refreshed.
                                    BrinoNo.LoaderDialog.dismiss();
                                    if( msg.what == API.RESPONSE_OK )
                                    {
                                        try
                                        {
                                            dialog.dismiss();

                                            Metrics metric = Metrics.getByCeoId(parentId);
                                            Merge merge = metric.getMerge();
                                            merge.setFromJson(new JSONObject((String) msg.obj).getJSONObject("merge"));
                                            merge.save();
                                            Home.setMergeInfo();

                                            BrinoNo.metricsController.update(merge.getBaseMetric());
                                        }
                                        catch( Exception e )
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }

        /**
         * Every sibling button gets the dark theme and the pressed one the darker theme. type
         * becomes the pressed button's 1-based position in the FlowLayout, so the third button
         * gives 3; the layout order, not the button ids, decides each type, and every sibling must
         * be a FlatButton.
         */
        public void onGroupTypeSelect(View view)
        {
            FlatButton flatButton = (FlatButton) view;
            FlowLayout parentView = (FlowLayout) flatButton.getParent();
            FlatButton childButton;

            for( int i = 0; i < parentView.getChildCount(); i++ )
            {
                childButton = (FlatButton) parentView.getChildAt(i);
                childButton.getAttributes().setTheme(R.array.dark, activity.getResources());

                if( parentView.getChildAt(i) == view )
                    this.type = i + 1;
            }

            flatButton.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
        }

        /**
         * The description may be empty; only an empty name fails, and the error text is shown on
         * the name field.
         */
        private boolean isValid()
        {
            boolean valid = true;
            FlatEditText grName = (FlatEditText) dialog.findViewById(R.id.groupName);

            if( grName.getText().length() == 0 )
            {
                grName.setError(activity.getString(R.string.wrongGroupName));
                valid = false;
            }

            return valid;
        }
    }

    private class ViewHolder
    {
        public FontAwesomeText acceptButton, cancelButton, icon;
        public TextView text;
        public LinearLayout iconBg;
    }
}
