/*
 * Starts the activity of the given class with "id" and "side" extras, plays the bottom slide
 * animation when side is BOTTOM, and then dismisses an optional dialog. Opening AddMetrics is
 * refused with the limit alert once the stored metric count reaches BrinoNo.getMaxMetrics().
 */
package com.brinono.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.activities.AddMetrics;
import com.brinono.models.Metrics;

public class OpenClick implements View.OnClickListener {

    Activity activity;
    Class openClass;
    SweetAlertDialog sweetAlertDialog = null;
    int id = 0;
    /**
     * Defaults to RIGHT; only BOTTOM changes the transition.
     */
    int side = RIGHT;
    public static final int RIGHT = 1;
    public static final int BOTTOM = 2;

    public OpenClick(Activity activity, Class openClass) {
        this.activity = activity;
        this.openClass = openClass;

    }

    public OpenClick(Activity activity, Class openClass, int side, boolean smg){
        this.activity = activity;
        this.openClass = openClass;
        this.side = side;

    }

    public OpenClick(Activity activity, Class openClass, int id){
        this(activity,openClass);
        this.id = id;

    }

    public OpenClick(Activity activity, Class openClass, int id, SweetAlertDialog sweetAlertDialog){
        this(activity,openClass);
        this.id = id;
        this.sweetAlertDialog = sweetAlertDialog;

    }

    @Override
    public void onClick(View view) {

        if(openClass == AddMetrics.class){
            // Example: with a maximum of 5 and 5 stored metrics, 5 >= 5 shows the alert, and
            // nothing is started or dismissed.
            if(Metrics.getMetricsCount()>=BrinoNo.getMaxMetrics()){
                BrinoNo.maxMetricsAlert(activity);
                return;
            }
        }

        Intent intent = new Intent(activity,openClass);
        intent.putExtra("id",id);
        intent.putExtra("side", side);
        activity.startActivity(intent);
        if(side == BOTTOM){
            // overridePendingTransition has to follow startActivity to apply to that transition.
            activity.overridePendingTransition(R.anim.in_bottom_to_up,R.anim.out_up_to_bottom);
        }
        // Dismissed after the new activity is started, and only when one was given.
        if(sweetAlertDialog!=null){
            sweetAlertDialog.dismiss();
        }
    }



}
