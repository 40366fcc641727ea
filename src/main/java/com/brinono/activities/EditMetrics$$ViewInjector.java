/*
 * Binds each view in the EditMetrics form layout to the matching field of an EditMetrics instance,
 * looking every view up by resource id and casting it to the field's widget type. Six of the views
 * also get a debounced click listener that calls a no-argument method on the same target, so taps
 * on those buttons and labels reach the activity. inject must run after the layout has been set
 * and before any bound field is read. reset reverses only the field assignments, leaving the views
 * and their listeners untouched.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.R;
import com.wefika.flowlayout.FlowLayout;

public class EditMetrics$$ViewInjector {
  /**
   * source is the object searched for views (for an activity, the activity itself); finder hides
   * how that search is done. Every lookup is required, so a layout that lacks any one of these ids
   * makes binding fail partway, with earlier fields already assigned. target is final because the
   * anonymous listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.EditMetrics target, Object source) {
    View view;
    // The third argument only describes the binding and is used to name the missing view if the
    // lookup fails; it has no effect on success.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // Each cast must match the real widget class in the layout, otherwise a ClassCastException is
    // thrown at this point rather than later in the activity.
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.metricsName, "field 'metricsName'");
    target.metricsName = (FlatEditText) view;
    // The same view is both stored in a field and wired to a method, as the description says; the
    // field assignment comes first so the handler can rely on it.
    view = finder.findRequiredView(source, R.id.metricsPowerWayAPI, "field 'metricsPowerWayAPI' and method 'submitWayApi'");
    target.metricsPowerWayAPI = (FlatButton) view;
    // DebouncingOnClickListener collapses a burst of rapid taps into one doClick call, so
    // submitWayApi is not run twice for a double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submitWayApi();
        }
      });
    // Tapping this button calls target.submit, which selects the link input way.
    view = finder.findRequiredView(source, R.id.metricsPowerWayLink, "field 'metricsPowerWayLink' and method 'submit'");
    target.metricsPowerWayLink = (FlatButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit();
        }
      });
    view = finder.findRequiredView(source, R.id.metricsLinkMore, "field 'metricsLinkMore'");
    target.metricsLinkMore = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.metricsAPIMore, "field 'metricsAPIMore'");
    target.metricsAPIMore = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.metricsLinkEmail, "field 'metricsLinkEmail'");
    target.metricsLinkEmail = (FlatEditText) view;
    view = finder.findRequiredView(source, R.id.metricsDesc, "field 'metricsDesc'");
    target.metricsDesc = (FlatEditText) view;
    // The field name (metricsBackgroundColorBtn) differs from the id (metricsBackgroundColor); the
    // id is what must exist in the layout.
    view = finder.findRequiredView(source, R.id.metricsBackgroundColor, "field 'metricsBackgroundColorBtn' and method 'metricsSelectBgColor'");
    target.metricsBackgroundColorBtn = (FlatButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.metricsSelectBgColor();
        }
      });
    // Opens the text color picker through metricsSelectTxColor.
    view = finder.findRequiredView(source, R.id.metricsTextColor, "field 'metricsTextColorBtn' and method 'metricsSelectTxColor'");
    target.metricsTextColorBtn = (FlatButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.metricsSelectTxColor();
        }
      });
    // Each tap calls metricsSizeClick, which toggles the stored size.
    view = finder.findRequiredView(source, R.id.metricsSize, "field 'metricsSizeBtn' and method 'metricsSizeClick'");
    target.metricsSizeBtn = (FlatButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.metricsSizeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.metricsTypes, "field 'metricsTypes'");
    target.metricsTypes = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.metricsInputTypes, "field 'metricsInputTypes'");
    target.metricsInputTypes = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.metricsFrequences, "field 'metricsFrequences'");
    target.metricsFrequences = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.metricsTypeInfo, "field 'metricsTypeInfo'");
    target.metricsTypeInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.metricsInputTypeInfo, "field 'metricsInputTypeInfo'");
    target.metricsInputTypeInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.metricsAPILink, "field 'metricsAPILink'");
    target.metricsAPILink = (TextView) view;
    // A TextView rather than a button gets a click handler here; tapping the marker label opens
    // the marker chooser.
    view = finder.findRequiredView(source, R.id.metricsMarker, "field 'metricsMarker' and method 'metricsSelectMarker'");
    target.metricsMarker = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.metricsSelectMarker();
        }
      });
    view = finder.findRequiredView(source, R.id.supportEmail, "field 'supportEmail'");
    target.supportEmail = (FlatEditText) view;
    view = finder.findRequiredView(source, R.id.metricsStartValue, "field 'metricsStartValue'");
    target.metricsStartValue = (FlatEditText) view;
    view = finder.findRequiredView(source, R.id.metricsBaseValue, "field 'metricsBaseValue'");
    target.metricsBaseValue = (FlatEditText) view;
    view = finder.findRequiredView(source, R.id.overMetricsTypes, "field 'overMetricsTypes'");
    target.overMetricsTypes = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.metricsBaseInfo, "field 'metricsBaseInfo'");
    target.metricsBaseInfo = (LinearLayout) view;
    // Bound as a FlatToggleButton; the activity attaches its own checked-change listener later.
    view = finder.findRequiredView(source, R.id.reverseToggle, "field 'reverseToggle'");
    target.reverseToggle = (FlatToggleButton) view;
    view = finder.findRequiredView(source, R.id.additionalOptionsLayout, "field 'additionalOptionsLayout'");
    target.additionalOptionsLayout = (LinearLayout) view;
  }

  /**
   * Sets every field that inject assigned back to null in the same order. Click listeners are not
   * removed, so the views keep calling the target's methods if they are still shown.
   */
  public static void reset(com.brinono.activities.EditMetrics target) {
    target.toolbar = null;
    target.scrollView = null;
    target.metricsName = null;
    target.metricsPowerWayAPI = null;
    target.metricsPowerWayLink = null;
    target.metricsLinkMore = null;
    target.metricsAPIMore = null;
    target.metricsLinkEmail = null;
    target.metricsDesc = null;
    target.metricsBackgroundColorBtn = null;
    target.metricsTextColorBtn = null;
    target.metricsSizeBtn = null;
    target.metricsTypes = null;
    target.metricsInputTypes = null;
    target.metricsFrequences = null;
    target.metricsTypeInfo = null;
    target.metricsInputTypeInfo = null;
    target.metricsAPILink = null;
    target.metricsMarker = null;
    target.supportEmail = null;
    target.metricsStartValue = null;
    target.metricsBaseValue = null;
    target.overMetricsTypes = null;
    target.metricsBaseInfo = null;
    target.reverseToggle = null;
    target.additionalOptionsLayout = null;
  }
}
