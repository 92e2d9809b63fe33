/*
 * Attaches the six views of the ride history layout to a CustomerServiceAboutRideHistoryActivity:
 * the pull-to-refresh frame, the ride list, the empty and loading views, and the toolbar title and
 * subtitle texts. bind looks up and casts one view per field in turn. unbind returns all six
 * fields to null.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class CustomerServiceAboutRideHistoryActivity$$ViewBinder<T extends CustomerServiceAboutRideHistoryActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids stops binding with the quoted
   * field name.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    target.ptrClassicFrameLayout = finder.castView(view, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    view = finder.findRequiredView(source, R.id.lv_history_ride, "field 'lvLastTrip'");
    target.lvLastTrip = finder.castView(view, R.id.lv_history_ride, "field 'lvLastTrip'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.loading_page_view, "field 'loadingPageView'");
    target.loadingPageView = finder.castView(view, R.id.loading_page_view, "field 'loadingPageView'");
    view = finder.findRequiredView(source, R.id.toolbar_title_text, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.toolbar_title_text, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'tvSubTitle'");
    target.tvSubTitle = finder.castView(view, R.id.sub_title, "field 'tvSubTitle'");
  }

  /**
   * The activity's network callbacks test emptyView for null, which this reset makes true after
   * the screen is destroyed.
   */
  @Override public void unbind(T target) {
    target.ptrClassicFrameLayout = null;
    target.lvLastTrip = null;
    target.emptyView = null;
    target.loadingPageView = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
  }
}
