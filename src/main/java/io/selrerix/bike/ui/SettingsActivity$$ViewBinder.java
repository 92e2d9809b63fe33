/*
 * Connects SettingsActivity's settings list, logout button and version text to their layout views,
 * and clears them on unbind. Each lookup requires the id to be present in source and casts the
 * view to the field's type. unbind sets all three fields to null, so the views must not be used
 * after it.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class SettingsActivity$$ViewBinder<T extends io.selrerix.bike.ui.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_listview, "field 'lvSettings'");
    target.lvSettings = finder.castView(view, R.id.settings_listview, "field 'lvSettings'");
    view = finder.findRequiredView(source, R.id.logout_button, "field 'btnLogout'");
    target.btnLogout = finder.castView(view, R.id.logout_button, "field 'btnLogout'");
    view = finder.findRequiredView(source, R.id.tv_appVersionName, "field 'tvAppVersionName'");
    target.tvAppVersionName = finder.castView(view, R.id.tv_appVersionName, "field 'tvAppVersionName'");
  }

  @Override
  public void unbind(T target) {
    target.lvSettings = null;
    target.btnLogout = null;
    target.tvAppVersionName = null;
  }
}
