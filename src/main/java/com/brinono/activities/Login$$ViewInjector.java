/*
 * Binds the seven LinearLayout fields of a Login activity to views found by resource id through
 * the ButterKnife Finder, and reset clears them again. Every lookup is required, and each result
 * is cast to LinearLayout, so a view of another type fails with ClassCastException.
 */
package com.brinono.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.brinono.R;

public class Login$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brinono.activities.Login target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frameLogin, "field 'frameLogin'");
    target.frameLogin = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.frameLoginByEmail, "field 'frameLoginByEmail'");
    target.frameLoginByEmail = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.frameRegister, "field 'frameRegister'");
    target.frameRegister = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.loginProgress, "field 'loginProgress'");
    target.loginProgress = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.primaryLoginButtons, "field 'primaryLoginButtons'");
    target.primaryLoginButtons = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.primaryLoginButtonsOver, "field 'primaryLoginButtonsOver'");
    target.primaryLoginButtonsOver = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ceoLogo, "field 'ceoLogo'");
    target.ceoLogo = (android.widget.LinearLayout) view;
  }

  /**
   * Undoes inject field by field, leaving each of the seven fields null.
   */
  public static void reset(com.brinono.activities.Login target) {
    target.frameLogin = null;
    target.frameLoginByEmail = null;
    target.frameRegister = null;
    target.loginProgress = null;
    target.primaryLoginButtons = null;
    target.primaryLoginButtonsOver = null;
    target.ceoLogo = null;
  }
}
