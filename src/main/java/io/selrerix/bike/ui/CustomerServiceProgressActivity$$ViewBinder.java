/*
 * Binds the list, the empty view and the pull-to-refresh layout of the progress screen to the
 * activity, and nulls them on unbind. Lookups are required and casts are checked, so a missing id
 * or a wrong view type fails in bind with the field named in the message. After unbind, the
 * activity's callbacks find ptrClassicFrameLayout null, and they test for that before using the
 * views.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import io.selrerix.bike.R;
import io.selrerix.bike.view.EmptyView;

// Generated code from Butter Knife. Do not modify!
public class CustomerServiceProgressActivity$$ViewBinder<T extends io.selrerix.bike.ui.CustomerServiceProgressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cs_list, "field 'customerServiceListView'");
    target.customerServiceListView = finder.castView(view, R.id.cs_list, "field 'customerServiceListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
    target.ptrClassicFrameLayout = finder.castView(view, R.id.ptrclassicframelayout, "field 'ptrClassicFrameLayout'");
  }

  @Override public void unbind(T target) {
    target.customerServiceListView = null;
    target.emptyView = null;
    target.ptrClassicFrameLayout = null;
  }
}
