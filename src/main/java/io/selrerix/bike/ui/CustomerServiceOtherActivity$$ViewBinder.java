/*
 * Binds the eight views of the other-issues customer service screen to the activity's fields, and
 * nulls them on unbind. Each lookup is required and each cast is checked. A layout that lacks one
 * of these ids, or holds a view of another type there, fails in bind with the quoted field name in
 * the message.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.view.LoadingPageView;

// Generated code from Butter Knife. Do not modify!
public class CustomerServiceOtherActivity$$ViewBinder<T extends io.selrerix.bike.ui.CustomerServiceOtherActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields are assigned in the order below. If a lookup fails, the fields before it are already
   * set and the rest are not.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_details, "field 'lvDetails'");
    target.lvDetails = finder.castView(view, R.id.lv_details, "field 'lvDetails'");
    view = finder.findRequiredView(source, R.id.loading_page_view, "field 'loadingPageView'");
    target.loadingPageView = finder.castView(view, R.id.loading_page_view, "field 'loadingPageView'");
    view = finder.findRequiredView(source, R.id.last_ride_info, "field 'llLastRideInfo'");
    target.llLastRideInfo = finder.castView(view, R.id.last_ride_info, "field 'llLastRideInfo'");
    view = finder.findRequiredView(source, R.id.bike_id, "field 'tvBikeId'");
    target.tvBikeId = finder.castView(view, R.id.bike_id, "field 'tvBikeId'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'tvLastRideStartTime'");
    target.tvLastRideStartTime = finder.castView(view, R.id.start_time, "field 'tvLastRideStartTime'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'tvLastRideEndTime'");
    target.tvLastRideEndTime = finder.castView(view, R.id.end_time, "field 'tvLastRideEndTime'");
    view = finder.findRequiredView(source, R.id.help, "field 'tvHelp'");
    target.tvHelp = finder.castView(view, R.id.help, "field 'tvHelp'");
    view = finder.findRequiredView(source, R.id.last_ride_failure, "field 'rlLastRideLoadFailed'");
    target.rlLastRideLoadFailed = finder.castView(view, R.id.last_ride_failure, "field 'rlLastRideLoadFailed'");
  }

  /**
   * unbind clears exactly the fields that bind sets. The activity triggers it from onDestroy
   * through ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.lvDetails = null;
    target.loadingPageView = null;
    target.llLastRideInfo = null;
    target.tvBikeId = null;
    target.tvLastRideStartTime = null;
    target.tvLastRideEndTime = null;
    target.tvHelp = null;
    target.rlLastRideLoadFailed = null;
  }
}
