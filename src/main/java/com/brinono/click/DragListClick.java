/*
 * Routes taps on the drawer list. Position 0 shows all metrics, position 1 the user's own, and
 * position j+2 the metrics of owner j. The last four positions open the premium page, open the
 * support page, open Settings and start logout. Each test runs on its own, and the drawer closes
 * after every tap.
 */
package com.brinono.click;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.brinono.BrinoNo;
import com.brinono.activities.Settings;
import com.brinono.draglayout.DragLayout;
import com.brinono.models.User;

import java.util.List;

public class DragListClick implements AdapterView.OnItemClickListener {

    Activity activity;
    List<User> owners;
    DragLayout dragLayout;

    public DragListClick(Activity activity, List<User> owners, DragLayout dragLayout){
        this.activity = activity;
        this.owners = owners;
        this.dragLayout = dragLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if(i==0){
            BrinoNo.metricsController.showAll();
        }

        if(i==1){
            BrinoNo.metricsController.showMy();
        }

        // Example: with three owners, a tap at position 4 matches j=2 and shows owners.get(2).
        for(int j=0;j<owners.size();j++){
            if(j+2==i){
                BrinoNo.metricsController.showFrom(owners.get(j));
            }
        }

        // the last four items are premium, support, settings and logout
        if(i==adapterView.getCount()-4){
            BrinoNo.openBrowser(activity,"https://app.example/gopremium");
            BrinoNo.sendAnalytics(activity,"User", "go premium");
        }

        if(i==adapterView.getCount()-3){
            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://helpdesk.example" ) );
            BrinoNo.sendAnalytics(activity,"User", "go support center");
            activity.startActivity(browse);
        }
        if(i==adapterView.getCount()-2){
            // A null view is passed, since OpenClick.onClick does not read it.
            new OpenClick(activity, Settings.class).onClick(null);
        }
        if(i==adapterView.getCount()-1){
            new LogoutClick(activity).onClick(view);
        }

        // Runs for logout as well, which at this point has only shown its confirmation dialog.
        dragLayout.close();


    }
}
