/*
 * Keeps a drawer menu icon and a navigation list in step with a drag layout: drag progress morphs
 * the icon, and opening scrolls the list toward its last row and then, 100 ms later, back to the
 * top.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.brinono.R;
import com.brinono.draglayout.DragLayout;

public class DragListener implements DragLayout.DragListener {

    Activity activity;
    MaterialMenuDrawable materialMenu;
    ListView navigationList;
    Handler handler = new Handler();

    public DragListener(Activity activity, MaterialMenuDrawable materialMenu) {
        this.materialMenu = materialMenu;
        this.activity = activity;
        // The list is looked up once, so the activity's layout must already contain navigationList
        // when this listener is built.
        navigationList = (ListView) activity.findViewById(R.id.navigationList);
    }

    @Override
    public void onOpen() {
        // getChildCount counts only the rows currently attached to the list, so this targets the
        // last visible index, not the adapter's last item.
        navigationList.smoothScrollToPosition(navigationList.getChildCount() - 1);
        handler.postDelayed(lvTop, 100);
    }

    @Override
    public void onClose() {}

    @Override
    public void onDrag(float percent) {
        materialMenu.setTransformationValue(percent);
    }

    Runnable lvTop = new Runnable() {
        public void run() {
            navigationList.smoothScrollToPosition(0);
        }
    };
}
