/*
 * Shows the user's account page: a profile header, either a registration-step prompt or animated
 * riding totals, the wallet balance, and entries to trips, wallet, messages, coupons, sharing and
 * settings. onCreate binds views and routes every entry click to one onClick switch. Each onResume
 * rebuilds the state in three steps: the logged-in or logged-out header, the container content
 * chosen by registration stage (with a request for extra account info), and the network banner.
 * Account data arrives through the ExtraInfoEvent handler, which reads AccountManager.getExtraInfo
 * and fills totals, credit, avatar and balance. A LuckyMoneyUpdatedEvent pops a dialog for any
 * pending item.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.UserInfoHintAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.bean.LuckyMoneyBean;
import io.selrerix.bike.dialog.LuckyMoneyDialog;
import io.selrerix.bike.event.ExtraInfoEvent;
import io.selrerix.bike.event.LuckyMoneyUpdatedEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.view.RunningTextView;
import io.selrerix.bike.view.UserProfileView;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.userinfo_recycle)
    RecyclerView rvUserInfo;

    @Bind(R.id.user_info_overall_container)
    FrameLayout flContainer;

    /**
     * Inner frame of the registration-progress layout; reassigned whenever the deposit or ID step
     * is inflated and used only to host that step's view.
     */
    FrameLayout registerProgressContainer;
    /**
     * Assigned only in the fully registered branch of updateContentView; onBalanceDataUpdate skips
     * the totals while any of the three is null.
     */
    private RunningTextView distanceView, carbonView;
    private RunningTextView powerView;
    /**
     * A new adapter is created on every logged-out refresh, replacing the previous one.
     */
    private UserInfoHintAdapter adapter;
    /**
     * Last snapshot taken from AccountManager in onBalanceDataUpdate.
     */
    private AccountExtraInfo accountInfo;

    @Bind(R.id.ll_wallet)
    LinearLayout llWallet;
    @Bind(R.id.ll_trips)
    LinearLayout llTrips;
    @Bind(R.id.ll_setting)
    LinearLayout llSettings;
    @Bind(R.id.ll_message)
    LinearLayout llMessage;
    @Bind(R.id.ll_share_friend)
    LinearLayout llShareWithFriend;
    @Bind(R.id.ll_lucky_money)
    LinearLayout llLuckyMoney;

    @Bind(R.id.userinfo_profile)
    UserProfileView userProfileView;
    @Bind(R.id.rl_error_message)
    RelativeLayout rlErrorMsg;
    @Bind(R.id.btn_network_unavailable)
    Button btnNetworkUnavailable;
    @Bind(R.id.btn_service_unavailable)
    Button btnServiceUnavailable;

    @Bind(R.id.wallet_content)
    TextView tvWallet;

    private LuckyMoneyDialog luckyMoneyDialog;


    /**
     * Each item gets a fresh dialog stored in luckyMoneyDialog, replacing the previous reference.
     * Dismiss-on-open is set before show so it applies to this showing.
     */
    private void showLuckyMoney(LuckyMoneyBean.LuckyMoneyItem luckyMoneyItem) {
        luckyMoneyDialog = new LuckyMoneyDialog();
        luckyMoneyDialog.showLuckyMoney(this, luckyMoneyItem, null);
        luckyMoneyDialog.setDismissOnOpen(true);
        luckyMoneyDialog.show();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, which looks up views in it;
        // setClickListeners must follow the bind, since the fields are null until then.
        setContentView(R.layout.activity_user_info);
        initToolbar();

        ButterKnife.bind(this);
        setClickListeners();
    }

    /**
     * The container is emptied first so that each resume shows exactly one layout. Deposit is
     * checked before ID verification, so a user missing both sees the deposit step. When deposit
     * and ID are done but isFullyRegistered is false, the container stays empty.
     */
    private void updateContentView() {
        flContainer.removeAllViews();
        if (!AccountManager.hasDeposit()) {
            // Passing flContainer as root attaches the inflated progress layout to it; the step
            // layout is then attached inside that layout's own progress frame.
            LayoutInflater.from(this).inflate(R.layout.activity_userinfo_register_progress,
                    flContainer);
            // The frame can only be found after the progress layout has been inflated into
            // flContainer.
            registerProgressContainer = (FrameLayout) flContainer.findViewById(R.id.user_info_register_progressbar);
            LayoutInflater.from(this).inflate(R.layout.register_progress_recharge_deposit, registerProgressContainer, true);
        } else if (!AccountManager.hasIdVerified()) {
            LayoutInflater.from(this).inflate(R.layout.activity_userinfo_register_progress,
                    flContainer);
            registerProgressContainer = (FrameLayout) flContainer.findViewById(R.id.user_info_register_progressbar);
            LayoutInflater.from(this).inflate(R.layout.register_progress_idcard_verify,
                    registerProgressContainer, true);
        } else if (AccountManager.isFullyRegistered()) {
            LayoutInflater.from(this).inflate(R.layout.activity_userinfo_ridemsg_layout,
                    flContainer);
            distanceView = (RunningTextView) flContainer.findViewById(R.id.userinfo_count_distance);
            carbonView = (RunningTextView) flContainer.findViewById(R.id.userinfo_reduce_carbon_emission);
            powerView = (RunningTextView) flContainer.findViewById(R.id.userinfo_count_power);
        }

        // Totals views are inflated above before this request, so they already exist when the
        // extra-info handler runs.
        if (AccountManager.isLoggedIn()){
            AccountManager.fetchExtraInfo();
        }
    }

    /**
     * Only device connectivity is checked. When offline, the banner shows with the network button
     * and the service button hidden; otherwise the whole banner is hidden.
     */
    private void updateNetworkError() {
        boolean isNetworkAvailable = NetworkManager.isNetworkAvailable(getApplicationContext());
        if (!isNetworkAvailable) {
            rlErrorMsg.setVisibility(View.VISIBLE);
            btnNetworkUnavailable.setVisibility(View.VISIBLE);
            btnServiceUnavailable.setVisibility(View.GONE);
        } else {
            rlErrorMsg.setVisibility(View.GONE);
        }
    }

    /**
     * flContainer gets a listener because tapping the registration prompt leads to the pending
     * step. Settings, trips and the other rows share the same onClick.
     */
    private void setClickListeners() {
        flContainer.setOnClickListener(this);
        llWallet.setOnClickListener(this);
        llTrips.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llShareWithFriend.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llLuckyMoney.setOnClickListener(this);
    }

    /**
     * When logged in, the hint list is hidden. When logged out, the credit button opens login, and
     * the hint list gets a new layout manager and adapter on each call.
     */
    private void refreshUserInfo() {

        if (AccountManager.isLoggedIn()) {
            userProfileView.showLoggedInState();
            rvUserInfo.setVisibility(View.GONE);
        } else {
            userProfileView.showLoggedOutState();
            userProfileView.setOnCreditBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到登陆界面
                    if (!AccountManager.isLoggedIn()) {
                        // The login state is checked again at tap time, because it can change
                        // between this refresh and the click.
                        Intent loginIntent = new Intent(UserInfoActivity.this, LoginActivity.class);
                        loginIntent.putExtra("p_reg_pro", true);
                        startActivity(loginIntent);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay);
                    }
                }
            });
            rvUserInfo.setVisibility(View.VISIBLE);
            rvUserInfo.setLayoutManager(new LinearLayoutManager(this));
            adapter = new UserInfoHintAdapter(this);
            rvUserInfo.setAdapter(adapter);
        }
    }

    /**
     * The event payload is unused; the data is read from AccountManager. The handler runs on the
     * main thread, so it may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceDataUpdate(ExtraInfoEvent balanceDataUpdate) {
        accountInfo = AccountManager.getExtraInfo();
        if (accountInfo != null) {
            if (powerView != null && carbonView != null && distanceView != null) {

                // The value is formatted with the resource string in Locale.US (a dot separator)
                // and parsed back with Float.valueOf. For example, 2500 becomes 2.5 before
                // formatting.
                float distance = accountInfo.getTotal_ride_meter()/1000.0f;
                // Formatting with Locale.US keeps a dot decimal, which Float.valueOf can parse;
                // the round trip rounds the value to the resource's precision before it is
                // animated.
                distanceView.animateTo(Float.valueOf(String.format(Locale.US, getString(R.string.userinfo_distance_total_format), distance)));
                // Carbon and calorie totals are scaled by 1000 the same way, for example 1500
                // gives 1.5 before formatting.
                float carbon = accountInfo.getTotal_saved_carbon()/1000.0f;
                carbonView.animateTo(Float.valueOf(String.format(Locale.US, getString(R.string.userinfo_reduce_carbon_emission_format), carbon)));
                float power = accountInfo.getTotal_calorie()/1000.0f;
                powerView.animateTo(Float.valueOf(String.format(Locale.US, getString(R.string.userinfo_power_total_format), power)));

            }

            // Credit, avatar and balance are applied even when the totals views do not exist; the
            // avatar is left unchanged when the icon is empty.
            userProfileView.setUserCredit(accountInfo.getCredit());
            if (!TextUtils.isEmpty(accountInfo.getIcon()))
                userProfileView.setAvatar(accountInfo.getIcon());

            // 余额以分为单位
            double balance = accountInfo.getBalance()/100.0;
            // For example a balance of 1234 becomes 12.34 here; this format call is not forced to
            // Locale.US like the totals above.
            tvWallet.setText(getString(R.string.two_decimal_format, balance));
        }

    }

    /**
     * The container click follows the same order as updateContentView: deposit first, then ID
     * verification, and nothing when both are done. Messages and coupons open web pages whose URLs
     * come from AccountManager; the other rows start their activities.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_overall_container: {
                if (!AccountManager.hasDeposit()) {
                    Intent intent = new Intent(this, RegisterDepositActivity.class);
                    startActivity(intent);
                } else if (!AccountManager.hasIdVerified()) {

                    startActivity(new Intent(this, RegisterIDCardVerifyActivity.class));
                }
            }
            break;
            case R.id.ll_trips: {
                // 行程
                startActivity(new Intent(this, TripActivity.class));
            }
            break;
            case R.id.ll_wallet: {
                // 钱包
                startActivity(new Intent(this, WalletActivity.class));
            }
            break;
            case R.id.ll_message: {
                // 消息
                openWebView(AccountManager.getMessageUrl(), getString(R.string.my_message_title),
                        false);
            }
            break;

            case R.id.ll_lucky_money: {
                // 红包
                openWebView(AccountManager.getRedPacketUrl(), getString(R.string.my_coupon_title),
                        false);
            }
            break;
            case R.id.ll_share_friend: {
                //分享给朋友
                startActivity(new Intent(this, SharedWithFriendActivity.class));
            }
            break;
            case R.id.ll_setting: {
                // 设置页面
                startActivity(new Intent(this, SettingsActivity.class));
            }
            break;
        }
    }

    /**
     * Unbinding clears the view fields, so no view is referenced after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Shows a dialog only when AccountManager yields a pending item; a null result means nothing
     * to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyMoneyGet(LuckyMoneyUpdatedEvent event) {
        LuckyMoneyBean.LuckyMoneyItem item = AccountManager.takeLuckyMoney();
        if (item != null){
            showLuckyMoney(item);
        }
    }

    /**
     * Runs on every return to this screen, so login or registration changes made elsewhere are
     * reflected. The header is refreshed first, then the content (which also requests extra info),
     * then the network banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        updateContentView();
        updateNetworkError();

    }
}
