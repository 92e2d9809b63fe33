/*
 * Binds the five views of the lock-closed-but-still-billing screen to the activity's fields, and
 * clears them again. bind looks up each id in the source and casts it to the field's type, so a
 * missing id or a view of the wrong type fails there with a message naming the field. unbind sets
 * the same five fields to null, and the activity must not touch them after that.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

// Generated code from Butter Knife. Do not modify!
public class CustomerServiceLockNotEndBillingActivity$$ViewBinder<T extends io.selrerix.bike.ui.CustomerServiceLockNotEndBillingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field text passed with each id only appears in the error message when a lookup or
   * cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.submit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.submit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.num_remark, "field 'tvRemarkNumber'");
    target.tvRemarkNumber = finder.castView(view, R.id.num_remark, "field 'tvRemarkNumber'");
    view = finder.findRequiredView(source, R.id.lock_img, "field 'ivLockImg'");
    target.ivLockImg = finder.castView(view, R.id.lock_img, "field 'ivLockImg'");
    view = finder.findRequiredView(source, R.id.bike_id, "field 'tvBikeId'");
    target.tvBikeId = finder.castView(view, R.id.bike_id, "field 'tvBikeId'");
  }

  @Override public void unbind(T target) {
    target.etRemark = null;
    target.btnCommit = null;
    target.tvRemarkNumber = null;
    target.ivLockImg = null;
    target.tvBikeId = null;
  }
}
