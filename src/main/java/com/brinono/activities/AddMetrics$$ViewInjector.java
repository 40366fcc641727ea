/*
 * Binds the AddMetrics screen to its inflated layout. inject looks up each view by id in source
 * through the ButterKnife finder, casts it to the field's widget type and stores it on the target.
 * For six of those views it also attaches a click listener that forwards to a method on the
 * target. Every lookup is required, so inject only works once the target's layout holds all these
 * ids. reset nulls the same fields again so the target stops holding the views, but it leaves the
 * click listeners on the views.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.R;

public class AddMetrics$$ViewInjector {
    /**
     * The target is final so the anonymous listeners below can capture it. Each findRequiredView
     * call fails when the id is absent from source, and the quoted text names the field (and
     * method) the lookup serves, so the failure points at the right binding. Each cast assumes the
     * layout declares that id with the matching widget class; a different class fails at the cast.
     */
    public static void inject(ButterKnife.Finder finder, final AddMetrics target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) view;
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = (ScrollView) view;
        view = finder.findRequiredView(source, R.id.metricsName, "field 'metricsName'");
        target.metricsName = (FlatEditText) view;
        view = finder.findRequiredView(source, R.id.metricsDesc, "field 'metricsDesc'");
        target.metricsDesc = (FlatEditText) view;
        // This view fills a field and also gets a click handler: the field is stored first, then
        // the same view receives a listener that calls submitWayApi.
        view = finder.findRequiredView(source, R.id.metricsPowerWayAPI, "field 'metricsPowerWayAPI' and method 'submitWayApi'");
        target.metricsPowerWayAPI = (FlatButton) view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // runs the target method once instead of twice.
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.submitWayApi();
                }
            });
        // Bound the same way as the API button above, but its clicks go to submit, which opens the
        // email panel of the form.
        view = finder.findRequiredView(source, R.id.metricsPowerWayLink, "field 'metricsPowerWayLink' and method 'submit'");
        target.metricsPowerWayLink = (FlatButton) view;
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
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
        // The layout id metricsBackgroundColor is bound to the field metricsBackgroundColorBtn.
        // The activity also has a String field named metricsBackgroundColor that holds the color
        // value, so the two names must not be confused when editing.
        view = finder.findRequiredView(source, R.id.metricsBackgroundColor, "field 'metricsBackgroundColorBtn' and method 'metricsSelectBgColor'");
        target.metricsBackgroundColorBtn = (FlatButton) view;
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.metricsSelectBgColor();
                }
            });
        // Same pattern for the text color button: the id metricsTextColor fills
        // metricsTextColorBtn and its clicks open the text color picker.
        view = finder.findRequiredView(source, R.id.metricsTextColor, "field 'metricsTextColorBtn' and method 'metricsSelectTxColor'");
        target.metricsTextColorBtn = (FlatButton) view;
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.metricsSelectTxColor();
                }
            });
        view = finder.findRequiredView(source, R.id.metricsSize, "field 'metricsSizeBtn' and method 'metricsSizeClick'");
        target.metricsSizeBtn = (FlatButton) view;
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.metricsSizeClick();
                }
            });
        view = finder.findRequiredView(source, R.id.metricsTypeInfo, "field 'metricsTypeInfo'");
        target.metricsTypeInfo = (TextView) view;
        // metricsMarker is a TextView, not a button, yet it still gets a debounced click listener
        // that opens the marker chooser.
        view = finder.findRequiredView(source, R.id.metricsMarker, "field 'metricsMarker' and method 'metricsSelectMarker'");
        target.metricsMarker = (TextView) view;
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.metricsSelectMarker();
                }
            });
        view = finder.findRequiredView(source, R.id.metricsAPILink, "field 'metricsAPILink'");
        target.metricsAPILink = (TextView) view;
        view = finder.findRequiredView(source, R.id.metricsInputTypeInfo, "field 'metricsInputTypeInfo'");
        target.metricsInputTypeInfo = (TextView) view;
        view = finder.findRequiredView(source, R.id.supportEmail, "field 'supportEmail'");
        target.supportEmail = (FlatEditText) view;
        view = finder.findRequiredView(source, R.id.metricsStartValue, "field 'metricsStartValue'");
        target.metricsStartValue = (FlatEditText) view;
        view = finder.findRequiredView(source, R.id.metricsBaseValue, "field 'metricsBaseValue'");
        target.metricsBaseValue = (FlatEditText) view;
        view = finder.findRequiredView(source, R.id.metricsBaseInfo, "field 'metricsBaseInfo'");
        target.metricsBaseInfo = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.reverseToggle, "field 'reverseToggle'");
        target.reverseToggle = (FlatToggleButton) view;
        view = finder.findRequiredView(source, R.id.additionalOptionsLayout, "field 'additionalOptionsLayout'");
        target.additionalOptionsLayout = (LinearLayout) view;
    }

    /**
     * Nulls every field that inject assigned, one for one, so a field added to inject needs a
     * matching line here. It only touches the target; the views keep their click listeners, and
     * those listeners still reference the target.
     */
    public static void reset(AddMetrics target) {
        target.toolbar = null;
        target.scrollView = null;
        target.metricsName = null;
        target.metricsDesc = null;
        target.metricsPowerWayAPI = null;
        target.metricsPowerWayLink = null;
        target.metricsLinkMore = null;
        target.metricsAPIMore = null;
        target.metricsLinkEmail = null;
        target.metricsBackgroundColorBtn = null;
        target.metricsTextColorBtn = null;
        target.metricsSizeBtn = null;
        target.metricsTypeInfo = null;
        target.metricsMarker = null;
        target.metricsAPILink = null;
        target.metricsInputTypeInfo = null;
        target.supportEmail = null;
        target.metricsStartValue = null;
        target.metricsBaseValue = null;
        target.metricsBaseInfo = null;
        target.reverseToggle = null;
        target.additionalOptionsLayout = null;
    }
}
