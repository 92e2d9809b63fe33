/*
 * Binds PopupWebViewActivity's outer frame, web view and close icon fields from the layout when
 * ButterKnife.bind runs, and nulls them on unbind from onDestroy. A missing id fails binding with
 * the quoted field name.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class PopupWebViewActivity$$ViewBinder<T extends io.selrerix.bike.ui.PopupWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_outer, "field 'flOuter'");
    target.flOuter = finder.castView(view, R.id.fl_outer, "field 'flOuter'");
    // The cast targets the field's declared type, so wbv_popup must be a MyWebView in the layout.
    view = finder.findRequiredView(source, R.id.wbv_popup, "field 'webView'");
    target.webView = finder.castView(view, R.id.wbv_popup, "field 'webView'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
  }

  @Override public void unbind(T target) {
    target.flOuter = null;
    target.webView = null;
    target.ivClose = null;
  }
}
