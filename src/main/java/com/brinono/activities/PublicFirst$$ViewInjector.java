/*
 * Binds the slide container and the skip button of the intro screen to their fields, and reset
 * nulls both again; a missing id stops inject with an error naming the field.
 */
package com.brinono.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.brinono.R;

public class PublicFirst$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PublicFirst target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slides, "field 'slidesView'");
    target.slidesView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.skipNow, "field 'skipNow'");
    target.skipNow = (Button) view;
  }

  public static void reset(PublicFirst target) {
    target.slidesView = null;
    target.skipNow = null;
  }
}
