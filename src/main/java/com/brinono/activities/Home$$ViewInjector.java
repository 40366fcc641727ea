/*
 * Binds the seven view fields of the Home activity to views looked up by id in a source object,
 * and clears them again. inject fetches each view through the Finder's findRequiredView, passing a
 * field description for its failure message, then casts it to the field's declared type; reset
 * sets the same seven fields to null.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brinono.R;
import com.brinono.draglayout.DragLayout;
import com.brinono.elements.MetricsLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class Home$$ViewInjector {
  /**
   * Each cast must match the view class used in the layout for that id; a different class makes
   * the cast throw ClassCastException here rather than later.
   */
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.Home target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.metricsFlowLayout, "field 'metricsFlowLayout'");
    target.metricsFlowLayout = (MetricsLayout) view;
    view = finder.findRequiredView(source, R.id.dragLayout, "field 'dragLayout'");
    target.dragLayout = (DragLayout) view;
    view = finder.findRequiredView(source, R.id.ptrMetrics, "field 'ptrMetrics'");
    target.ptrMetrics = (PullToRefreshScrollView) view;
    view = finder.findRequiredView(source, R.id.loggedEmail, "field 'loggedEmail'");
    target.loggedEmail = (TextView) view;
    view = finder.findRequiredView(source, R.id.brinonoLoader, "field 'brinonoLoader'");
    target.brinonoLoader = (ImageView) view;
    view = finder.findRequiredView(source, R.id.bottomAddMetric, "field 'bottomAddMetric'");
    target.bottomAddMetric = (LinearLayout) view;
  }

  /**
   * Nulls exactly the fields inject assigns, so the activity stops referencing the views of a
   * discarded layout.
   */
  public static void reset(com.brinono.activities.Home target) {
    target.toolbar = null;
    target.metricsFlowLayout = null;
    target.dragLayout = null;
    target.ptrMetrics = null;
    target.loggedEmail = null;
    target.brinonoLoader = null;
    target.bottomAddMetric = null;
  }
}
