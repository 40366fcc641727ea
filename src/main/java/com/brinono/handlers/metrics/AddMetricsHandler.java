/*
 * Handles the result messages of an add-metric request for the activity holding the add form.
 * CLEAR resets all error marks. Success stores the returned Metrics in BrinoNo.metricsController,
 * records an analytics event and closes the activity. An error response is parsed as JSON, and
 * each code in its "errors" array is marked on the matching form view. Apart from CLEAR, every
 * message ends by dismissing the shared loader dialog.
 */
package com.brinono.handlers.metrics;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatEditText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.models.Metrics;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMetricsHandler extends Handler {
    Activity activity;
    FlatEditText metricsName,metricsLinkEmail;
    TextView metricsTypeError ,metricsInputTypeError, metricsFrequencyLinkError;

    /**
     * Looks the views up immediately, so it must be constructed after the activity's layout with
     * these ids is set; otherwise the fields stay null.
     */
    public AddMetricsHandler(Activity activity) {
        this.activity = activity;
        metricsName = (FlatEditText)activity.findViewById(R.id.metricsName);
        metricsLinkEmail = (FlatEditText)activity.findViewById(R.id.metricsLinkEmail);
        metricsTypeError = (TextView)activity.findViewById(R.id.metricsTypeError);
        metricsInputTypeError = (TextView)activity.findViewById(R.id.metricsInputTypeError);
        metricsFrequencyLinkError = (TextView)activity.findViewById(R.id.metricsFrequencyLinkError);

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case API.CLEAR:
                clearErrors();
                // Returns rather than breaks, so CLEAR is the only code that leaves the loader
                // dialog showing.
                return;
            case API.RESPONSE_OK:
                // msg.obj must be a Metrics here, or the cast throws.
                Metrics metrics = (Metrics) msg.obj;
                BrinoNo.metricsController.add( metrics);
                BrinoNo.sendAnalytics(activity, "Metric", "added");
                activity.finish();
                break;
            case API.RESPONSE_ERROR:
                String response = (String) msg.obj;
                try {
                    // Expects a body such as {"errors":["nameEmpty","typeInvalid"]}; malformed
                    // JSON or a missing array is only printed and marks nothing.
                    JSONObject errors = new JSONObject(response);
                    showErrors(errors.getJSONArray("errors"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
        // Also reached for codes no case matches.
        BrinoNo.LoaderDialog.dismiss();
    }

    private void showErrors(JSONArray errors) {
        try {

            // Codes are checked independently, so several can be marked at once; unknown codes are
            // only logged. An exception stops the loop and leaves later codes unmarked.
            for (int i = 0; i < errors.length(); i++) {
                Log.e("errors", errors.getString(i));
                if (errors.getString(i).equals("nameEmpty")) { metricsName.getAttributes().setTheme(R.array.blood, activity.getResources()); }
                // Not a form field error; it opens the shared limit alert instead.
                if (errors.getString(i).equals("maxMetrics")) { BrinoNo.maxMetricsAlert(activity); }

                if (errors.getString(i).equals("typeInvalid")) {
                    metricsTypeError.setText(R.string.addMetricsErrorWrongType);
                    metricsTypeError.setVisibility(View.VISIBLE);
                }

                if (errors.getString(i).equals("inputTypeInvalid")) {
                    metricsInputTypeError.setText(R.string.addMetricsErrorInputType);
                    metricsInputTypeError.setVisibility(View.VISIBLE);
                }

                if (errors.getString(i).equals("emailLinkInvalid")) { metricsLinkEmail.getAttributes().setTheme(R.array.blood, activity.getResources()); }
                if (errors.getString(i).equals("frequencyLinkInvalid")) {
                    metricsFrequencyLinkError.setText(R.string.addMetricsErrorFrequency);
                    metricsFrequencyLinkError.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the dark theme and hides the three labels, undoing everything showErrors can set
     * except the maxMetrics alert.
     */
    private void clearErrors(){

        metricsName.getAttributes().setTheme( R.array.dark,activity.getResources() );
        metricsLinkEmail.getAttributes().setTheme( R.array.dark,activity.getResources() );

        metricsTypeError.setText("");
        metricsTypeError.setVisibility(View.GONE);

        metricsInputTypeError.setText("");
        metricsInputTypeError.setVisibility(View.GONE);

        metricsFrequencyLinkError.setText("");
        metricsFrequencyLinkError.setVisibility(View.GONE);

    }

}
