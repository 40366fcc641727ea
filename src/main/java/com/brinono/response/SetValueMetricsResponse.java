/*
 * Handles the server reply to a request that changes a metrics item, storing the returned item
 * locally and reporting the outcome to a Handler as a message code. A reply with status "ok"
 * updates the stored Metrics with the same id, or creates one, and saves it before RESPONSE_OK is
 * posted. Every other outcome posts RESPONSE_ERROR, or RESPONSE_CONNECTION_ERROR when no HTTP
 * status arrived.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.models.Metrics;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetValueMetricsResponse extends BrinoNoResponseHandler {
    /**
     * Receives exactly one result message for each success or failure callback, and is set once in
     * the constructor.
     */
    Handler handler;

    public SetValueMetricsResponse(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        if (responseBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                Log.i("responseBody", jsonObject.toString());
                // A missing status or metrics key, or malformed JSON, throws here and the catch
                // below turns it into RESPONSE_ERROR.
                if (jsonObject.get("status").equals("ok")) {
                    Metrics metrics = Metrics.getByCeoId(jsonObject.getJSONObject("metrics").getInt("id"));
                    if (metrics != null) {
                        metrics.setFromJson(jsonObject.getJSONObject("metrics"));
                    } else {
                        metrics = new Metrics(jsonObject.getJSONObject("metrics"));
                    }
                    // Saving completes before RESPONSE_OK is posted.
                    metrics.saveWithUpdate();
                    handler.obtainMessage(API.RESPONSE_OK).sendToTarget();

                } else {
                    handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
            }
        } else {
            handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == 0) {
            handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
        } else if (responseBody == null) {
            handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
        } else {
            try {
                Log.e("errorAddMetrics", new String(responseBody));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only this branch attaches the raw body text as the message object.
            handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
        }
        Log.e("getMetrics", "error");
        error.printStackTrace();
    }

}
