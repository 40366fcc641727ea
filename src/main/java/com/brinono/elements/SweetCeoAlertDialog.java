/*
 * SweetAlertDialog with two chainable options: moving the cancel button after the confirm button,
 * and hiding the whole button row. Both set flags that onCreate applies after the parent has built
 * the layout, because the buttons exist only then; hiding is also tried at once for a dialog that
 * is already created.
 */
package com.brinono.elements;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.R;

public class SweetCeoAlertDialog extends SweetAlertDialog {
    private boolean switchButtons = false;
    private boolean hiddenAllButtons = false;
    private float margin;

    public SweetCeoAlertDialog(Context context) {
        super(context);
        getMargin(context);
    }

    public SweetCeoAlertDialog(Context context, int alertType) {
        super(context, alertType);
        getMargin(context);
    }

    public SweetCeoAlertDialog switchButtons() {
        switchButtons = true;
        return this;
    }

    public SweetCeoAlertDialog hiddenAllButtons() {
        hiddenAllButtons = true;
        makeHiddenAllButtons();
        return (this);
    }

    /**
     * Read in the constructors so the margin is ready when onCreate rearranges the buttons.
     */
    private void getMargin(Context context) {
        margin = context.getResources().getDimension(R.dimen.cancel_button_margin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(switchButtons) {
            makeSwitchButtons();
        }

        if(hiddenAllButtons) {
            makeHiddenAllButtons();
        }

    }

    private void makeSwitchButtons() {
        Button buttonCancel = (Button)findViewById(R.id.cancel_button);
        Button buttonConfirm = (Button)findViewById(R.id.confirm_button);

        LinearLayout parent = (LinearLayout)buttonConfirm.getParent();


        // Removing and re-adding the cancel button places it last in the shared row; the confirm
        // button then gets the right margin that separates the two.
        parent.removeView(buttonCancel);
        parent.addView(buttonCancel);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)buttonConfirm.getLayoutParams();
        lp.rightMargin = (int)margin;
    }

    private void makeHiddenAllButtons() {
        Button buttonConfirm = (Button)findViewById(R.id.confirm_button);

        // The null check lets hiddenAllButtons run before onCreate, in which case the onCreate
        // pass does the hiding.
        if(buttonConfirm != null) {
            LinearLayout parent = (LinearLayout) buttonConfirm.getParent();
            parent.setVisibility(View.GONE);
        }
    }

}
