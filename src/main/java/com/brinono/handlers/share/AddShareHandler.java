/*
 * Handles the reply to a request that shares something with another user by email, updating the
 * share form in the given activity. The constructor looks up the email field and its error label
 * once, so the activity's layout must already hold both views. On success the email is cleared. On
 * failure one error from the server's JSON is shown. The loading dialog is dismissed after every
 * message except API.CLEAR.
 */
package com.brinono.handlers.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddShareHandler extends Handler {
    Activity activity;
    TextView shareEmailError;
    EditText shareEmail;
    SweetAlertDialog loadingAlertDialog;

    public AddShareHandler(Activity activity, SweetAlertDialog loadingAlertDialog)
    {
        this.activity = activity;
        this.loadingAlertDialog = loadingAlertDialog;
        // Both views are found in the activity at construction time; if the layout is not set yet
        // they are null, and later calls on them throw.
        shareEmail = (EditText) activity.findViewById(R.id.metricsShareEmail);
        shareEmailError = (TextView) activity.findViewById(R.id.metricsShareEmailError);
    }

    @Override
    public void handleMessage(Message msg) {
         switch(msg.what) {
             case API.CLEAR:
                 // clearing errors keeps the loading dialog open
                 clearErrors();
                 return;
             case API.RESPONSE_OK:
                 shareEmail.setText("");
                 break;
             case API.RESPONSE_ERROR:
                 // On error, msg.obj is taken as the raw response body, for example
                 // {"errors":["userNotExist"]}. A body that is not JSON or has no "errors" array
                 // is only printed, and the label is left unchanged.
                 String response = (String)msg.obj;
                 try {
                     JSONObject jsonObject = new JSONObject(response);
                     JSONArray errors = jsonObject.getJSONArray("errors");
                     showErrors(errors);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 break;
             default:
                 break;
         }
        // Reached after success, error and unknown codes alike, so the dialog closes even when the
        // error body could not be parsed.
        loadingAlertDialog.dismiss();
    }

    private void showErrors(JSONArray errors)
    {
        try {

            // Scans in order and stops at the first of the three known codes, so
            // ["shareExist","emailNotValid"] shows only the shareExist text. Unknown codes are
            // only logged.
            for(int i = 0; i < errors.length(); i++)
            {
                Log.e("errors", errors.getString(i));
                if(errors.getString(i).equals("emailNotValid"))
                {
                    shareEmailError.setText(R.string.shareWrongEmail);
                    shareEmailError.setVisibility(View.VISIBLE);
                    return;
                }
                if(errors.getString(i).equals("userNotExist"))
                {
                    shareEmailError.setText(R.string.shareUserNotExist);
                    shareEmailError.setVisibility(View.VISIBLE);
                    return;
                }
                if(errors.getString(i).equals("shareExist"))
                {
                    shareEmailError.setText(R.string.shareExist);
                    shareEmailError.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of showErrors: it empties the label and sets it GONE, so the label takes no
     * layout space either.
     */
    private void clearErrors()
    {
        shareEmailError.setText("");
        shareEmailError.setVisibility(View.GONE);
    }
}
