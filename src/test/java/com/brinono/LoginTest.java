package com.brinono;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.brinono.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginWithItsControls() throws Exception {
        Screens.backend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(Login.class.getName(), info.activityInfo.name);

        Login login = Screens.open(Login.class, launch);
        assertEquals(View.VISIBLE, Screens.view(login, R.id.goToLogin).getVisibility());
        assertEquals(View.VISIBLE, Screens.view(login, R.id.goToRegister).getVisibility());
        Screens.click(login, R.id.goToRegister);
        assertEquals(View.VISIBLE, Screens.view(login, R.id.registerBtn).getVisibility());
    }
}
