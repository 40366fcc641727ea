/*
 * Binds the six views of the Public screen to their fields and clears them again. inject looks up
 * each id in source through the ButterKnife finder and casts it to the field's type. reset nulls
 * the same six fields, so the screen stops holding those views.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.brinono.R;
import com.brinono.elements.MetricsLayout;
import com.handmark.pulltorefresh.library.PullAndLoadScrollView;

public class Public$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Public target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the quoted text names the
    // field in that error. A view of another class under an id makes the cast on the next line
    // throw ClassCastException.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.brinonoLoader, "field 'brinonoLoader'");
    target.brinonoLoader = (ImageView) view;
    view = finder.findRequiredView(source, R.id.publicMetricsList, "field 'publicMetricsList'");
    target.publicMetricsList = (MetricsLayout) view;
    view = finder.findRequiredView(source, R.id.ptrPublic, "field 'ptrPublic'");
    target.ptrPublic = (PullAndLoadScrollView) view;
    view = finder.findRequiredView(source, R.id.publicCategories, "field 'publicCategories'");
    target.publicCategories = (Spinner) view;
    view = finder.findRequiredView(source, R.id.publicLoadMore, "field 'publicLoadMore'");
    target.publicLoadMore = (ProgressBar) view;
  }

  public static void reset(Public target) {
    target.toolbar = null;
    target.brinonoLoader = null;
    target.publicMetricsList = null;
    target.ptrPublic = null;
    target.publicCategories = null;
    target.publicLoadMore = null;
  }
}
