/*
 * Binds thirteen views from the source to the matching fields of a UserInfoActivity, one
 * findRequiredView and castView pair per field. ButterKnife.bind(this) in the activity's onCreate
 * drives bind. ButterKnife.unbind in onDestroy drives unbind, which clears the same fields.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup. findRequiredView fails at once if an id is absent
   * from the inflated layout, and the quoted field text only labels that failure. castView
   * converts the found view to the type of the field it is assigned to, so a mismatch between
   * layout and field type also surfaces here rather than later in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_info_overall_container, "field 'flContainer'");
    target.flContainer = finder.castView(view, R.id.user_info_overall_container, "field 'flContainer'");
    view = finder.findRequiredView(source, R.id.userinfo_recycle, "field 'rvUserInfo'");
    target.rvUserInfo = finder.castView(view, R.id.userinfo_recycle, "field 'rvUserInfo'");
    view = finder.findRequiredView(source, R.id.ll_wallet, "field 'llWallet'");
    target.llWallet = finder.castView(view, R.id.ll_wallet, "field 'llWallet'");
    view = finder.findRequiredView(source, R.id.ll_trips, "field 'llTrips'");
    target.llTrips = finder.castView(view, R.id.ll_trips, "field 'llTrips'");
    view = finder.findRequiredView(source, R.id.ll_setting, "field 'llSettings'");
    target.llSettings = finder.castView(view, R.id.ll_setting, "field 'llSettings'");
    view = finder.findRequiredView(source, R.id.ll_message, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.ll_message, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.ll_share_friend, "field 'llShareWithFriend'");
    target.llShareWithFriend = finder.castView(view, R.id.ll_share_friend, "field 'llShareWithFriend'");
    view = finder.findRequiredView(source, R.id.ll_lucky_money, "field 'llLuckyMoney'");
    target.llLuckyMoney = finder.castView(view, R.id.ll_lucky_money, "field 'llLuckyMoney'");
    // userProfileView is a custom view, so its layout tag must resolve to UserProfileView or a
    // subclass for the cast to succeed.
    view = finder.findRequiredView(source, R.id.userinfo_profile, "field 'userProfileView'");
    target.userProfileView = finder.castView(view, R.id.userinfo_profile, "field 'userProfileView'");
    view = finder.findRequiredView(source, R.id.rl_error_message, "field 'rlErrorMsg'");
    target.rlErrorMsg = finder.castView(view, R.id.rl_error_message, "field 'rlErrorMsg'");
    view = finder.findRequiredView(source, R.id.btn_network_unavailable, "field 'btnNetworkUnavailable'");
    target.btnNetworkUnavailable = finder.castView(view, R.id.btn_network_unavailable, "field 'btnNetworkUnavailable'");
    view = finder.findRequiredView(source, R.id.btn_service_unavailable, "field 'btnServiceUnavailable'");
    target.btnServiceUnavailable = finder.castView(view, R.id.btn_service_unavailable, "field 'btnServiceUnavailable'");
    // tvWallet is the text later set to the formatted balance by the activity's extra-info
    // handler.
    view = finder.findRequiredView(source, R.id.wallet_content, "field 'tvWallet'");
    target.tvWallet = finder.castView(view, R.id.wallet_content, "field 'tvWallet'");
  }

  /**
   * Sets each of the thirteen fields bound above back to null, so the activity stops holding its
   * views once it is destroyed; any later handler that touches these fields after this point would
   * see null.
   */
  @Override public void unbind(T target) {
    target.flContainer = null;
    target.rvUserInfo = null;
    target.llWallet = null;
    target.llTrips = null;
    target.llSettings = null;
    target.llMessage = null;
    target.llShareWithFriend = null;
    target.llLuckyMoney = null;
    target.userProfileView = null;
    target.rlErrorMsg = null;
    target.btnNetworkUnavailable = null;
    target.btnServiceUnavailable = null;
    target.tvWallet = null;
  }
}
