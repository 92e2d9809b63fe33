/*
 * Binds the five login views (code button, code and phone inputs, agreement text, login button) of
 * a LoginActivity to its fields. Each view is found by id in source and cast to its field's type,
 * and findRequiredView fails if an id is missing. unbind clears the same five fields to null.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import io.selrerix.bike.R;

public class LoginActivity$$ViewBinder<T extends io.selrerix.bike.ui.LoginActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_code, "field 'btnCode'");
    target.btnCode = finder.castView(view, R.id.btn_code, "field 'btnCode'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement'");
    target.tvAgreement = finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
  }

  @Override public void unbind(T target) {
    target.btnCode = null;
    target.etCode = null;
    target.etPhone = null;
    target.tvAgreement = null;
    target.btnLogin = null;
  }
}
