/*
 * Copies the scanner view and the two text controls from the scan layout into ScanCodeActivity's
 * fields, failing with the quoted field description if an id is missing. unbind nulls all three so
 * no views outlive onDestroy.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import io.selrerix.bike.R;

public class ScanCodeActivity$$ViewBinder<T extends ScanCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The scanner must be bound before onStart, which drives the camera through this field.
    view = finder.findRequiredView(source, R.id.zbarview, "field 'mQRCodeView'");
    target.mQRCodeView = finder.<ZBarView>castView(view, R.id.zbarview, "field 'mQRCodeView'");
    view = finder.findRequiredView(source, R.id.tv_open_lock, "field 'tvOpenLock'");
    target.tvOpenLock = finder.<TextView>castView(view, R.id.tv_open_lock, "field 'tvOpenLock'");
    view = finder.findRequiredView(source, R.id.tv_tools, "field 'tvTools'");
    target.tvTools = finder.<TextView>castView(view, R.id.tv_tools, "field 'tvTools'");
  }

  @Override
  public void unbind(T target) {
    target.mQRCodeView = null;
    target.tvOpenLock = null;
    target.tvTools = null;
  }
}
