/*
 * Binds the intro activity's slide container, dot row and skip button by resource id, casting each
 * to its field type; reset clears all three.
 */
package com.brinono.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brinono.R;

public class FirstTime$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.FirstTime target, Object source) {
    View view;
    // The layout id slides is bound to the field named slidesView.
    view = finder.findRequiredView(source, R.id.slides, "field 'slidesView'");
    target.slidesView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.dotsView, "field 'dotsView'");
    target.dotsView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.skipNow, "field 'skipNow'");
    target.skipNow = (Button) view;
  }

  public static void reset(com.brinono.activities.FirstTime target) {
    target.slidesView = null;
    target.dotsView = null;
    target.skipNow = null;
  }
}
