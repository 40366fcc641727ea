/*
 * Drives a newly signed-up user through the first-run slideshow and checks the board that results.
 * The test follows Home to the SlideShow, waits for template and public tiles, and moves the pager
 * with skip taps and the profile name's Done action. It picks two templates and, after toggling
 * one public tile twice, three public metrics, which finishes the slideshow. It then polls the
 * server for the saved profile name and Home's board for every picked name. The helpers read a
 * tile's name, collect the text of every TextView under a view, and advance the main looper while
 * drawing frames.
 */
package com.brinono;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinono.activities.Home;
import com.brinono.activities.SlideShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: the first-run slideshow of a new user, to a board of the picked templates and public metrics. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    static String name(View tile) {
        // This is called right after a tile is clicked, so the returned name is the one recorded
        // as picked.
        return ((TextView) tile.findViewById(R.id.metricName)).getText().toString();
    }

    /**
     * Depth first: a TextView adds its own text, then each child is visited in order. A plain View
     * ends the recursion because the loop condition fails at once.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The display's frames for a second. */
    static void frames(SlideShow slides) {
        // Twenty steps of 50 ms move the paused main looper through one second. The decor view is
        // drawn into a 320x480 bitmap after each step, so animations that advance on draw passes
        // keep going.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            slides.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void newUserGoesThroughTheSlideshowToABoardOfPicks() throws Exception {
        String email = "firstrun-" + System.nanoTime() + "@example.com";
        Home home = SettingsTest.signUp(email);
        SlideShow slides = (SlideShow) Screens.follow(home);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
        ViewGroup templates = (ViewGroup) slides.findViewById(R.id.metricsTemplates);
        ViewGroup publics = (ViewGroup) slides.findViewById(R.id.slidePublic);
        // More than three children in each list means indices 0 and 3, used below, exist.
        Screens.until(() -> templates.getChildCount() > 3 && publics.getChildCount() > 3);
        // The splash fades away and the first page is shown.
        frames(slides);
        assertEquals(View.GONE, slides.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(0, pager.getCurrentItem());

        for (int i = 0; i < 3; i++) {
            // From page 0, three skip taps reach page 3, where the profile name is entered.
            Screens.click(slides, R.id.skip);
        }
        assertEquals(3, pager.getCurrentItem());
        EditText name = (EditText) slides.findViewById(R.id.profileName);
        name.setText("Ann Lee");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The pager scrolls on to the page Done leads to.
        frames(slides);
        assertEquals(4, pager.getCurrentItem());

        List<String> picked = new ArrayList<>();
        // Template tiles 0 and 3 are picked, and their names are kept for the board check.
        for (int i : new int[]{0, 3}) {
            templates.getChildAt(i).performClick();
            picked.add(name(templates.getChildAt(i)));
        }
        // Skip leaves the templates page for the page of public tiles.
        Screens.click(slides, R.id.skip);
        // A second tap takes a public pick back; the third pick ends the slideshow.
        for (int i : new int[]{0, 1, 1, 2, 3}) {
            publics.getChildAt(i).performClick();
        }
        // The taps on 0, 1, 1, 2, 3 leave tiles 0, 2 and 3 picked, so the tap on tile 3 is the
        // third pick.
        assertTrue(slides.isFinishing());
        for (int i : new int[]{0, 2, 3}) {
            picked.add(name(publics.getChildAt(i)));
        }

        // The saved name is read from the server's profile, so this waits for the upload to finish
        // and not just for the local field.
        Screens.until(() -> "Ann Lee".equals(Screens.server.profile(email).get("name")));
        List<String> board = new ArrayList<>();
        Screens.until(() -> {
            // The list is cleared on each poll so texts from an earlier pass do not pile up.
            board.clear();
            texts(home.findViewById(R.id.metricsFlowLayout), board);
            return board.containsAll(picked);
        });
        // The toggled-off public tile must not reach the board; the whole board list is the
        // failure message.
        assertTrue(board.toString(), !board.contains(name(publics.getChildAt(1))));
    }
}
