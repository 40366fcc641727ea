/*
 * Binds the views of ShareMetrics to its fields and wires up its share button. inject looks up
 * each view by resource id in the given source through the ButterKnife finder, casts it to the
 * field's type and stores it on the target. reset sets those same sixteen fields back to null.
 * inject must run once the layout holding these ids exists, because every lookup is required.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.R;

public class ShareMetrics$$ViewInjector {
  /**
   * Each findRequiredView call fails with its description string, such as field 'toolbar', when
   * the id is absent from source. One missing view therefore stops the whole binding rather than
   * leaving a null field. The casts assume the layout declares each id with the matching widget
   * class.
   */
  public static void inject(ButterKnife.Finder finder, final ShareMetrics target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.metricsShareEmail, "field 'metricsShareEmail'");
    target.metricsShareEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.metricsShareList, "field 'metricsShareList'");
    target.metricsShareList = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.metricsShareListOver, "field 'metricsShareListOver'");
    target.metricsShareListOver = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.publicToggle, "field 'publicToggle'");
    target.publicToggle = (FlatToggleButton) view;
    view = finder.findRequiredView(source, R.id.shareByEmail, "field 'shareByEmail'");
    target.shareByEmail = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.autoComplete, "field 'autoComplete'");
    target.autoComplete = (ListView) view;
    view = finder.findRequiredView(source, R.id.shareFacebook, "field 'shareFacebook'");
    target.shareFacebook = (FontAwesomeText) view;
    view = finder.findRequiredView(source, R.id.shareTwitter, "field 'shareTwitter'");
    target.shareTwitter = (FontAwesomeText) view;
    view = finder.findRequiredView(source, R.id.shareLinkedin, "field 'shareLinkedin'");
    target.shareLinkedin = (FontAwesomeText) view;
    view = finder.findRequiredView(source, R.id.publicMetric, "field 'publicMetric'");
    target.publicMetric = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.publicMetricDesc, "field 'publicMetricDesc'");
    target.publicMetricDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.emailView, "field 'emailView'");
    target.emailView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.autoCompleteMargin, "field 'autoCompleteMargin'");
    target.autoCompleteMargin = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.publicCategories, "field 'publicCategories'");
    target.publicCategories = (Spinner) view;
    // The share button is not kept in a field. It only gets a listener, and its description names
    // the method that the listener calls.
    view = finder.findRequiredView(source, R.id.metricsShareButton, "method 'submit'");
    // DebouncingOnClickListener drops further clicks that arrive before its previous click is
    // released, so a quick double tap calls submit only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit();
        }
      });
  }

  /**
   * Clears each field that inject assigned, so the target stops holding references to the views.
   */
  public static void reset(ShareMetrics target) {
    target.toolbar = null;
    target.metricsShareEmail = null;
    target.metricsShareList = null;
    target.metricsShareListOver = null;
    target.publicToggle = null;
    target.shareByEmail = null;
    target.autoComplete = null;
    target.shareFacebook = null;
    target.shareTwitter = null;
    target.shareLinkedin = null;
    target.publicMetric = null;
    target.publicMetricDesc = null;
    target.scrollView = null;
    target.emailView = null;
    target.autoCompleteMargin = null;
    target.publicCategories = null;
  }
}
