/*
 * Sets the login screen background and shows the alert for a banned user. Both methods use an
 * activity kept in a static field that each constructor call or setActivity call overwrites.
 * setBackground builds the image address from a base taken from a system property plus the value
 * of the "background" setting.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.R;
import com.brinono.models.Settings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoginController {
    static Activity activity;

    public LoginController(Activity activity) {
        LoginController.activity = activity;
    }

    public void setActivity(Activity activity) {
        LoginController.activity = activity;
    }


    public void setBackground() {
        // If no activity is set, nothing happens.
        if (activity != null) {
            ImageView bgView = (ImageView) activity.findViewById(R.id.background);
            //cache
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();


            Settings bgConfig = Settings.getByKey("background");
            // The setting value is appended directly to this base, so the base must end with its
            // own separator.
            String upload = System.getProperty("brinono.upload", "https://cdn.example/upload/");
            Log.i("bgLink", upload + bgConfig.getValue());
            ImageLoader.getInstance().displayImage(upload + bgConfig.getValue(), bgView, options);
        }
    }

    public void showBannedAlert() {
        // Unlike setBackground this does no null check, so an activity must have been set first.
        SweetAlertDialog banAlert = new SweetAlertDialog(activity);
        banAlert.setTitleText(activity.getText(R.string.userBanned).toString());
        banAlert.setContentText(activity.getText(R.string.userBannedText).toString());
        banAlert.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        banAlert.show();
    }
}
