/*
 * Fills PaymentComplaintActivity's bound view fields from the layout when ButterKnife.bind(this)
 * runs in its onCreate. It clears those fields again when ButterKnife.unbind runs from its
 * onDestroy.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class PaymentComplaintActivity$$ViewBinder<T extends io.selrerix.bike.ui.PaymentComplaintActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message if the id is absent, so
    // each of these views must exist in activity_payment_complaint.
    view = finder.findRequiredView(source, R.id.remark, "field 'etComplaint'");
    target.etComplaint = finder.castView(view, R.id.remark, "field 'etComplaint'");
    view = finder.findRequiredView(source, R.id.submit, "field 'btnSubmit'");
    target.btnSubmit = finder.castView(view, R.id.submit, "field 'btnSubmit'");
    view = finder.findRequiredView(source, R.id.num_remark, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.num_remark, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.rl_ride_image_and_hint, "field 'rlRideImgAndHint'");
    target.rlRideImgAndHint = finder.castView(view, R.id.rl_ride_image_and_hint, "field 'rlRideImgAndHint'");
  }

  /**
   * Nulls every field that bind set, so the destroyed activity holds no view references.
   */
  @Override public void unbind(T target) {
    target.etComplaint = null;
    target.btnSubmit = null;
    target.tvNum = null;
    target.rlRideImgAndHint = null;
  }
}
