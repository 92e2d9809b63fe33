/*
 * Connects the share screen's five platform buttons and its invite code text to their layout
 * views, and clears them again. Each lookup fails if the id is not in source, and castView gives
 * every field its declared type. unbind sets all six fields to null, which the activity relies on
 * when a late callback checks tvSelfShareCode.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class SharedWithFriendActivity$$ViewBinder<T extends io.selrerix.bike.ui.SharedWithFriendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the failure that is reported when this id cannot be found.
    view = finder.findRequiredView(source, R.id.wechat, "field 'btnShareToWeChat'");
    target.btnShareToWeChat = finder.castView(view, R.id.wechat, "field 'btnShareToWeChat'");
    view = finder.findRequiredView(source, R.id.wechat_moments, "field 'btnShareToWeChatMoments'");
    target.btnShareToWeChatMoments = finder.castView(view, R.id.wechat_moments, "field 'btnShareToWeChatMoments'");
    view = finder.findRequiredView(source, R.id.sina_weibo, "field 'btnShareToSinaWeibo'");
    target.btnShareToSinaWeibo = finder.castView(view, R.id.sina_weibo, "field 'btnShareToSinaWeibo'");
    view = finder.findRequiredView(source, R.id.qq_friend, "field 'btnShareToQQFriend'");
    target.btnShareToQQFriend = finder.castView(view, R.id.qq_friend, "field 'btnShareToQQFriend'");
    view = finder.findRequiredView(source, R.id.qzone, "field 'btnShareToQZone'");
    target.btnShareToQZone = finder.castView(view, R.id.qzone, "field 'btnShareToQZone'");
    view = finder.findRequiredView(source, R.id.tv_self_share_code, "field 'tvSelfShareCode'");
    target.tvSelfShareCode = finder.castView(view, R.id.tv_self_share_code, "field 'tvSelfShareCode'");
  }

  @Override
  public void unbind(T target) {
    // After this runs, every bound field is null until bind is called again.
    target.btnShareToWeChat = null;
    target.btnShareToWeChatMoments = null;
    target.btnShareToSinaWeibo = null;
    target.btnShareToQQFriend = null;
    target.btnShareToQZone = null;
    target.tvSelfShareCode = null;
  }
}
