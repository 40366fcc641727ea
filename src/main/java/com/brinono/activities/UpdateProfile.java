/*
 * Loads the logged user's stored name and description into the fields. saveProfile sends the
 * edited values through API.updateProfile. The reply comes back to profileHandler, which stores
 * the server's version of the user locally before showing it.
 */
package com.brinono.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinono.API;
import com.brinono.R;
import com.brinono.models.User;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged user's name and description; the saved profile is shown once the server has
 * taken it.
 */
public class UpdateProfile extends Activity {

    EditText profileName;
    EditText profileDescription;
    TextView profileStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        profileName = (EditText) findViewById(R.id.profileName);
        profileDescription = (EditText) findViewById(R.id.profileDescription);
        profileStatus = (TextView) findViewById(R.id.profileStatus);

        // The fields start from the locally stored logged user, not from the server.
        User user = User.getLogged();
        profileName.setText(user.getName());
        profileDescription.setText(user.getDescription());
    }

    public void saveProfile(View view) {
        RequestParams rp = new RequestParams();
        rp.put("name", profileName.getText().toString());
        rp.put("description", profileDescription.getText().toString());
        API.updateProfile(profileHandler, rp);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views.
     */
    Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API.RESPONSE_OK:
                    try {
                        // The reply body is parsed as JSON and its "user" object is merged into
                        // the logged user and saved. The confirmation therefore shows the name the
                        // server returned.
                        User user = User.getLogged().update(new JSONObject((String) msg.obj).getJSONObject("user"));
                        user.save();
                        profileStatus.setText(getString(R.string.profileSaved, user.getName()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case API.RESPONSE_ERROR:
                    profileStatus.setText(R.string.problem);
                    break;
                case API.RESPONSE_CONNECTION_ERROR:
                    profileStatus.setText(R.string.connection_problem);
                    break;
            }
        }
    };
}
