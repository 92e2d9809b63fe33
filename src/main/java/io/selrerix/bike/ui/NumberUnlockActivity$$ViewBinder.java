/*
 * Binds the code-entry grid and the flashlight icon of a NumberUnlockActivity to their fields.
 * Each is looked up by id in source through the finder and cast to its field's type, and unbind
 * sets both fields back to null.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class NumberUnlockActivity$$ViewBinder<T extends io.selrerix.bike.ui.NumberUnlockActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridPasswordView, "field 'gridPasswordView'");
    target.gridPasswordView = finder.castView(view, R.id.gridPasswordView, "field 'gridPasswordView'");
    view = finder.findRequiredView(source, R.id.iv_light, "field 'lightIv'");
    target.lightIv = finder.castView(view, R.id.iv_light, "field 'lightIv'");
  }

  @Override public void unbind(T target) {
    target.gridPasswordView = null;
    target.lightIv = null;
  }
}
