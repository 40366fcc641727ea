/*
 * Runs the settings screen: it shows the logged-in user's email, avatar and app version, keeps two
 * switches and a sync-interval spinner in step with the default shared preferences, and opens
 * related screens. The activity is its own listener for checks, spinner selection and clicks, and
 * each handler branches on the view id. Changing the avatar is a chain: onClick starts an image
 * picker, onActivityResult hands the picked image to a square crop, and the crop result is
 * uploaded, with avatarHandler storing the returned link and showing it. onCreate must inject the
 * views before any listener or preference work, since both use the injected fields.
 */
package com.brinono.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.click.OpenClick;
import com.brinono.controllers.HomeController;
import com.brinono.elements.RoundedImageView;
import com.brinono.external.Azure;
import com.brinono.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONObject;

public class Settings extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Preference keys that the change handlers write and initView reads back, so a stored value
     * always lands under the same key it is read from.
     */
    public static final String
            NOTIFICATION = "NOTIFICATION",
            PUSH = "PUSH",
            SYNCHRONISATION = "SYNCHRONISATION";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.notificationSwitch)
    Switch notificationSwitch;
    @InjectView(R.id.pushSwitch)
    Switch pushSwitch;
    @InjectView(R.id.synchronisationSpinner)
    Spinner synchronisationSpinner;
    @InjectView(R.id.resetPassword)
    LinearLayout resetPassword;
    @InjectView(R.id.appVersion)
    TextView appVersion;
    @InjectView(R.id.accountEmail)
    TextView accountEmail;
    @InjectView(R.id.accountAvatar)
    RoundedImageView accountAvatar;
    @InjectView(R.id.updateProfile)
    LinearLayout updateProfile;
    @InjectView(R.id.accountAvatarOver)
    LinearLayout accountAvatarOver;

    /**
     * Both are set in onCreate; every handler writes through this one editor and commits at once,
     * so each change is saved synchronously.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefEditor;

    /**
     * Request code for the picker, which onActivityResult tells apart from the crop's own request
     * code.
     */
    private static final int PICK_IMAGE = 10;
    /**
     * Target file for the crop; it stays null until an image has been picked.
     */
    Uri outputUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView so that the ids exist, and must precede the listener calls
        // below, which dereference the injected fields.
        ButterKnife.inject(this);

        initToolbar();

        notificationSwitch.setOnCheckedChangeListener(this);
        pushSwitch.setOnCheckedChangeListener(this);
        synchronisationSpinner.setOnItemSelectedListener(this);

        resetPassword.setOnClickListener(this);
        accountAvatarOver.setOnClickListener(this);

        updateProfile.setOnClickListener(this);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
        prefEditor = sharedPrefs.edit();

        // initView reads sharedPrefs, so it has to come after the two lines above. Setting the
        // switches there can fire onCheckedChanged, which only writes the same values back.
        initView();
        BrinoNo.sendAnalytics(this);
    }

    private void initToolbar(){
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings);
    }

    private void initView(){
        User loggedUser = User.getLogged();
        // Both switches default to on when their key has never been stored.
        notificationSwitch.setChecked(sharedPrefs.getBoolean(NOTIFICATION, true));
        pushSwitch.setChecked(sharedPrefs.getBoolean(PUSH, true));

        accountAvatar.setRound(100);
        ImageLoader.getInstance().displayImage(loggedUser.getAvatar(), accountAvatar, BrinoNo.imageOptions);

        // The selection is deferred through post so that it runs on the UI thread after this setup
        // pass. The listener is already registered, so a change here comes back through
        // onItemSelected and is committed again.
        synchronisationSpinner.post(new Runnable() {
            public void run() {
                // Position 0 is the default, and getSynchTime turns it into 0 ms.
                synchronisationSpinner.setSelection(sharedPrefs.getInt(SYNCHRONISATION, 0));
            }
        });
        accountEmail.setText(User.getLogged().getEmail());
        String version;
        // If the version can't be read, the field keeps its layout text; the rest of the screen is
        // already filled by this point.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches are registered here; the id decides which key receives the new
        // state.
        switch(buttonView.getId()) {
            case R.id.notificationSwitch:
                prefEditor.putBoolean(NOTIFICATION, isChecked);
                prefEditor.commit();

                break;
            case R.id.pushSwitch:
                prefEditor.putBoolean(PUSH, isChecked);
                prefEditor.commit();

                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()){
            case R.id.synchronisationSpinner:
                // Stores the spinner position, not the interval; getSynchTime turns a position
                // into milliseconds.
                prefEditor.putInt(SYNCHRONISATION, position);
                prefEditor.commit();

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Maps the synchronisation spinner position to an interval in milliseconds
    public static int getSynchTime(int item){
        // Position 0, and any position outside 1 to 6, gives 0. For example, position 3 gives 30 *
        // 60 * 1000 = 1,800,000 ms, and position 6 gives 86,400,000 ms, well inside the int range.
        int time = 0;
        switch(item){
            case 1:
                time = 5 * 60 * 1000;
                break;
            case 2:
                time = 10 * 60 * 1000;
                break;
            case 3:
                time = 30 * 60 * 1000;
                break;
            case 4:
                time = 1 * 60 * 60 * 1000;
                break;
            case 5:
                time = 2 * 60 * 60 * 1000;
                break;
            case 6:
                time = 24 * 60 * 60 * 1000;
                break;
        }
        return time;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.resetPassword:
                HomeController.resetPassword(this);
                break;
            case R.id.accountAvatarOver:
                // First step of the avatar chain; the picked image comes back to onActivityResult
                // under PICK_IMAGE.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, PICK_IMAGE);
                break;
            case R.id.updateProfile:
                // OpenClick is reused here with a null view, only to open the screen.
                new OpenClick(this, UpdateProfile.class).onClick(null);
                break;
            case R.id.goPrivacy:
                BrinoNo.openBrowser(this, "https://companyapp.example/goprivacy");
                break;
            case R.id.goTerms:
                BrinoNo.openBrowser(this, "https://companyapp.example/goterms");
                break;
            case R.id.goFAQ:
                new OpenClick(this, FAQ.class).onClick(null);
                break;
            case R.id.reportIssue:
                reportIssue();
                break;
        }
    }

    private void reportIssue(){
        // Builds a plain-text send intent with the recipient and subject filled in and an empty
        // body. The chooser lets the user pick an app, and when none can take the intent a short
        // toast says so.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@companyapp.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "BrinoNo app feedback");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the upload task's result messages and acts only on RESPONSE_OK, where msg.obj must
     * be the JSON response text with an avatarLink field. The link is saved on the logged-in user,
     * shown on this screen and passed to the home controller. Any exception stops the remaining
     * steps and is printed, leaving later steps undone.
     */
    Handler avatarHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case API.RESPONSE_OK:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        User loggedUser = User.getLogged();
                        loggedUser.setAvatar(jsonObject.getString("avatarLink"));
                        loggedUser.save();
                        ImageLoader.getInstance().displayImage(loggedUser.getAvatar(), accountAvatar, BrinoNo.imageOptions);

                        BrinoNo.homeController.setAvatar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop, or one that returns no data, is ignored.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE){
                // The crop output goes to a png file under external storage, in a directory
                // created on first use. The file name is built from randomString, so each crop
                // gets its own file.
                File pngDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.somedomain.someapp/flotsam");
                if (!pngDir.exists()){
                    pngDir.mkdirs();
                }
                File pngFile = new File(pngDir, "tmp_" + BrinoNo.randomString() + ".png");
                outputUri = Uri.fromFile(pngFile);

                // Crop starts its own activity, whose result arrives back here under
                // Crop.REQUEST_CROP.
                Crop.of(data.getData(), outputUri).asSquare().start(this);
            }
            if (requestCode == Crop.REQUEST_CROP) {
                // The crop's result names its file: outputUri is gone when this screen was made anew.
                outputUri = Crop.getOutput(data);
                Log.i("outputUri", outputUri.getPath());
                // Uploads the cropped file; the upload's response reaches avatarHandler.
                new Azure.UploadBlob(this, avatarHandler).execute(outputUri);
            }
        }
    }
}
