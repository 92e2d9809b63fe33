/*
 * Fills WalletDetailsActivity's pull-to-refresh frame, list and empty view from its layout in
 * bind, casting each to its field's type and naming the field in the error for a missing id;
 * unbind nulls all three.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class WalletDetailsActivity$$ViewBinder<T extends io.selrerix.bike.ui.WalletDetailsActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    target.ptrClassicFrameLayout = finder.castView(view, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    view = finder.findRequiredView(source, R.id.lv_detail, "field 'lvTrip'");
    target.lvTrip = finder.castView(view, R.id.lv_detail, "field 'lvTrip'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  public void unbind(T target) {
    // The activity's network callbacks test ptrClassicFrameLayout for null to notice that this has
    // run.
    target.ptrClassicFrameLayout = null;
    target.lvTrip = null;
    target.emptyView = null;
  }
}
