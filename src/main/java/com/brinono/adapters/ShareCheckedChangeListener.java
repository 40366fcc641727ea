/*
 * Saves a share's on/off state when its toggle changes: the toggle is disabled and given the
 * buttons theme, then API.editShare sends the share's ceo id with 1 for on or 0 for off.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.widget.CompoundButton;

import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.API;
import com.brinono.R;
import com.brinono.handlers.share.EditShareHandler;
import com.brinono.models.Share;

public class ShareCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    Share share;
    Activity activity;

    public ShareCheckedChangeListener(Activity activity, Share share) {
        this.share = share;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
        compoundButton.setEnabled(false);
        FlatToggleButton flatToggleButton = (FlatToggleButton) compoundButton;
        flatToggleButton.getAttributes().setTheme(R.array.toogle_buttons_theme, activity.getResources());
        // EditShareHandler receives the activity and the toggle so it can update that toggle when
        // the reply arrives.
        API.editShare(new EditShareHandler(activity, flatToggleButton), share.getCeoId(), isChecked ? 1 : 0);
    }

}
