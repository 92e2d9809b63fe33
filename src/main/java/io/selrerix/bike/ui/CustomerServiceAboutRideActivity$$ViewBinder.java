/*
 * Attaches the question list and the three ride detail text views of the ride help layout to a
 * CustomerServiceAboutRideActivity, and clears them again. bind looks up and casts one view per
 * field. unbind sets the same four fields back to null.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class CustomerServiceAboutRideActivity$$ViewBinder<T extends CustomerServiceAboutRideActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Required lookups: if the layout lacks one of these ids, binding fails and the error names
    // the quoted field.
    view = finder.findRequiredView(source, R.id.question_list_view, "field 'lvQuestion'");
    target.lvQuestion = finder.castView(view, R.id.question_list_view, "field 'lvQuestion'");
    view = finder.findRequiredView(source, R.id.bike_id, "field 'tvBikeSn'");
    target.tvBikeSn = finder.castView(view, R.id.bike_id, "field 'tvBikeSn'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.start_time, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.end_time, "field 'tvEndTime'");
  }

  @Override public void unbind(T target) {
    target.lvQuestion = null;
    target.tvBikeSn = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
  }
}
