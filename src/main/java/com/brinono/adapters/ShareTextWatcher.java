/*
 * Drives an autocomplete list under a share email field. Each edit looks up matching users, fills
 * the list with their names, and sizes it to the field's width and at most four rows. Picking a
 * row copies the name into the field, stores that user's ceo id in the static userId and hides the
 * list.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.models.User;

import java.util.List;

public class ShareTextWatcher implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Static and reset to 0 by each new watcher, so 0 means no user has been picked since then.
     */
    public static int userId = 0;

    ListView listView;
    Activity activity;
    EditText metricsShareEmail;

    public ShareTextWatcher(Activity activity, EditText metricsShareEmail, ListView listView) {
        this.listView = listView;
        this.activity = activity;
        this.metricsShareEmail = metricsShareEmail;
        userId = 0;
        // The share controller is given the same list so updateListViewPosition acts on it.
        BrinoNo.shareController.listView = listView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        BrinoNo.shareController.updateListViewPosition();
        // Any text shows the list, even with no matches, where its height becomes 0; empty text
        // hides it.
        setVisibility(s.length());

        //SHOW AUTO COMPLETE
        List<User> users = User.getShareUsers(s.toString());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.auto_complete, R.id.nameText, User.getUsersName(users));
        listView.setAdapter(adapter);

        int itemHeight = (int)activity.getResources().getDimension(R.dimen.autocompleteItemHeight);
        // Width follows the email field; with 48 px items, 7 matches give 192 px, 3 give 144 and 0
        // give 0.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(metricsShareEmail.getWidth(), getHeight(users.size(), itemHeight));
        listView.setLayoutParams(lp);
        listView.setOnItemClickListener(this);
    }

    private void setVisibility(int length) {
        if(length > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private int getHeight(int items, int itemHeight) {
        // Caps the list at four rows, so more matches must be scrolled.
        return items > 4 ? itemHeight * 4 : itemHeight * items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TextView textView = (TextView) view;
        // Users are looked up again from the current text, so position matches the adapter's rows
        // as long as the text is unchanged.
        List<User> users = User.getShareUsers(metricsShareEmail.getText().toString());
        if(users != null)
            userId = users.get(position).getCeoId();
        metricsShareEmail.setText(textView.getText().toString());
        // setText above runs afterTextChanged again, which rebuilds and shows the list, so it is
        // hidden only after that.
        setVisibility(0);
        // Puts the cursor at the end of the chosen name.
        metricsShareEmail.setSelection(metricsShareEmail.getText().length());
    }

}
