/*
 * Binds the six finish-ride views of a FinishRideActivity to its fields and clears them again.
 * bind looks up each id in source through the finder; findRequiredView fails if the view is
 * absent. Each view is then cast to its field's type, and the quoted string names the field in
 * error reports. unbind sets the same six fields back to null, and the activity's null checks on
 * tvCost and tvCredit rely on this to drop replies that arrive late.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class FinishRideActivity$$ViewBinder<T extends io.selrerix.bike.ui.FinishRideActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_trip, "field 'llTrip'");
    target.llTrip = finder.castView(view, R.id.ll_trip, "field 'llTrip'");
    view = finder.findRequiredView(source, R.id.tv_cost, "field 'tvCost'");
    target.tvCost = finder.castView(view, R.id.tv_cost, "field 'tvCost'");
    view = finder.findRequiredView(source, R.id.tv_credit, "field 'tvCredit'");
    target.tvCredit = finder.castView(view, R.id.tv_credit, "field 'tvCredit'");
    view = finder.findRequiredView(source, R.id.tv_my_money, "field 'tvMyMoney'");
    target.tvMyMoney = finder.castView(view, R.id.tv_my_money, "field 'tvMyMoney'");
    view = finder.findRequiredView(source, R.id.tv_riding_time, "field 'tvRidingTime'");
    target.tvRidingTime = finder.castView(view, R.id.tv_riding_time, "field 'tvRidingTime'");
    view = finder.findRequiredView(source, R.id.btn_ride_finish, "field 'btnRideFinish'");
    target.btnRideFinish = finder.castView(view, R.id.btn_ride_finish, "field 'btnRideFinish'");
  }

  @Override public void unbind(T target) {
    target.llTrip = null;
    target.tvCost = null;
    target.tvCredit = null;
    target.tvMyMoney = null;
    target.tvRidingTime = null;
    target.btnRideFinish = null;
  }
}
