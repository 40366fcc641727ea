/*
 * Asks for confirmation in a warning dialog and logs out only when the user confirms. On confirm
 * it calls API.logout, records the event, removes local data and every stored User, and sets
 * loginStatus to 0. It then clears GooglePlusConnection.canLogin, closes the dialog, starts Login
 * and finishes the current activity.
 */
package com.brinono.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Loading;
import com.brinono.R;
import com.brinono.activities.Login;
import com.brinono.external.GooglePlusConnection;
import com.brinono.models.User;

public class LogoutClick implements View.OnClickListener{

    Activity activity;

    public LogoutClick (Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SweetAlertDialog sad = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(BrinoNo.getString(activity,R.string.logout))
                .setContentText(BrinoNo.getString(activity,R.string.confirmLogout))
                .setConfirmText(BrinoNo.getString(activity,R.string.ceoYes))
                .setCancelText(BrinoNo.getString(activity,R.string.ceoNo))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The server call is made without a handler, so the local cleanup below
                        // does not wait for it.
                        API.logout();
                        BrinoNo.sendAnalytics(activity,"User", "logout");
                        Loading loading = new Loading();
                        loading.removeData();
                        // Deletes every User row, not only the current one.
                        new Delete().from(User.class).execute();
                        SharedPreferences preferences = activity.getSharedPreferences(BrinoNo.PREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        preferencesEditor.putInt("loginStatus", 0);
                        // commit writes the preference to storage before returning, so the change
                        // is saved before Login is started.
                        preferencesEditor.commit();
                        Log.i("WY?","TAA");
                        GooglePlusConnection.canLogin = false;
                        sweetAlertDialog.dismiss();
                        Intent intent = new Intent(activity,Login.class);
                        activity.startActivity(intent);
                        // Finishing removes this activity from the back stack, so Back from Login
                        // does not return to it.
                        activity.finish();

                    }
                });

        sad.show();
    }
}
