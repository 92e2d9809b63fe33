/*
 * Copies view references from the inflated report-unlock-failure layout into the activity's five
 * bound fields, and clears them again. bind pairs each layout id with a field. unbind nulls the
 * same five fields, so the activity holds no views once ButterKnife.unbind runs in onDestroy.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class ReportUnlockFailActivity$$ViewBinder<T extends ReportUnlockFailActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call fails with the quoted field description if the id is absent from
    // the source, so the layout and the fields must be kept in step; castView then checks the
    // view's type.
    view = finder.findRequiredView(source, R.id.unlock_fail_issue_submit_button, "field 'btnCommit'");
    target.btnCommit = finder.<Button>castView(view, R.id.unlock_fail_issue_submit_button, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.unlock_fail_issue_text, "field 'etRemark'");
    target.etRemark = finder.<EditText>castView(view, R.id.unlock_fail_issue_text, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.unlock_fail_issue_text_number, "field 'tvNum'");
    target.tvNum = finder.<TextView>castView(view, R.id.unlock_fail_issue_text_number, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.scanner_bike_id, "field 'rlGetBikeId'");
    target.rlGetBikeId = finder.<RelativeLayout>castView(view, R.id.scanner_bike_id, "field 'rlGetBikeId'");
    view = finder.findRequiredView(source, R.id.report_title, "field 'tvReportTitle'");
    target.tvReportTitle = finder.<TextView>castView(view, R.id.report_title, "field 'tvReportTitle'");
  }

  @Override
  public void unbind(T target) {
    target.btnCommit = null;
    target.etRemark = null;
    target.tvNum = null;
    target.rlGetBikeId = null;
    target.tvReportTitle = null;
  }
}
