/*
 * Runs drag-and-drop among the tiles of a MetricsLayout, with the dragged view, the dragged metric
 * and the counters held in static fields shared by every instance. Holding still over a tile for
 * over 500 ms shows its group background, and a drop there merges the two metrics. Steady movement
 * instead moves the dragged view into the hovered tile's slot after 200 ms. When the drag ends,
 * hidden views are shown again, each tile's tag gets its new index, and the new order is sent to
 * the server.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.controllers.MetricsController;
import com.brinono.elements.MetricsLayout;
import com.brinono.handlers.metrics.SortMetricsHandler;
import com.brinono.models.Metrics;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONArray;

public class MetricsDragListener implements View.OnDragListener {

    /**
     * Static, so each constructor call overwrites the one dragged view all instances share; metric
     * must also be set before a LOCATION or DROP event, since both read it.
     */
    public static View dragged = null;
    public static DragMetricsShadowBuilder dragShadow = null;
    public static Metrics metric = null;
    public static int size = 0;

    /**
     * Counts location events that moved since the last ENTERED; a reorder also resets it.
     */
    private static int counter = 0;

    /**
     * actualPosition is the index changePosition moves the dragged view to; dragEndCounter counts
     * ENDED callbacks across all instances.
     */
    static int firstPosition = -1,
            secondPosition = -1,
            actualPosition = -1,
            dragEndCounter = 0;

    /**
     * Where the pointer last moved by 10 px or more; startTime records when that was.
     */
    static float lastX = 0, lastY = 0;

    /**
     * Set to 1 after a 500 ms hold and back to 0 on movement or exit; while it is 1, reordering is
     * held off.
     */
    public static int scaleCounter = 0;

    static final int METRICS_SMALL = 0, METRICS_BIG = 1;

    Activity activity;
    MetricsLayout flowLayout;
    static long startTime;
    /**
     * Per instance: only a listener that received STARTED sends the order when the drag ends, and
     * it does so once.
     */
    boolean isDrag = false;

    public MetricsDragListener(Activity activity, MetricsLayout flowLayout, View dragged) {
        this.flowLayout = flowLayout;
        this.dragged = dragged;
        this.activity = activity;
    }

    @Override
    public boolean onDrag(final View v, final DragEvent event) {

        boolean toReturn = false;
        Log.i("action", event.getAction() + " ");
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                dragEndCounter = 0;
                // Until a reorder, leaving a tile puts the dragged one back where it is.
                actualPosition = flowLayout.indexOfChild(dragged);
                isDrag = true;
                // Returning true from STARTED keeps this view receiving the later events of this
                // drag.
                toReturn = true;
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                counter = 0;
                toReturn = true;
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving a tile drops any pending merge highlight and scale state as well as
                // moving the dragged view.
                MetricsController.hideGroupBg(v);
                changePosition(event, v);
                scaleCounter = 0;
                toReturn = true;
                break;

            case DragEvent.ACTION_DROP:
                // A base-merged metric, or a type other than number or value-in-time, gets an
                // error dialog; the allowed types merge only if the hold has shown the group
                // background.
                if(metric.isBaseMerged()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(activity);
                    pDialog.setTitleText(activity.getString(R.string.mergeError));
                    pDialog.setContentText(activity.getString(R.string.mergeErrorIsBase));
                    pDialog.show();
                    MetricsController.hideGroupBg(v);
                } else if((metric.getType() == MetricsController.METRICS_NUMBER || metric.getType() == MetricsController.METRICS_VALUE_IN_TIME)) {
                    if(MetricsController.isShowGroupBg(v)) {
                        MetricsController.hideGroupBg(v);
                        BrinoNo.metricsController.groupMetrics(v, dragged);
                    }
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(activity);
                    pDialog.setTitleText(activity.getString(R.string.mergeError));
                    pDialog.setContentText(activity.getString(R.string.merteErrorWrongType));
                    pDialog.show();
                    MetricsController.hideGroupBg(v);
                }

                toReturn = true;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                Log.i("diff", Math.abs(lastX - event.getX()) + " <> " + Math.abs(lastY - event.getY()));
                // Both axes must move less than 10 px to count as still: from (100,100), an event
                // at (105,108) is still, but (112,100) resets the anchor and the timer.
                if(Math.abs(lastX - event.getX()) < 10 && Math.abs(lastY - event.getY()) < 10 && !metric.isBaseMerged()) {
                    Log.i("dragEvent", "thesame ");
                    // The group background appears only after 500 ms of stillness since startTime.
                    if(startTime+500 < Calendar.getInstance().getTimeInMillis()) {
                        MetricsController.showGroupBg(v);
                        scaleCounter = 1;
                    }
                } else {
                    Log.i("dragEvent", "not ");
                    scaleCounter = 0;
                    MetricsController.hideGroupBg(v);
                    lastX = event.getX();
                    lastY = event.getY();
                    startTime = Calendar.getInstance().getTimeInMillis();
                    counter++;
                }

                // After more than 30 moving events on this tile with no highlight showing, the
                // dragged view takes this tile's index, read from tag[1].
                if (counter > 30 && scaleCounter != 1) {
                    Integer[] tag = (Integer[]) v.getTag();
                    int newPosition = Integer.valueOf(tag[1]);
                    int actPosition = Integer.valueOf(tag[0]);

                    actualPosition = newPosition;
                    changePosition(event, v);
                    counter = 0;
                }
                toReturn = true;
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                dragEndCounter++;
                Log.i("dragEndCounter", dragEndCounter + "==" + flowLayout.getChildCount());
                // Visibility is restored when the ENDED count reaches childCount - 1; with 6 tiles
                // that is on the fifth ENDED, and the count then restarts.
                if(dragEndCounter == flowLayout.getChildCount()-1) {
                    setViewVisible();
                    dragEndCounter = 0;
                }
                setViewPosition();
                toReturn = false;
                break;

            default:
                break;
        }
        return toReturn;
    }

    /**
     * Moves the dragged view after 200 ms, reading actualPosition when the Runnable runs, not when
     * it is scheduled; any exception from the move is printed and ignored.
     */
    private void changePosition(final DragEvent event, final View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("action", event.getAction() + " on " + actualPosition);
                    // The parent comes from the hovered view at run time, so the view must still
                    // be attached then.
                    MetricsLayout parent = (MetricsLayout) v.getParent();
                    parent.removeView(dragged);
                    parent.addView(dragged, actualPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                firstPosition = -1;
                secondPosition = -1;
            }
        }, 200);
    }

    /**
     * Rewrites each child's tag as {its tag[0], its new index} and sends the metric ids in layout
     * order as a JSON array under metricsSort; with children A,B,C the tags become
     * {.,0},{.,1},{.,2}.
     */
    private void setViewPosition() {
        if(isDrag) {
            // Clearing the flag first means repeated ENDED calls on this instance send no further
            // requests.
            isDrag = false;

            JSONArray sortMetrics = new JSONArray();
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                View v = flowLayout.getChildAt(i);
                Integer[] tags = (Integer[]) v.getTag();
                v.setTag(new Integer[]{tags[0], i});
                sortMetrics.put(BrinoNo.metricsController.getIdByView(v));
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("metricsSort", sortMetrics.toString());
            API.sortMetrics(new SortMetricsHandler(), requestParams);
        }
    }

    /**
     * After 200 ms, shows every child still INVISIBLE, such as a tile hidden by
     * DragMetricsShadowBuilder's constructor.
     */
    private void setViewVisible() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < flowLayout.getChildCount(); i++) {
                    if(flowLayout.getChildAt(i).getVisibility() == View.INVISIBLE) {
                        flowLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        Log.i("isInvisible", "setVisible");
                    }
                }
            }
        }, 200);
    }

}
