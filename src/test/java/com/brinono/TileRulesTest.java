/*
 * Checks how MetricsController turns one metric into a tile: the reference badge built from
 * baseValue and reverseReference, and the value text per metric type. setUp saves a logged user
 * and two markers, then builds the controller on a Robolectric activity. Each test goes through
 * tile(), which saves a metric from a full server-shaped JSON and adds it to the controller. The
 * helpers text() and badge() then read the resulting views back as plain strings.
 */
package com.brinono;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinono.controllers.MetricsController;
import com.brinono.elements.MetricsLayout;
import com.brinono.models.Marker;
import com.brinono.models.Metrics;
import com.brinono.models.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules a tile rests on: the reference percentage and its reverse, and the value per type. */
@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {

    MetricsController controller;
    /**
     * Gives each saved metric its own id, counting up from 100.
     */
    int nextId = 100;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrinoNo.initializeDB(activity);
        BrinoNo.initScreenSize(activity);
        new User(new JSONObject("{\"publicKey\":\"p\",\"privateKey\":\"k\",\"user\":{\"id\":1,\"email\":\"me@example.com\","
                + "\"name\":\"Me\",\"avatar\":\"\",\"description\":\"\",\"publicToHave\":0}}"), true).save();
        // Marker ids 1 and 2 are the values the "marker" extras below point to.
        new Marker(new JSONObject("{\"id\":1,\"value\":\"$\"}")).save();
        new Marker(new JSONObject("{\"id\":2,\"value\":\"kg\"}")).save();
        controller = new MetricsController(activity, new MetricsLayout(activity));
    }

    /** A tile for a metric of the logged user, built by the controller from the server's shape. */
    View tile(int type, String value, Object... extra) throws Exception {
        JSONObject m = new JSONObject("{\"idOwner\":1,\"name\":\"M\",\"description\":\"\",\"inputType\":1,"
                + "\"backgroundColor\":\"#2c3e50\",\"textColor\":\"#ffffff\",\"size\":1,\"marker\":null,\"emailLink\":\"\","
                + "\"frequencyLink\":0,\"shareStatus\":null,\"public\":0,\"isSocial\":0,\"socialKey\":\"s\",\"socialLink\":\"l\","
                + "\"lastValueTime\":null,\"shareCount\":0,\"accepted\":1,\"baseValue\":null,\"watermarkType\":0,"
                + "\"publicCategory\":null,\"reverseReference\":0,\"mergeId\":null}");
        // valueInTime is filled only for type 5 and is JSON null for every other type.
        m.put("id", nextId++).put("type", type).put("value", value).put("valueInTime", type == 5 ? value : JSONObject.NULL);
        // Extras are read as name/value pairs that override the defaults above, so an odd count
        // throws on the missing value.
        for (int i = 0; i < extra.length; i += 2) m.put((String) extra[i], extra[i + 1]);
        Metrics metrics = new Metrics(m);
        metrics.save();
        View tile = controller.add(metrics, false);
        assertNotNull(tile);
        return tile;
    }

    static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    /** The badge: percent, colour (g green, r red) and arrow; "" when hidden. */
    String badge(View tile) {
        // A hidden badge reads as "", so a test can assert that no badge is shown.
        if (tile.findViewById(R.id.referenceOver).getVisibility() != View.VISIBLE) return "";
        TextView value = (TextView) tile.findViewById(R.id.referenceValue);
        int green = tile.getResources().getColor(R.color.dark_green);
        // Only this one glyph counts as "up", and any other icon text reads as "down".
        String arrow = text(tile, R.id.referenceIcon).equals("\uf062") ? "up" : "down";
        // Any colour other than dark_green is reported as "r".
        return value.getText() + " " + (value.getCurrentTextColor() == green ? "g" : "r") + " " + arrow;
    }

    @Test
    public void referencePercentFollowsBaseAndReverse() throws Exception {
        // 45 against a base of 60 gives 45/60 = 75%, below the base so the arrow points down and
        // the badge is red. Setting reverseReference turns it green.
        assertEquals("75% r down", badge(tile(1, "45", "baseValue", 60)));
        assertEquals("75% g down", badge(tile(1, "45", "baseValue", 60, "reverseReference", 1)));
        // 120 against a base of 100 gives 120%, up and green, and reverseReference turns it red.
        assertEquals("120% g up", badge(tile(5, "120", "baseValue", 100)));
        assertEquals("120% r up", badge(tile(5, "120", "baseValue", 100, "reverseReference", 1)));
        // A value equal to its base counts as up and green.
        assertEquals("100% g up", badge(tile(4, "10", "baseValue", 10)));
        // No base, a label, or a value that is not a number: no badge.
        assertEquals("", badge(tile(1, "45")));
        // Type 3 is the label type, which shows no badge even with a base set.
        assertEquals("", badge(tile(3, "45", "baseValue", 60)));
        assertEquals("", badge(tile(1, "", "baseValue", 60)));
    }

    @Test
    public void valuesAreFormattedPerType() throws Exception {
        // 1234567 is shortened to one decimal with "m", 2000 becomes "2k", 999 stays as it is, and
        // an empty value shows "0".
        assertEquals("1.2m", text(tile(1, "1234567"), R.id.metricValue));
        assertEquals("2k", text(tile(1, "2000"), R.id.metricValue));
        assertEquals("999", text(tile(1, "999"), R.id.metricValue));
        assertEquals("0", text(tile(1, ""), R.id.metricValue));
        // Marker 1 is placed before the number and marker 2 after it.
        assertEquals("$ 1.5k", text(tile(5, "1500", "marker", 1), R.id.metricValue));
        assertEquals("80 kg", text(tile(1, "80", "marker", 2), R.id.metricValue));
        assertEquals("7", text(tile(4, "7"), R.id.metricValue));

        // A type 2 value shows one glyph for "1" and a different one for "0".
        assertEquals("\uf00c", text(tile(2, "1"), R.id.metricValue));
        assertEquals("\uf00d", text(tile(2, "0"), R.id.metricValue));

        // A label with a watermark shows quotesBg, and its text takes the metric's textColor,
        // #000000, as Color.BLACK.
        View label = tile(3, "Measure what matters", "backgroundColor", "#ecf0f1", "textColor", "#000000", "watermarkType", 1);
        assertEquals("Measure what matters", text(label, R.id.metricValue));
        assertEquals(View.VISIBLE, label.findViewById(R.id.quotesBg).getVisibility());
        assertEquals(Color.BLACK, ((TextView) label.findViewById(R.id.metricValue)).getCurrentTextColor());

        // lastValueTime is given in seconds, and the tile shows its size, 2, in metricsSize.
        View chart = tile(5, "12", "lastValueTime", System.currentTimeMillis() / 1000, "size", 2);
        assertNotNull(((ImageView) chart.findViewById(R.id.specialBg)).getDrawable());
        assertEquals("2", text(chart, R.id.metricsSize));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.metricLastUpdate).getVisibility());
        // A type 1 metric without lastValueTime hides the last-update view.
        assertEquals(View.GONE, tile(1, "3").findViewById(R.id.metricLastUpdate).getVisibility());
    }
}
