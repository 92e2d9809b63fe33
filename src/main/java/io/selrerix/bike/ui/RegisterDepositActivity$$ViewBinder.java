/*
 * Binds RegisterDepositActivity's pay-method list, pay button and deposit text view to their
 * layout ids. Each is looked up as a required view, so a missing id fails with an error naming the
 * field, and is then cast to its field's type. unbind nulls all three fields.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class RegisterDepositActivity$$ViewBinder<T extends RegisterDepositActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pay_approach_list, "field 'lvPayApproach'");
    target.lvPayApproach = finder.castView(view, R.id.pay_approach_list, "field 'lvPayApproach'");
    view = finder.findRequiredView(source, R.id.pay_btn, "field 'btnPay'");
    target.btnPay = finder.castView(view, R.id.pay_btn, "field 'btnPay'");
    view = finder.findRequiredView(source, R.id.tv_depositNumber, "field 'tvDepositNumber'");
    target.tvDepositNumber = finder.castView(view, R.id.tv_depositNumber, "field 'tvDepositNumber'");
  }

  @Override public void unbind(T target) {
    target.lvPayApproach = null;
    target.btnPay = null;
    target.tvDepositNumber = null;
  }
}
