/*
 * Connects BikeDamageReportActivity's view fields to its layout. bind looks up each of ten views
 * by resource ID through ButterKnife's Finder and casts it into the matching field, and unbind
 * sets the same ten fields back to null. findRequiredView uses the quoted field text in its error
 * when a view is missing, so every ID must exist in the bound layout.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class BikeDamageReportActivity$$ViewBinder<T extends io.selrerix.bike.ui.BikeDamageReportActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each cast takes its type from the target field, so damage_grid becomes a GridView and submit
   * becomes a Button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.damage_grid, "field 'gvDamage'");
    target.gvDamage = finder.castView(view, R.id.damage_grid, "field 'gvDamage'");
    view = finder.findRequiredView(source, R.id.scanner_bike_id, "field 'rlGetBikeId'");
    target.rlGetBikeId = finder.castView(view, R.id.scanner_bike_id, "field 'rlGetBikeId'");
    view = finder.findRequiredView(source, R.id.report_title, "field 'tvReportTitle'");
    target.tvReportTitle = finder.castView(view, R.id.report_title, "field 'tvReportTitle'");
    view = finder.findRequiredView(source, R.id.report_content, "field 'tvReportContent'");
    target.tvReportContent = finder.castView(view, R.id.report_content, "field 'tvReportContent'");
    view = finder.findRequiredView(source, R.id.submit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.submit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.num_remark, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.num_remark, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.report_prompt, "field 'tvReportPrompt'");
    target.tvReportPrompt = finder.castView(view, R.id.report_prompt, "field 'tvReportPrompt'");
    view = finder.findRequiredView(source, R.id.select_img, "field 'ivSelectImg'");
    target.ivSelectImg = finder.castView(view, R.id.select_img, "field 'ivSelectImg'");
    view = finder.findRequiredView(source, R.id.content, "field 'tvTakePictureContent'");
    target.tvTakePictureContent = finder.castView(view, R.id.content, "field 'tvTakePictureContent'");
  }

  /**
   * Clearing the fields drops the activity's references to the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.gvDamage = null;
    target.rlGetBikeId = null;
    target.tvReportTitle = null;
    target.tvReportContent = null;
    target.btnCommit = null;
    target.etRemark = null;
    target.tvNum = null;
    target.tvReportPrompt = null;
    target.ivSelectImg = null;
    target.tvTakePictureContent = null;
  }
}
