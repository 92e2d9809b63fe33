/*
 * Binds the four profile views of UserInfoDetailActivity by id, casting each to its field type,
 * and nulls them again in unbind.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class UserInfoDetailActivity$$ViewBinder<T extends UserInfoDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field text if an id is missing. ivHead must cast to
   * NetworkImageView, because the activity loads avatar URLs into it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_nick_name, "field 'llNickName'");
    target.llNickName = finder.castView(view, R.id.ll_nick_name, "field 'llNickName'");
    view = finder.findRequiredView(source, R.id.rl_head_img, "field 'rlHeadImg'");
    target.rlHeadImg = finder.castView(view, R.id.rl_head_img, "field 'rlHeadImg'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname'");
    target.tvNickname = finder.castView(view, R.id.tv_nickname, "field 'tvNickname'");
    view = finder.findRequiredView(source, R.id.head_img, "field 'ivHead'");
    target.ivHead = finder.castView(view, R.id.head_img, "field 'ivHead'");
  }

  /**
   * Clears all four fields bound above.
   */
  @Override public void unbind(T target) {
    target.llNickName = null;
    target.rlHeadImg = null;
    target.tvNickname = null;
    target.ivHead = null;
  }
}
