/*
 * Marks the tapped color cell in a grid of cells and reports its color to a shared handler.
 * onClick first empties every cell under colorsFrame with clearAll, then puts a selector image
 * into the tapped cell and posts message 1 carrying that cell's content description.
 */
package com.brinono.click.color_dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinono.R;

public class ColorClick implements View.OnClickListener {

    Context context;
    LinearLayout colorsFrame;
    Handler handler;

    public ColorClick(Context context, LinearLayout colorsFrame, Handler handler) {
        this.context = context;
        this.colorsFrame = colorsFrame;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        LinearLayout v = (LinearLayout) view;
        // Clearing must come first, because the tapped cell is one of the cells clearAll empties
        // and would lose a marker added earlier.
        clearAll();
        ImageView iv = new ImageView(context);
        // LayoutParams sizes are raw pixels, so 30 by 30 looks smaller on denser screens.
        iv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        iv.setImageResource(R.drawable.color_spin_selector);
        v.addView(iv);
        handler.obtainMessage(1, view.getContentDescription()).sendToTarget();
    }

    // Removes the selection marker from every color cell
    private void clearAll() {
        for (int i = 0; i < colorsFrame.getChildCount(); i++) {
            LinearLayout childrenPadding = (LinearLayout) ((LinearLayout) colorsFrame.getChildAt(i)).getChildAt(0);
            for (int j = 0; j < childrenPadding.getChildCount(); j++) {
                LinearLayout view = (LinearLayout) childrenPadding.getChildAt(j);
                view.removeAllViews();
            }
        }
    }

}
