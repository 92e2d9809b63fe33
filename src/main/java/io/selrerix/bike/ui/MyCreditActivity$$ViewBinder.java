/*
 * Binds the credit-score text view of a MyCreditActivity to its field, failing if the id is
 * missing from source, and sets the field back to null in unbind.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class MyCreditActivity$$ViewBinder<T extends io.selrerix.bike.ui.MyCreditActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_credit_score, "field 'tvCreditScore'");
    target.tvCreditScore = finder.castView(view, R.id.tv_credit_score, "field 'tvCreditScore'");
  }

  @Override public void unbind(T target) {
    target.tvCreditScore = null;
  }
}
