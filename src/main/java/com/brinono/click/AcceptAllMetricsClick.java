package com.brinono.click;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brinono.API;
import com.brinono.BrinoNo;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptAllMetricsClick implements View.OnClickListener {

    Activity activity;

    public AcceptAllMetricsClick(Activity activity){
        this.activity = activity;
    }

    /**
     * Replies from API.acceptAllMetrics arrive here. A what of 1 re-checks the accept-all state. A
     * what of 2 carries a JSON string in obj, and only a "msg" of "maxMetrics" shows the limit
     * alert. Any other what is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case API.RESPONSE_OK:
                    BrinoNo.notificationController.checkAcceptAll();
                    break;
                case API.RESPONSE_ERROR:
                    // A failed reply without a body comes with no obj and shows nothing.
                    if (msg.obj == null) {
                        break;
                    }
                    try {
                        JSONObject json = new JSONObject((String)msg.obj);
                        Log.i("json",json.toString());
                        // getString throws JSONException when "msg" is absent; the catch below
                        // logs it and shows nothing.
                        if(json.getString("msg").equals("maxMetrics")){
                            BrinoNo.maxMetricsAlert(activity);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };


    @Override
    public void onClick(View v) {
        API.acceptAllMetrics(handler);
    }
}
