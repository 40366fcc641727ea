/*
 * Sends the typed email to API.changePassword without a result handler, then tells the user the
 * change has started. The dialog appears right after the request is sent, whatever the server
 * replies.
 */
package com.brinono.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.R;
import com.loopj.android.http.RequestParams;

/**
 * Asks for the account's email and requests a new password for it, as the signed-in reset of
 * HomeController does.
 */
public class ResetPassword extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    public void resetPassword(View view) {
        RequestParams requestParams = new RequestParams();
        // The email is sent as typed; an empty field still goes out.
        requestParams.put("email", ((EditText) findViewById(R.id.resetEmail)).getText().toString());
        API.changePassword(requestParams);
        SweetAlertDialog sweetAlert = new SweetAlertDialog(this);
        sweetAlert.setTitleText(getText(R.string.changingPassword).toString());
        sweetAlert.setContentText(getText(R.string.changingPasswordText).toString());
        sweetAlert.show();
    }
}
