/*
 * Binds RegisterIDCardVerifyActivity's verify button and its name and ID number inputs to their
 * layout ids. Each is looked up as a required view, so a missing id fails with an error naming the
 * field, and is then cast to its field's type. unbind nulls all three fields.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class RegisterIDCardVerifyActivity$$ViewBinder<T extends RegisterIDCardVerifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.idcard_verify_button, "field 'btnVerify'");
    target.btnVerify = finder.castView(view, R.id.idcard_verify_button, "field 'btnVerify'");
    view = finder.findRequiredView(source, R.id.idcard_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.idcard_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.idcard_number, "field 'etIdcard'");
    target.etIdcard = finder.castView(view, R.id.idcard_number, "field 'etIdcard'");
  }

  @Override public void unbind(T target) {
    target.btnVerify = null;
    target.etName = null;
    target.etIdcard = null;
  }
}
