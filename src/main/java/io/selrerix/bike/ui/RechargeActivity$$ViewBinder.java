/*
 * Fills RechargeActivity's bound fields from the layout when ButterKnife.bind runs in its
 * onCreate: two payment-method radio buttons, six amount tiles and six labels. It nulls all of
 * them when unbind runs from onDestroy. Every lookup is required, so a missing id fails binding
 * with the quoted field name.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class RechargeActivity$$ViewBinder<T extends io.selrerix.bike.ui.RechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These radio buttons are driven by chooseAliPay and chooseWeChatPay, which check one, uncheck
    // the other and set payType to match.
    view = finder.findRequiredView(source, R.id.rb_recharge_a_pay, "field 'rbAliaPay'");
    target.rbAliaPay = finder.castView(view, R.id.rb_recharge_a_pay, "field 'rbAliaPay'");
    view = finder.findRequiredView(source, R.id.rb_recharge_wechat_pay, "field 'rbWeChatPay'");
    target.rbWeChatPay = finder.castView(view, R.id.rb_recharge_wechat_pay, "field 'rbWeChatPay'");
    // Although these ids start with btn_, the cast target is the field's type, so the layout must
    // declare them as LinearLayout or a subclass. bindAmountClickListeners makes the activity the
    // click listener for each tile.
    view = finder.findRequiredView(source, R.id.btn_recharge_one, "field 'llRechargeOne'");
    target.llRechargeOne = finder.castView(view, R.id.btn_recharge_one, "field 'llRechargeOne'");
    view = finder.findRequiredView(source, R.id.btn_recharge_five, "field 'llRechargeFive'");
    target.llRechargeFive = finder.castView(view, R.id.btn_recharge_five, "field 'llRechargeFive'");
    view = finder.findRequiredView(source, R.id.btn_recharge_ten, "field 'llRechargeTen'");
    target.llRechargeTen = finder.castView(view, R.id.btn_recharge_ten, "field 'llRechargeTen'");
    view = finder.findRequiredView(source, R.id.btn_recharge_twenty, "field 'llRechargeTwenty'");
    target.llRechargeTwenty = finder.castView(view, R.id.btn_recharge_twenty, "field 'llRechargeTwenty'");
    view = finder.findRequiredView(source, R.id.btn_recharge_fifty, "field 'llRechargeFifty'");
    target.llRechargeFifty = finder.castView(view, R.id.btn_recharge_fifty, "field 'llRechargeFifty'");
    view = finder.findRequiredView(source, R.id.btn_recharge_hundred, "field 'llRechargeHundred'");
    target.llRechargeHundred = finder.castView(view, R.id.btn_recharge_hundred, "field 'llRechargeHundred'");
    // The activity recolors these labels: resetAmountSelection sets all six to black, then onClick
    // sets the tapped tile's label to white.
    view = finder.findRequiredView(source, R.id.tv_one, "field 'tvRechargeOne'");
    target.tvRechargeOne = finder.castView(view, R.id.tv_one, "field 'tvRechargeOne'");
    view = finder.findRequiredView(source, R.id.tv_five, "field 'tvRechargeFive'");
    target.tvRechargeFive = finder.castView(view, R.id.tv_five, "field 'tvRechargeFive'");
    view = finder.findRequiredView(source, R.id.tv_ten, "field 'tvRechargeTen'");
    target.tvRechargeTen = finder.castView(view, R.id.tv_ten, "field 'tvRechargeTen'");
    view = finder.findRequiredView(source, R.id.tv_twenty, "field 'tvRechargeTwenty'");
    target.tvRechargeTwenty = finder.castView(view, R.id.tv_twenty, "field 'tvRechargeTwenty'");
    view = finder.findRequiredView(source, R.id.tv_fifty, "field 'tvRechargeFifty'");
    target.tvRechargeFifty = finder.castView(view, R.id.tv_fifty, "field 'tvRechargeFifty'");
    view = finder.findRequiredView(source, R.id.tv_hundred, "field 'tvRechargeHundred'");
    target.tvRechargeHundred = finder.castView(view, R.id.tv_hundred, "field 'tvRechargeHundred'");
  }

  /**
   * Clears each of the fourteen fields assigned in bind, so no view is reachable through the
   * activity after it is destroyed.
   */
  @Override public void unbind(T target) {
    target.rbAliaPay = null;
    target.rbWeChatPay = null;
    target.llRechargeOne = null;
    target.llRechargeFive = null;
    target.llRechargeTen = null;
    target.llRechargeTwenty = null;
    target.llRechargeFifty = null;
    target.llRechargeHundred = null;
    target.tvRechargeOne = null;
    target.tvRechargeFive = null;
    target.tvRechargeTen = null;
    target.tvRechargeTwenty = null;
    target.tvRechargeFifty = null;
    target.tvRechargeHundred = null;
  }
}
