/*
 * Copies five views from source into a MetricsTemplatesActivity, each found by resource id through
 * the ButterKnife Finder and cast to its field type, and reset sets the same five fields back to
 * null. The view with id metricsTemplatesList goes into the metricsLayout field, and a view whose
 * type differs from its field's raises ClassCastException at the cast.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.brinono.R;

public class MetricsTemplatesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.MetricsTemplatesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.metricsTemplatesList, "field 'metricsLayout'");
    target.metricsLayout = (com.brinono.elements.MetricsLayout) view;
    view = finder.findRequiredView(source, R.id.brinonoLoader, "field 'brinonoLoader'");
    target.brinonoLoader = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.ptrPublic, "field 'ptrPublic'");
    target.ptrPublic = (com.handmark.pulltorefresh.library.PullAndLoadScrollView) view;
    view = finder.findRequiredView(source, R.id.metricsTemplatesCategories, "field 'metricsTemplatesCategories'");
    target.metricsTemplatesCategories = (android.widget.Spinner) view;
  }

  /**
   * Clearing the fields drops the activity's references to these views.
   */
  public static void reset(com.brinono.activities.MetricsTemplatesActivity target) {
    target.toolbar = null;
    target.metricsLayout = null;
    target.brinonoLoader = null;
    target.ptrPublic = null;
    target.metricsTemplatesCategories = null;
  }
}
