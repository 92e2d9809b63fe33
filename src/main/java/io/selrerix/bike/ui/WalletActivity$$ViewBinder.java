/*
 * Fills WalletActivity's six view fields from its layout and clears them again. bind looks up each
 * id in source, casts the view to the field's type and passes the field's description for the
 * error raised when a view is missing. unbind sets the same six fields to null so the activity
 * holds no views after unbinding.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class WalletActivity$$ViewBinder<T extends io.selrerix.bike.ui.WalletActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_wallet_balance, "field 'tvWalletBalance'");
    target.tvWalletBalance = finder.castView(view, R.id.tv_wallet_balance, "field 'tvWalletBalance'");
    view = finder.findRequiredView(source, R.id.tv_details, "field 'tvWalletDetails'");
    target.tvWalletDetails = finder.castView(view, R.id.tv_details, "field 'tvWalletDetails'");
    view = finder.findRequiredView(source, R.id.tv_wallet_deposit_num, "field 'tvDepositNum'");
    target.tvDepositNum = finder.castView(view, R.id.tv_wallet_deposit_num, "field 'tvDepositNum'");
    view = finder.findRequiredView(source, R.id.ll_wallet_no_deposit, "field 'llNoDeposit'");
    target.llNoDeposit = finder.castView(view, R.id.ll_wallet_no_deposit, "field 'llNoDeposit'");
    view = finder.findRequiredView(source, R.id.ll_wallet_deposit, "field 'llDeposit'");
    target.llDeposit = finder.castView(view, R.id.ll_wallet_deposit, "field 'llDeposit'");
    view = finder.findRequiredView(source, R.id.ll_refund_balance, "field 'llRefundBalance'");
    target.llRefundBalance = finder.castView(view, R.id.ll_refund_balance, "field 'llRefundBalance'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the six fields that bind set.
    target.tvWalletBalance = null;
    target.tvWalletDetails = null;
    target.tvDepositNum = null;
    target.llNoDeposit = null;
    target.llDeposit = null;
    target.llRefundBalance = null;
  }
}
