/*
 * Binds the Settings screen's view fields to the views in its layout, and unbinds them again.
 * inject looks up ten ids through the finder, casts each view to the field's declared type and
 * stores it on the target. reset sets the same ten fields back to null. inject must run after the
 * layout holding these ids is in place, which Settings.onCreate ensures by calling
 * ButterKnife.inject after setContentView.
 */
package com.brinono.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brinono.R;
import com.brinono.elements.RoundedImageView;

public class Settings$$ViewInjector {
  /**
   * Every lookup is required, and the quoted description names the field so that a missing id is
   * reported against it. A view of an unexpected class fails at the cast that follows its lookup.
   */
  public static void inject(ButterKnife.Finder finder, final Settings target, Object source) {
    View view;
      view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
      view = finder.findRequiredView(source, R.id.notificationSwitch, "field 'notificationSwitch'");
    target.notificationSwitch = (Switch) view;
      view = finder.findRequiredView(source, R.id.pushSwitch, "field 'pushSwitch'");
    target.pushSwitch = (Switch) view;
      view = finder.findRequiredView(source, R.id.synchronisationSpinner, "field 'synchronisationSpinner'");
    target.synchronisationSpinner = (Spinner) view;
      view = finder.findRequiredView(source, R.id.resetPassword, "field 'resetPassword'");
    target.resetPassword = (LinearLayout) view;
      view = finder.findRequiredView(source, R.id.appVersion, "field 'appVersion'");
    target.appVersion = (TextView) view;
      view = finder.findRequiredView(source, R.id.accountEmail, "field 'accountEmail'");
    target.accountEmail = (TextView) view;
      view = finder.findRequiredView(source, R.id.accountAvatar, "field 'accountAvatar'");
    target.accountAvatar = (RoundedImageView) view;
      view = finder.findRequiredView(source, R.id.updateProfile, "field 'updateProfile'");
    target.updateProfile = (LinearLayout) view;
      view = finder.findRequiredView(source, R.id.accountAvatarOver, "field 'accountAvatarOver'");
    target.accountAvatarOver = (LinearLayout) view;
  }

  /**
   * Drops every reference that inject took, so the activity no longer holds its views; no lookups
   * happen here.
   */
  public static void reset(Settings target) {
    target.toolbar = null;
    target.notificationSwitch = null;
    target.pushSwitch = null;
    target.synchronisationSpinner = null;
    target.resetPassword = null;
    target.appVersion = null;
    target.accountEmail = null;
    target.accountAvatar = null;
    target.updateProfile = null;
    target.accountAvatarOver = null;
  }
}
