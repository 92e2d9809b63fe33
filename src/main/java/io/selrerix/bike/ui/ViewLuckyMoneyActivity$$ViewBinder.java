/*
 * Binds the single amount TextView of ViewLuckyMoneyActivity by id and clears it in unbind.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class ViewLuckyMoneyActivity$$ViewBinder<T extends ViewLuckyMoneyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_lucky_money_amount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tv_lucky_money_amount, "field 'tvAmount'");
  }

  @Override public void unbind(T target) {
    target.tvAmount = null;
  }
}
