/*
 * Connects the five view fields of a TripActivity to views in its layout, and clears them again.
 * bind finds each id with findRequiredView, which fails with the field name in its message if the
 * view is missing, then casts the view to the field's type. unbind sets the same five fields to
 * null, so the activity must not use them afterwards.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class TripActivity$$ViewBinder<T extends TripActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_trip, "field 'lvTrip'");
    target.lvTrip = finder.castView(view, R.id.lv_trip, "field 'lvTrip'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.rl_error_message, "field 'rlErrorView'");
    target.rlErrorView = finder.castView(view, R.id.rl_error_message, "field 'rlErrorView'");
    view = finder.findRequiredView(source, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    target.ptrClassicFrameLayout = finder.castView(view, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_title_text, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.toolbar_title_text, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.lvTrip = null;
    target.emptyView = null;
    target.rlErrorView = null;
    target.ptrClassicFrameLayout = null;
    target.tvTitle = null;
  }
}
