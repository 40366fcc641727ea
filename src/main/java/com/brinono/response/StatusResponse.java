/*
 * Generic handler for replies that carry a "status" field, turning them into Handler messages. It
 * posts RESPONSE_ERROR for a missing body, a non-"ok" status or unparsable JSON, and
 * RESPONSE_CONNECTION_ERROR when no HTTP status arrived. For an "ok" reply it calls the
 * overridable onSuccess(JSONObject) hook, and the successWork flag decides whether RESPONSE_OK is
 * also posted here.
 */
package com.brinono.response;

import android.os.Handler;

import com.brinono.API;

import org.apache.http.Header;
import org.json.JSONObject;

public class StatusResponse extends BrinoNoResponseHandler {

    /**
     * This initialiser runs for both constructors, so even the one taking a Handler creates one
     * first, and Android's Handler() needs a Looper on the constructing thread.
     */
    Handler handler = new Handler();
    private boolean successWork = true;

    public StatusResponse() {

    }

    public StatusResponse(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        if (responseBody == null) {
            handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (!jsonObject.getString("status").equals("ok")) {
                    handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
                } else {
                    onSuccess(jsonObject);
                    if (!successWork) {
                        handler.obtainMessage(API.RESPONSE_OK, new String(responseBody)).sendToTarget();
                    }
                }

            } catch (Exception e) {
                handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == 0) {
            handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
        } else if (responseBody == null) {
            handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
        }
        error.printStackTrace();
    }

    /**
     * The base hook clears successWork, so RESPONSE_OK with the body is posted only when this hook
     * runs. An override that does not call it leaves the flag true and nothing is posted here.
     * Once cleared, the flag stays false for later replies on the same instance.
     */
    public void onSuccess(JSONObject jsonObject) {
        successWork = false;
    }


}
