/*
 * Lets the user share an invite link to WeChat chats, WeChat Moments, QQ or QZone, and shows the
 * user's invite code. initViews sets the click listeners and fills the code text, either from the
 * account store or, when none is stored, from a fetch whose callback sets it later. Each share
 * method builds platform-specific ShareParams from the same title, text and invite URL, registers
 * this activity as the action listener, and passes the params to ShareSDK. Errors and
 * cancellations from any platform show a toast.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.Constants.UrlConstants;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.ToastUtils;

import java.util.HashMap;

public class SharedWithFriendActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    @Bind(R.id.wechat)
    Button btnShareToWeChat;
    @Bind(R.id.wechat_moments)
    Button btnShareToWeChatMoments;
    @Bind(R.id.sina_weibo)
    Button btnShareToSinaWeibo;
    @Bind(R.id.qq_friend)
    Button btnShareToQQFriend;
    @Bind(R.id.qzone)
    Button btnShareToQZone;
    @Bind(R.id.tv_self_share_code)
    TextView tvSelfShareCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with_friend);
        // Views are bound before initViews, which sets listeners on them and writes the code text.
        ButterKnife.bind(this);
        initToolbar();
        setToolbarTitle(getString(R.string.share_with_friend));
        initViews();
    }

    private void initViews() {

        btnShareToWeChat.setOnClickListener(this);
        btnShareToWeChatMoments.setOnClickListener(this);
        btnShareToQQFriend.setOnClickListener(this);
        btnShareToQZone.setOnClickListener(this);

        // A null or empty stored code starts a fetch, and the code text stays unset until its
        // callback runs.
        String inviteCode = AccountManager.getInviteCode();
        if (TextUtils.isEmpty(inviteCode)) {
            AccountManager.fetchInviteCode(new DefaultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The screen may have closed (and its views been unbound) before the code came.
                    if (tvSelfShareCode != null) {
                        tvSelfShareCode.setText(s);
                    }
                }
            });
        } else {
            tvSelfShareCode.setText(inviteCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a button given this listener in initViews; any other id is ignored.
        switch (v.getId()) {
            case R.id.wechat:
                shareToWeChat();
                break;
            case R.id.wechat_moments:
                shareToWeChatMoments();
                break;
            case R.id.qq_friend:
                shareToQQ();
                break;
            case R.id.qzone:
                shareToQZone();
                break;
        }
    }

    private void shareToWeChat() {
        // 直接进行分享
        if (!AppUtils.isWeChatInstalled(this)) {
            ToastUtils.showShort(R.string.share_wechat_not_support);
        } else {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setTitle(getShareTitle());
            sp.setText(getShareContent());
            sp.setShareType(1);
            sp.setShareType(4);
            sp.setUrl(getShareUrl());
            // 执行图文分享
            Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
            // Registering this activity sends the platform's outcome to onComplete, onError or
            // onCancel.
            weChatPlatform.setPlatformActionListener(this); // 设置分享事件回调
            weChatPlatform.share(sp);
        }
    }

    private void shareToWeChatMoments() {
        // 直接进行分享
        if (!AppUtils.isWeChatInstalled(this)) {
            ToastUtils.showShort(R.string.share_wechat_not_support);
        } else {
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(getShareTitle());
            sp.setText(getShareContent());
            sp.setShareType(1);
            sp.setShareType(4);
            sp.setUrl(getShareUrl());
            // 执行图文分享
            Platform wechatMomentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);// 微信朋友圈
            wechatMomentsPlatform.setPlatformActionListener(this); // 设置分享事件回调
            wechatMomentsPlatform.share(sp); // 执行分享
        }

    }

    private void shareToQQ() {
        // 直接进行分享
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(getShareTitle());
        // QQ and QZone take the link through setTitleUrl, while the WeChat paths pass it with
        // setUrl.
        sp.setTitleUrl(getShareUrl());
        sp.setText(getShareContent());
        sp.setShareType(1);
        sp.setShareType(4);

        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
        qqPlatform.setPlatformActionListener(this); // 设置分享事件回调
        qqPlatform.share(sp); // 执行图文分享
    }

    private void shareToQZone() {
        // 直接进行分享
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(getShareTitle());
        sp.setTitleUrl(getShareUrl());
        sp.setText(getShareContent());

        Platform qqPlatform = ShareSDK.getPlatform(QZone.NAME);
        // The QZone platform sends its outcome to this activity's callbacks just like the other
        // three.
        qqPlatform.setPlatformActionListener(this); // 设置分享事件回调
        qqPlatform.share(sp); // 执行图文分享
    }

    private String getShareTitle() {
        return getString(R.string.share_entity_title);
    }

    private String getShareContent() {
        return getString(R.string.share_entity_content);
    }

    private String getShareUrl() {
        // Reads the invite code at share time and appends it directly, with no separator added.
        // inviteUrl must therefore end exactly where the code belongs.
        return UrlConstants.inviteUrl + AccountManager.getInviteCode();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // All four share paths register this activity, so a failure on any platform shows this
        // same toast.
        ToastUtils.showShort(R.string.share_failure);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A share the user abandons on any of the four platforms shows this toast.
        ToastUtils.showShort(R.string.share_cancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding sets every bound field to null, so any code that runs after this must check a
        // field before using it.
        ButterKnife.unbind(this);
    }
}
