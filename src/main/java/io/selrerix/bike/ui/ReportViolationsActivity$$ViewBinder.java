/*
 * Copies view references from the violation report layout into the nine bound fields of
 * ReportViolationsActivity, and clears them again. bind looks up each id in the source and casts
 * the view to the field's type. unbind nulls the same nine fields, so the activity keeps no views
 * after ButterKnife.unbind runs in onDestroy.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class ReportViolationsActivity$$ViewBinder<T extends ReportViolationsActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when an id is missing, so each
    // field here must have a matching view in the layout.
    view = finder.findRequiredView(source, R.id.tv_prompt, "field 'tvPrompt'");
    target.tvPrompt = finder.<TextView>castView(view, R.id.tv_prompt, "field 'tvPrompt'");
    view = finder.findRequiredView(source, R.id.img_report, "field 'ivReport'");
    target.ivReport = finder.<ImageView>castView(view, R.id.img_report, "field 'ivReport'");
    view = finder.findRequiredView(source, R.id.report_title, "field 'tvReportTitle'");
    target.tvReportTitle = finder.<TextView>castView(view, R.id.report_title, "field 'tvReportTitle'");
    view = finder.findRequiredView(source, R.id.select_img, "field 'ivSelectPic'");
    target.ivSelectPic = finder.<ImageView>castView(view, R.id.select_img, "field 'ivSelectPic'");
    // The view with id content is bound as the take-picture prompt, which setupViews rewrites for
    // the other-issue report type.
    view = finder.findRequiredView(source, R.id.content, "field 'tvTakePicturePrompt'");
    target.tvTakePicturePrompt = finder.<TextView>castView(view, R.id.content, "field 'tvTakePicturePrompt'");
    view = finder.findRequiredView(source, R.id.remark, "field 'etRemark'");
    target.etRemark = finder.<EditText>castView(view, R.id.remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.num_remark, "field 'tvNum'");
    target.tvNum = finder.<TextView>castView(view, R.id.num_remark, "field 'tvNum'");
    // The activity sets this button's enabled state from the remark length on every text change.
    view = finder.findRequiredView(source, R.id.submit, "field 'btnSubmit'");
    target.btnSubmit = finder.<Button>castView(view, R.id.submit, "field 'btnSubmit'");
    view = finder.findRequiredView(source, R.id.scanner_bike_id, "field 'rlGetBikeId'");
    target.rlGetBikeId = finder.<RelativeLayout>castView(view, R.id.scanner_bike_id, "field 'rlGetBikeId'");
  }

  @Override
  public void unbind(T target) {
    target.tvPrompt = null;
    target.ivReport = null;
    target.tvReportTitle = null;
    target.ivSelectPic = null;
    target.tvTakePicturePrompt = null;
    target.etRemark = null;
    target.tvNum = null;
    target.btnSubmit = null;
    target.rlGetBikeId = null;
  }
}
