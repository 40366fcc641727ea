/*
 * Checks that the app reports two kinds of failure as JSON messages collected by the backend: a
 * reply it cannot parse, and an uncaught exception on any thread. The report helper polls the
 * backend's collected messages for a marker text and parses the first match, so each test only
 * causes a failure and then reads that message's color, fallback text and fields. The crash test
 * also replaces the handler's finishing step through reflection before it throws.
 */
package com.brinono;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brinono.activities.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J41: malformed replies and crashes are reported to the webhook (its stand-in in the backend). */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /**
     * Screens.until polls until some message contains the text. The list is then read a second
     * time and the first match is parsed, so get() finds it. If several messages match, only the
     * earliest is returned.
     */
    static JSONObject report(String containing) throws Exception {
        Screens.until(() -> Screens.server.slackMessages().stream().anyMatch(m -> m.contains(containing)));
        return new JSONObject(Screens.server.slackMessages().stream().filter(m -> m.contains(containing)).findFirst().get());
    }

    @Test
    public void malformedReplyIsReportedWithItsStackTrace() throws Exception {
        // With the settings reply malformed, opening Login fails while parsing that reply. The
        // report is then found by the parser's "Unterminated" wording.
        Screens.backend().malform("v1/settings");
        Screens.open(Login.class, new Intent());
        JSONObject report = report("Unterminated");
        assertEquals("danger", report.getString("color"));
        assertTrue(report.getString("fallback"), report.getString("fallback").contains("\"settings\""));
        assertEquals("1.0", report.getJSONArray("fields").getJSONObject(0).getString("value"));
        // The fields must name the reply handler's onSuccess frame, which shows the report carries
        // the stack trace and not just the message.
        assertTrue(report.getJSONArray("fields").toString().contains("BrinoNoResponseHandler.onSuccess"));
    }

    @Test
    public void crashOnABackgroundThreadIsReported() throws Exception {
        Throwable[] passedOn = {null};
        // This runs before the app starts, so the app's handler finds this one as the default;
        // passedOn records whatever reaches it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        Screens.backend();
        Screens.open(Login.class, new Intent());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof com.brinono.adapters.UncaughtExceptionHandler);
        // Once the report is sent the handler ends the process; here the test's JVM goes on.
        Field finish = handler.getClass().getDeclaredField("finishApp");
        // finishApp is a declared field of the app's handler, so setAccessible is needed before a
        // main-looper Handler is put in its place.
        finish.setAccessible(true);
        finish.set(handler, new Handler(Looper.getMainLooper()));

        // System.nanoTime makes the marker unique to this run, since report matches by substring
        // and earlier messages stay on the backend.
        String marker = "crash-" + System.nanoTime();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        thread.start();
        // join returns only after the thread has died, so its uncaught exception has already been
        // handed to the handler before polling starts.
        thread.join();
        assertTrue(report(marker).getJSONArray("fields").toString().contains("IllegalStateException"));

        // The main thread's loop ends with its crash: the handler before the app's ends the app.
        IllegalStateException onMain = new IllegalStateException("main");
        // Passing the main looper's thread as the crashing thread takes the main-thread path; the
        // same exception object must then reach the handler installed above.
        handler.uncaughtException(Looper.getMainLooper().getThread(), onMain);
        assertEquals(onMain, passedOn[0]);
    }
}
