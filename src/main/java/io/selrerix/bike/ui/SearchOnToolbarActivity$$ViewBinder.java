/*
 * Connects the five view fields of SearchOnToolbarActivity to views in its layout and releases
 * them again. bind looks up each id in source through the finder and casts the view to the field's
 * declared type. unbind sets the same fields back to null, so the activity must not touch these
 * views after it.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class SearchOnToolbarActivity$$ViewBinder<T extends io.selrerix.bike.ui.SearchOnToolbarActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in source, and the quoted field name
    // describes which binding failed; castView then gives the field its declared type.
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.search_listview, "field 'lvPoiSearch'");
    target.lvPoiSearch = finder.castView(view, R.id.search_listview, "field 'lvPoiSearch'");
    view = finder.findRequiredView(source, R.id.current_location, "field 'tvCurrentLocation'");
    target.tvCurrentLocation = finder.castView(view, R.id.current_location, "field 'tvCurrentLocation'");
    view = finder.findRequiredView(source, R.id.second_commonly_used_address, "field 'rlSendCommonlyUsedAddress'");
    target.rlSendCommonlyUsedAddress = finder.castView(view, R.id.second_commonly_used_address, "field 'rlSendCommonlyUsedAddress'");
    view = finder.findRequiredView(source, R.id.first_commonly_used_address, "field 'rlFirstCommonlyUsedAddress'");
    target.rlFirstCommonlyUsedAddress = finder.castView(view, R.id.first_commonly_used_address, "field 'rlFirstCommonlyUsedAddress'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, so the activity keeps no view references once unbound.
    target.searchView = null;
    target.lvPoiSearch = null;
    target.tvCurrentLocation = null;
    target.rlSendCommonlyUsedAddress = null;
    target.rlFirstCommonlyUsedAddress = null;
  }
}
