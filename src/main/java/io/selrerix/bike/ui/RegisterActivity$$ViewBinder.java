/*
 * Binds RegisterActivity's widget fields to their views in the inflated layout, and clears them
 * again. bind looks up each id as a required view, so a missing id stops binding with an error
 * naming the field, and then casts the view to the field's type. unbind nulls the same five
 * fields.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_register_tel, "field 'etTel'");
    target.etTel = finder.castView(view, R.id.et_register_tel, "field 'etTel'");
    view = finder.findRequiredView(source, R.id.et_register_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_register_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'tvRegister'");
    target.tvRegister = finder.castView(view, R.id.btn_register, "field 'tvRegister'");
    view = finder.findRequiredView(source, R.id.ll_registerCaptcha, "field 'llCaptchaInput'");
    target.llCaptchaInput = finder.castView(view, R.id.ll_registerCaptcha, "field 'llCaptchaInput'");
    view = finder.findRequiredView(source, R.id.et_registerCaptcha, "field 'etCaptcha'");
    target.etCaptcha = finder.castView(view, R.id.et_registerCaptcha, "field 'etCaptcha'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds its views once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.etTel = null;
    target.etPwd = null;
    target.tvRegister = null;
    target.llCaptchaInput = null;
    target.etCaptcha = null;
  }
}
