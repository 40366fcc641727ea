/*
 * Shows one metric's history as a line chart in a dialog, and lets the user switch the time period
 * and swipe between periods. A click from any view other than the four period buttons clears the
 * loaded values, requests them with API.getMetricsValues, builds the dialog and keeps its chart.
 * getValuesHandler then passes the returned JSONArray to initChart, which styles the chart and,
 * through initWithValues, fills mValues and draws the first period. The period buttons and swipes
 * then recompute displayValues from mValues with ValueInTime.getPeriodValues and the shared
 * chartType, and redraw through setData. mChart, chartLoader and the two date views are set only
 * when the dialog is built, so the reply handler, the buttons and the touch code all depend on
 * that opening click having run first.
 */
package com.brinono.click;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cengalabs.flatui.views.FlatButton;
import com.brinono.API;
import com.brinono.R;
import com.brinono.click.metrics_dialog.EnterMetricsValueClick;
import com.brinono.elements.CeoChart;
import com.brinono.elements.CeoValueFormatter;
import com.brinono.elements.MyMarkerView;
import com.brinono.models.Metrics;
import com.brinono.models.ValueInTime;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class ChartMetricsClick implements View.OnClickListener, View.OnTouchListener{

    /**
     * Chart of the dialog built by the latest opening click; it stays null until then, and
     * setData, initChart, onTouch and drawMarker all use it.
     */
    private CeoChart mChart;
    /**
     * Every value returned for the metric, in the order the reply lists them; index 0 and the last
     * index give the date labels, and the period and swipe code look up times in it.
     */
    private ArrayList<ValueInTime> mValues = new ArrayList<>();
    /**
     * Values currently charted: chart x index i is displayValues.get(i), because setData uses list
     * positions as x indexes.
     */
    private ArrayList<ValueInTime> displayValues = new ArrayList<>();
    SweetAlertDialog sweetAlertDialog;
    Metrics metrics;
    Activity activity;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP x to detect a swipe.
     */
    private float touchStart = 0;
    /**
     * Period passed to ValueInTime.getPeriodValues: 0 day, 1 week, 2 month, 3 year. The dialog
     * opens on 2.
     */
    private int chartType = 0;
    private CircularProgressBar chartLoader;
    TextView firstDate;
    TextView lastDate;

    /**
     * Directions for refreshChartView: ACTION_LEFT rebuilds the period from the value just before
     * the first one shown, ACTION_RIGHT from the value just after the last one shown.
     */
    public final static int ACTION_LEFT = 0;
    public final static int ACTION_RIGHT = 1;

    /**
     * The given dialog is passed on to EnterMetricsValueClick in createAlertDialog; this same
     * object also listens to the new dialog's period buttons and chart.
     */
    public ChartMetricsClick(Activity activity, Metrics metrics, SweetAlertDialog sweetAlertDialog){
        this.metrics = metrics;
        this.sweetAlertDialog = sweetAlertDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try{
            // The period buttons work on the loaded values; with none, the empty chart stays as it is.
            if(mValues.isEmpty() && (v.getId()==R.id.chartDay || v.getId()==R.id.chartWeek
                    || v.getId()==R.id.chartMonth || v.getId()==R.id.chartYear)){
                return;
            }
            // Each period branch highlights its button, sets chartType, and rebuilds the period
            // from the time of the last loaded value; for example Week sets chartType to WEEK and
            // passes mValues' last time to getPeriodValues.
            if(v.getId()==R.id.chartDay){
                setSelect(v);
                chartType = ValueInTime.DAY;
                long last = mValues.get(mValues.size()-1).getTime();
                displayValues = ValueInTime.getPeriodValues(mValues,last,chartType);
                setData(displayValues);
            } else if(v.getId()==R.id.chartWeek){
                setSelect(v);
                chartType = ValueInTime.WEEK;
                long last = mValues.get(mValues.size()-1).getTime();
                displayValues = ValueInTime.getPeriodValues(mValues,last,chartType);
                setData(displayValues);
            }
            else if(v.getId()==R.id.chartMonth){
                setSelect(v);
                chartType = ValueInTime.MONTH;
                long last = mValues.get(mValues.size()-1).getTime();
                displayValues = ValueInTime.getPeriodValues(mValues,last,chartType);
                setData(displayValues);
            }
            else if(v.getId()==R.id.chartYear){
                setSelect(v);
                chartType = ValueInTime.YEAR;
                long last = mValues.get(mValues.size()-1).getTime();
                displayValues = ValueInTime.getPeriodValues(mValues,last,chartType);
                setData(displayValues);
            }
            else{
                // Cleared because initWithValues appends to mValues, so a second opening would
                // otherwise chart the values twice; until the reply arrives, the period buttons
                // return early.
                mValues.clear();

                // The reply goes to getValuesHandler, which uses the chart and date views assigned
                // below.
                API.getMetricsValues(getValuesHandler,metrics.getCeoId());

                final SweetAlertDialog alertDialog = createAlertDialog();
                CeoChart chart = (CeoChart)alertDialog.findViewById(R.id.chart);
                chartLoader = (CircularProgressBar)alertDialog.findViewById(R.id.chartLoader);
                FlatButton cancelChart = (FlatButton)alertDialog.findViewById(R.id.cancelChart);
                cancelChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                mChart = chart;
                // Touches on the chart go to onTouch for swipes and taps.
                mChart.setOnTouchListener(this);

            }
        } catch (ParseException e){
            e.printStackTrace();
        }


    }

    /**
     * Resets every child of the button row to the dark theme; each child is cast to FlatButton, so
     * the row may hold only FlatButtons, and a null parent does nothing.
     */
    private void clearSelect(LinearLayout parent){
        if(parent!=null){
            for ( int i = 0; i < parent.getChildCount(); i++ )
            {
                FlatButton child = (FlatButton)parent.getChildAt(i);
                child.getAttributes().setTheme(R.array.dark, activity.getResources());

            }
        }
    }

    /**
     * Marks the pressed period button by clearing its siblings first, then giving it the hard dark
     * theme.
     */
    private void setSelect(View v){
        clearSelect((LinearLayout)v.getParent());
        FlatButton flatButton = ((FlatButton)v);
        flatButton.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
    }

    private SweetAlertDialog createAlertDialog(){

        // The confirm listener lets the user enter a new value for the same metric.
        SweetAlertDialog enterAlertDialog = new SweetAlertDialog(activity)
                .setCancelText(activity.getString(R.string.ceoCancel))
                .showCancelButton(true)
                .setConfirmClickListener(new EnterMetricsValueClick(activity, metrics, sweetAlertDialog))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                });
        enterAlertDialog.show();
        // setContentView runs after show, so the chart layout replaces the content the dialog set
        // up on showing; the findViewById lookups below depend on that layout.
        enterAlertDialog.setContentView(R.layout.chart_metrics);

        View btn = enterAlertDialog.findViewById(R.id.chartDay);
        btn.setOnClickListener(this);

        View chartWeek = enterAlertDialog.findViewById(R.id.chartWeek);
        chartWeek.setOnClickListener(this);

        View chartMonth = enterAlertDialog.findViewById(R.id.chartMonth);
        chartMonth.setOnClickListener(this);

        View chartYear = enterAlertDialog.findViewById(R.id.chartYear);
        chartYear.setOnClickListener(this);

        firstDate = (TextView)enterAlertDialog.findViewById(R.id.firstDate);
        lastDate = (TextView)enterAlertDialog.findViewById(R.id.lastDate);


        return enterAlertDialog;
    }

    /**
     * Only a RESPONSE_OK message with a non-null JSONArray draws the chart; any other reply leaves
     * the loader visible.
     */
    Handler getValuesHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==API.RESPONSE_OK){
                JSONArray jsonArray;
                jsonArray = (JSONArray)msg.obj;
                if(jsonArray!=null){
                    initChart(jsonArray);
                }
            }

        }
    };

    /**
     * An empty array makes mValues.get(0) throw IndexOutOfBoundsException; initChart catches it as
     * Exception, so the error is printed and the axis setup still runs.
     */
    private void initWithValues(JSONArray jsonArray) throws JSONException, ParseException {



        for(int i =0; i < jsonArray.length(); i++){
            ValueInTime v = new ValueInTime(jsonArray.getJSONObject(i));
            mValues.add(v);
        }

        ValueInTime firstVal = mValues.get(0);
        ValueInTime lastVal = mValues.get(mValues.size()-1);

        firstDate.setText(firstVal.getDate());
        lastDate.setText(lastVal.getDate());



        // The first view covers the month ending at the last value's time.
        chartType = ValueInTime.MONTH;
        long last = mValues.get(mValues.size()-1).getTime();
        displayValues = ValueInTime.getPeriodValues(mValues,last,chartType);

        setData(displayValues);
    }

    /**
     * Builds one x label per date and one entry per value, with x index equal to list position; a
     * date that fails to parse ends the loop, and the values before it are still charted.
     */
    private void setData(ArrayList<ValueInTime> values) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();


        try {
            for (int i = 0; i < values.size(); i++) {

                xVals.add(values.get(i).getDate() + "");
                yVals.add(new Entry(values.get(i).getValue(), i));

            }
        }
        catch (ParseException e){
            e.printStackTrace();
        }

        LineDataSet set1 = new LineDataSet(yVals, "DataSet");
        set1.setLineWidth(1f);

        set1.setCircleSize(1.5f);
        set1.setCubicIntensity(0.1f);
        set1.setDrawCubic(true);
        set1.setDrawCircles(true);
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.ensureCapacity(2);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(Color.WHITE);

        // set data
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Styles the chart, then loads the values; any exception from initWithValues is printed and
     * the remaining setup still runs, so the loader is hidden even when loading fails.
     */
    private void initChart (JSONArray jsonArray){

        mChart.setDrawGridBackground(false);
        mChart.setHighlightIndicatorEnabled(true);
        mChart.setDescription("");
        mChart.getFillFormatter();

        mChart.setHorizontalScrollBarEnabled(true);

        mChart.setPinchZoom(true);

        mChart.setDoubleTapToZoomEnabled(false);
        // setScaleEnabled(false) turns off scaling on both axes, so X scaling is turned back on
        // after it; swapping these two lines would leave all scaling off.
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(true);


        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // e.getXIndex() indexes displayValues directly, because setData uses positions as
                // x indexes.
                Log.i("dataVal",displayValues.get(e.getXIndex()).getCalendar().getTimeInMillis()+"");
            }

            @Override
            public void onNothingSelected() {

            }
        });

        try {
            initWithValues(jsonArray);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        XAxis xl = mChart.getXAxis();
        xl.setAvoidFirstLastClipping(true);
        xl.setTextColor(Color.WHITE);

        YAxis yl = mChart.getAxisLeft();
        YAxis yr = mChart.getAxisRight();
        yl.setTextColor(Color.WHITE);
        yr.setTextColor(Color.WHITE);

        yl.setDrawTopYLabelEntry(false); //hides max value from y axis
        yl.setStartAtZero(false);
        yl.setValueFormatter(new CeoValueFormatter());
        yr.setValueFormatter(new CeoValueFormatter());
        yr.setDrawAxisLine(false);
        yr.setDrawLabels(false);
        yr.setDrawTopYLabelEntry(false); //hides max value from y axis
        yr.setStartAtZero(false);



        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.WHITE);

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);


        //hides the label
        mChart.getLegend().setEnabled(false);

        mChart.setHighlightEnabled(false);
        mChart.setVisibility(View.VISIBLE);
        mChart.setHapticFeedbackEnabled(true);

        // The marker receives the list displayValues refers to at this point.
        MyMarkerView mv = new MyMarkerView(activity, R.layout.chart_marker, displayValues);
        mChart.setMarkerView(mv);


        mChart.invalidate();

        chartLoader.setVisibility(View.GONE);
    }


    /**
     * A touch from down to up shorter than this many milliseconds counts as a tap and draws the
     * marker.
     */
    private static final int MAX_CLICK_DURATION = 200;
    long startClickTime;

    /**
     * Returning true consumes every touch, so the chart's own touch handling does not receive
     * these events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try{

            Log.i("asd",event.getAction()+"");

            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    Log.i("asd","DOWN");
                    touchStart = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    Log.i("asd","UP");
                    // a horizontal swipe of more than 100px shifts the displayed period
                    if(touchStart > event.getX()+100){
                        refreshChartView(ACTION_RIGHT);

                    }
                    else if(touchStart < event.getX()-100){
                        refreshChartView(ACTION_LEFT);
                    }
                    // Checked separately from the swipe, so a quick swipe both shifts the period
                    // and draws the marker.
                    if(clickDuration < MAX_CLICK_DURATION) {
                        drawMarker();
                    }
                    break;
            }
        }catch(ParseException e){
            e.printStackTrace();
        }
        return true;
    }



    /**
     * Does nothing when no values are charted; otherwise it finds the edge value of the current
     * period in mValues, steps one value in the given direction and rebuilds the period from that
     * value's time.
     */
    public void refreshChartView(int action) throws ParseException{


        Log.i("asd","GO_TOREFRESH "+action);
        int index;
        if(displayValues.size()==0){

        }
        else if(action == ACTION_LEFT){ //Left
            long time = displayValues.get(0).getTime();
            index = ValueInTime.getIndexByTime(mValues,time);
            // Clamped at 0, so at the earliest value the period is rebuilt from that same value.
            if(index>0){
                index = index - 1;
            }
            displayValues = ValueInTime.getPeriodValues(mValues,mValues.get(index).getTime(),chartType);
            setData(displayValues);

        }
        else{ // Right
            long time = displayValues.get(displayValues.size()-1).getTime();
            index = ValueInTime.getIndexByTime(mValues,time);

            // Clamped at the last index, so at the newest value the period is rebuilt from that
            // same value.
            if(index<mValues.size()-1){
                index = index + 1;
            }
            displayValues = ValueInTime.getPeriodValues(mValues,mValues.get(index).getTime(),chartType);
            setData(displayValues);

        }
    }

    /**
     * For each highlight inside the data range and the animated part of the chart, positions the
     * marker on its entry and draws it straight onto the chart canvas, skipping entries that are
     * missing or out of bounds.
     */
    private void drawMarker(){
        Highlight[] highlights = mChart.getHighlighted();
        for (int i = 0; i < highlights.length; i++)

        {
            int xIndex = highlights[i].getXIndex();
            int dataSetIndex = highlights[i].getDataSetIndex();
            // The x range runs from the first to the last value shown.
            float deltaX = mChart.getData().getXValCount() - 1;
            if (xIndex <= deltaX && xIndex <= mChart.getAnimator().getPhaseX() * deltaX) {
                Entry e = mChart.getData().getEntryForHighlight(highlights[i]);
                if (e == null)
                    continue;
                float[] pos = mChart.getMarkerPosition(e, dataSetIndex);

                // check bounds
                if (!mChart.getViewPortHandler().isInBounds(pos[0], pos[1]))
                    continue;
                // callbacks to update the content
                mChart.getMarkerView().refreshContent(e, dataSetIndex);

                // draw the marker
                mChart.getMarkerView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mChart.getMarkerView().layout(0, 0, mChart.getMarkerView().getMeasuredWidth(), mChart.getMarkerView().getMeasuredHeight());

                // Keeps the marker from going past the top: with pos[1]=30 and height 80, 30-80 ≤
                // 0, so y=50 and the marker is drawn at 80, its own height.
                if (pos[1] - mChart.getMarkerView().getHeight() <= 0) {
                    float y = mChart.getMarkerView().getHeight() - pos[1];
                    mChart.getMarkerView().draw(mChart.getCanvas(), pos[0], pos[1]+y);
                }
                else{
                    mChart.getMarkerView().draw(mChart.getCanvas(), pos[0], pos[1]);
                }

            }
        }
    }
}
