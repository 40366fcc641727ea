/*
 * Checks the chart dialog of a tile and the period rules of ValueInTime. The two screen tests open
 * a tile's options, tap its chart button and wait for the loader to hide before reading the
 * CeoChart's x labels, then tap period buttons or swipe to move the window. The other tests build
 * ValueInTime values from local date strings with at() and read getPeriodValues back as list
 * indexes through period(); one pins the default zone to Europe/Warsaw and restores it afterwards.
 */
package com.brinono;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinono.activities.Home;
import com.brinono.elements.CeoChart;
import com.brinono.models.ValueInTime;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: the chart of a value-in-time metric, and ValueInTime's period rules. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /** Subscribes the logged-in user to a public metric, as the slideshow does. */
    static void subscribe(String name) throws Exception {
        // body[0] holds the top public metrics reply and body[1] the save reply's what as text;
        // the array lets the handlers write them.
        final String[] body = {null, null};
        API.getTopPublicMetrics(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { body[0] = (String) msg.obj; }
        });
        BoardMergeTest.until(() -> body[0] != null);
        JSONArray metrics = new JSONObject(body[0]).getJSONArray("metrics");
        for (int i = 0; i < metrics.length(); i++) {
            // Only a metric whose name matches is saved; with no match nothing is saved and
            // nothing fails, and with several matches the later waits pass at once because body[1]
            // is already set.
            if (metrics.getJSONObject(i).getString("name").equals(name)) {
                RequestParams rp = new RequestParams();
                rp.add("metrics", "[" + metrics.getJSONObject(i).getInt("id") + "]");
                API.publicSave(new Handler(Looper.getMainLooper()) {
                    @Override public void handleMessage(Message msg) { body[1] = "" + msg.what; }
                }, rp);
                BoardMergeTest.until(() -> body[1] != null);
            }
        }
    }

    static List<String> labels(CeoChart chart) {
        return chart.getData().getXVals();
    }

    static void swipe(View v, float from, float to) {
        // A press and a release 300 ms apart at height 50 with no move events between; in the
        // chart test a rightward swipe moves the window to earlier values and a leftward one to
        // later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void aPeriodTapWithNoValuesLeavesTheEmptyChart() throws Exception {
        Home home = BoardMergeTest.board("Weight==5");
        BoardMergeTest.tile(home, "Weight").performClick();
        BoardMergeTest.dialog().findViewById(R.id.metricsButtonChart).performClick();
        Dialog chartDialog = BoardMergeTest.dialog();
        BoardMergeTest.until(() -> chartDialog.findViewById(R.id.chartLoader).getVisibility() == View.GONE);
        CeoChart chart = (CeoChart) chartDialog.findViewById(R.id.chart);

        // Tapping every period on a metric with no values leaves the chart without data and the
        // dialog open.
        for (int id : new int[]{R.id.chartDay, R.id.chartWeek, R.id.chartMonth, R.id.chartYear}) {
            chartDialog.findViewById(id).performClick();
            Screens.idle();
        }
        assertEquals(null, chart.getData());
        assertTrue(chartDialog.isShowing());
    }

    @Test
    public void aWeekOfValuesIsChartedAndThePeriodsAndSwipesChangeTheWindow() throws Exception {
        Home home = BoardMergeTest.board();
        subscribe("Bitcoin price");
        BoardMergeTest.reload(home);
        BoardMergeTest.tile(home, "Bitcoin price").performClick();
        BoardMergeTest.dialog().findViewById(R.id.metricsButtonChart).performClick();
        Dialog chartDialog = BoardMergeTest.dialog();
        BoardMergeTest.until(() -> chartDialog.findViewById(R.id.chartLoader).getVisibility() == View.GONE);
        CeoChart chart = (CeoChart) chartDialog.findViewById(R.id.chart);
        String first = ((TextView) chartDialog.findViewById(R.id.firstDate)).getText().toString();
        String last = ((TextView) chartDialog.findViewById(R.id.lastDate)).getText().toString();

        // The year window holds all seven values; its first and last labels match the dialog's
        // first and last dates, and the newest value is 29050.
        chartDialog.findViewById(R.id.chartYear).performClick();
        List<String> year = new ArrayList<>(labels(chart));
        assertEquals(7, year.size());
        assertEquals(first, year.get(0));
        assertEquals(last, year.get(6));
        assertEquals(29050f, chart.getData().getDataSetByIndex(0).getYVals().get(6).getVal(), 0.01);

        // The day window is labels 3 to 6; a rightward swipe then shows 0 to 3, and a leftward one
        // 2 to 5.
        chartDialog.findViewById(R.id.chartDay).performClick();
        assertEquals(year.subList(3, 7), labels(chart));
        swipe(chart, 100, 400);
        assertEquals(year.subList(0, 4), labels(chart));
        swipe(chart, 400, 100);
        assertEquals(year.subList(2, 6), labels(chart));

        chartDialog.findViewById(R.id.chartWeek).performClick();
        assertEquals(last, labels(chart).get(labels(chart).size() - 1));
    }

    static ValueInTime at(String date, String value) throws Exception {
        // The date is read in the default zone with a fresh format on each call, so a zone set by
        // a test applies; the timestamp goes in as whole seconds and getTime gives it back in
        // milliseconds.
        long s = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime() / 1000;
        return new ValueInTime(new JSONObject().put("timestamp", "" + s).put("value", value));
    }

    /** The indexes in values of the period's values around the anchor value. */
    static List<Integer> period(ArrayList<ValueInTime> values, int anchor, int period) throws Exception {
        List<Integer> out = new ArrayList<>();
        // A negative anchor passes time 0.
        long time = anchor < 0 ? 0 : values.get(anchor).getTime();
        // Each returned value is mapped back to its position with indexOf.
        for (ValueInTime v : ValueInTime.getPeriodValues(values, time, period)) out.add(values.indexOf(v));
        return out;
    }

    @Test
    public void periodsTakeTheAnchorsDayWeekMonthOrYearPaddedToFourValues() throws Exception {
        ArrayList<ValueInTime> values = new ArrayList<>();
        for (String d : new String[]{"2024-12-30 12:00", "2025-01-02 09:00", "2025-01-06 10:00", "2025-01-07 10:00",
                "2025-01-07 18:00", "2025-01-08 10:00", "2025-02-03 10:00", "2025-03-01 10:00"}) {
            values.add(at(d, "5.5"));
        }
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-01-06 10:00").getTime(), values.get(2).getTime());
        assertEquals(5.5f, values.get(2).getValue(), 0);
        // An empty value string reads as 0.
        assertEquals(0f, at("2025-01-01 10:00", "").getValue(), 0);

        // Day of Jan 7: its two values, then one before and one after.
        assertEquals(List.of(2, 3, 4, 5), period(values, 3, ValueInTime.DAY));
        // Week from Sunday Dec 29 across the new year: two values, padded after as none come before.
        assertEquals(List.of(0, 1, 2, 3), period(values, 1, ValueInTime.WEEK));
        // January, anchored at Jan 7, holds five values, already at least four, so none are added.
        assertEquals(List.of(1, 2, 3, 4, 5), period(values, 4, ValueInTime.MONTH));
        // March holds only the Mar 1 value, and as nothing comes after it, three earlier values
        // are added before it.
        assertEquals(List.of(4, 5, 6, 7), period(values, 7, ValueInTime.MONTH));
        // 2025 holds seven values, all returned; 2024 holds only Dec 30, padded after it with
        // three.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), period(values, 6, ValueInTime.YEAR));
        assertEquals(List.of(0, 1, 2, 3), period(values, 0, ValueInTime.YEAR));
        // A time that is not a value's anchors on the newest; fewer than four values stay fewer.
        assertEquals(List.of(4, 5, 6, 7), period(values, -1, ValueInTime.DAY));
        // Of Feb 3 and Mar 1, a Saturday, Mar 1's week holds only itself and padding can add just
        // Feb 3, giving two values.
        ArrayList<ValueInTime> two = new ArrayList<>(values.subList(6, 8));
        assertEquals(List.of(0, 1), period(two, 1, ValueInTime.WEEK));
    }

    @Test
    public void aValueIsInItsOwnDayWeekMonthAndYearFromLocalMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is pinned before any at() call so dates parse as Warsaw time, and restored in
        // finally so later tests keep the original default.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            ValueInTime newYear = at("2025-01-01 00:00", "1"), sunday = at("2025-01-05 00:00", "1");
            ValueInTime late = at("2025-10-26 23:30", "1"); // the 25-hour day
            long t = newYear.getTime();
            // Midnight of Jan 1 lies inside its own day, month and year, so period starts are
            // inclusive.
            assertTrue(newYear.isInThisDay(t) && newYear.isInThisMonth(t) && newYear.isInThisYear(t));
            // Oct 26 starts at midnight UTC+2 and 23:30 falls in UTC+1, so a day ending 24 hours
            // after midnight, at 23:00, would miss the late value; the day check still holds it.
            assertTrue(sunday.isInThisWeek(sunday.getTime()) && late.isInThisDay(late.getTime()));
            // Weeks start at Sunday midnight, so Saturday noon lies in the week before.
            assertFalse(sunday.isInThisWeek(at("2025-01-04 12:00", "1").getTime()));
            // A single value in its day comes back alone, without padding.
            assertEquals(List.of(0), period(new ArrayList<>(List.of(newYear)), 0, ValueInTime.DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
