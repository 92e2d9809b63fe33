/*
 * Looks up the view with id container in the given source, fails if it is missing, and casts it
 * into MainActivity's container field; unbind sets that field back to null.
 */
package io.selrerix.bike.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class MainActivity$$ViewBinder<T extends io.selrerix.bike.ui.home.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.container = null;
  }
}
