/*
 * Checks how the app starts. The launcher intent must resolve to Login, whose two entry buttons
 * are shown and whose register button opens the register form. A user already stored on the device
 * must go straight from Login to a Home whose board lists that user's metrics. The second test
 * prepares the account, two metrics and the sign-in through BoardTest helpers, then clears
 * BrinoNo.googlePlusConnection before launching Login again.
 */
package com.brinono;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.brinono.activities.Home;
import com.brinono.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginWithItsControls() throws Exception {
        Screens.backend();
        // setPackage limits the query to this app's activities, so get(0) below comes from its own
        // manifest.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(Login.class.getName(), info.activityInfo.name);

        Login login = Screens.open(Login.class, launch);
        assertEquals(View.VISIBLE, Screens.view(login, R.id.goToLogin).getVisibility());
        assertEquals(View.VISIBLE, Screens.view(login, R.id.goToRegister).getVisibility());
        Screens.click(login, R.id.goToRegister);
        // After goToRegister is tapped, the register button must be visible, which shows the form
        // switched.
        assertEquals(View.VISIBLE, Screens.view(login, R.id.registerBtn).getVisibility());
    }

    @Test
    public void storedUserStartsStraightOnToTheBoard() throws Exception {
        String email = BoardTest.email("return");
        String[] keys = BoardTest.account(email);
        BoardTest.rawAdd(keys, "name=Sales&type=1&inputType=1");
        BoardTest.rawAdd(keys, "name=Coffees&type=1&inputType=1");
        BoardTest.login(email);
        // A new process: the user is stored, Google sign-in was never set up.
        BrinoNo.googlePlusConnection = null;

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes Login through create, start and resume; the intent carries no package, and
        // buildActivity names the class directly.
        org.robolectric.android.controller.ActivityController<Login> login = Robolectric.buildActivity(Login.class, launch).setup();
        // Screens.follow returns the activity Login started, which must be Home without any input.
        Home home = (Home) Screens.follow(login.get());
        // Login is taken to destroyed once Home exists, as it would be after navigating away.
        login.pause().stop().destroy();
        ViewGroup board = (ViewGroup) Screens.view(home, R.id.metricsFlowLayout);
        // The board fills asynchronously, so it is polled until both names are present.
        Screens.until(() -> BoardMergeTest.texts(board).containsAll(java.util.List.of("Sales", "Coffees")));
    }
}
