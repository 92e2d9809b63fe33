/*
 * Attaches the four views of the web screen layout to the fields of a CommonWebViewActivity, and
 * clears them again. bind runs a lookup and then a cast for each field in turn. unbind sets all
 * four fields back to null, which the activity's callbacks test to tell whether the screen is
 * gone.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class CommonWebViewActivity$$ViewBinder<T extends CommonWebViewActivity> implements ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id stops binding with the quoted field name in the
   * error.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_layout, "field 'outerLayout'");
    target.outerLayout = finder.castView(view, R.id.web_layout, "field 'outerLayout'");
    view = finder.findRequiredView(source, R.id.loading_page_view, "field 'loadingPageView'");
    target.loadingPageView = finder.castView(view, R.id.loading_page_view, "field 'loadingPageView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.outerLayout = null;
    target.loadingPageView = null;
    target.emptyView = null;
    target.webView = null;
  }
}
