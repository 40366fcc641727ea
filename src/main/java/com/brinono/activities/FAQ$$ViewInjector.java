/*
 * Binds the FAQ activity's toolbar and content container by resource id, casting each found view
 * to its field type; reset clears both fields again.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brinono.R;

public class FAQ$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.FAQ target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.faqContent, "field 'faqContent'");
    target.faqContent = (LinearLayout) view;
  }

  /**
   * Nulls both bound fields so the activity no longer holds its views.
   */
  public static void reset(com.brinono.activities.FAQ target) {
    target.toolbar = null;
    target.faqContent = null;
  }
}
