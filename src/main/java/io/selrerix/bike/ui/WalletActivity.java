/*
 * Shows the wallet: balance, deposit state and refund actions. onResume draws the balance cached
 * by AccountManager at once and asks for a fresh one. Each BalanceEvent, delivered on the main
 * thread, rereads the cache and redraws. Two confirmation dialogs, built once in onCreate, post a
 * refund of the deposit or of the balance, then ask AccountManager to fetch extra info and the
 * balance again.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.BalanceBean;
import io.selrerix.bike.event.BalanceEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import java.io.Serializable;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    /**
     * Built once in onCreate; the positive button of each dialog starts its refund request.
     */
    private MaterialDialog refundDialog;
    private MaterialDialog refundBalanceDialog;

    /**
     * These six fields are set by ButterKnife.bind in onCreate and nulled in onDestroy.
     */
    @Bind(R.id.tv_wallet_balance)
    TextView tvWalletBalance;
    @Bind(R.id.tv_details)
    TextView tvWalletDetails;
    @Bind(R.id.tv_wallet_deposit_num)
    TextView tvDepositNum;
    @Bind(R.id.ll_wallet_no_deposit)
    LinearLayout llNoDeposit;
    @Bind(R.id.ll_wallet_deposit)
    LinearLayout llDeposit;
    @Bind(R.id.ll_refund_balance)
    LinearLayout llRefundBalance;


    /**
     * Cached copy from AccountManager; while it is null, refreshViews changes nothing.
     */
    private BalanceBean balanceBean;

    /**
     * Tapping the details text opens WalletDetailsActivity, the same as doViewWalletDetails.
     */
    private void bindListeners() {
        tvWalletDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, WalletDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void refreshViews() {
        if (balanceBean != null) {
            // getBalance is divided by 100.0 before formatting, so 1234 is passed as 12.34.
            tvWalletBalance.setText(getString(R.string.two_decimal_format, balanceBean.getBalance() / 100.0));

            // Three cases: no deposit per AccountManager shows llNoDeposit; a deposit with a
            // nonzero amount shows llDeposit with that amount, passed as is rather than divided by
            // 100; a deposit amount of 0 hides both blocks.
            if (!AccountManager.hasDeposit()) {
                llNoDeposit.setVisibility(View.VISIBLE);
                llDeposit.setVisibility(View.GONE);
            } else if (balanceBean.getDeposit() != 0) {
                llNoDeposit.setVisibility(View.GONE);
                llDeposit.setVisibility(View.VISIBLE);
                tvDepositNum.setText(getString(R.string.deposit_format, balanceBean.getDeposit()));
            } else {
                llNoDeposit.setVisibility(View.GONE);
                llDeposit.setVisibility(View.GONE);
            }

            // The balance refund row shows only for a balance above 0.
            llRefundBalance.setVisibility(balanceBean.getBalance() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both dialogs also close on an outside touch; the confirm button starts the request and
     * closes the dialog at once, leaving progress to LoadingDialog.
     */
    private void initRefundDialogs() {
        refundDialog = new MaterialDialog(this).setMessage(getString(R.string.wallet_refund_hint)).setCanceledOnTouchOutside(true)
                .setNegativeButton(getString(R.string.negative_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundDialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.positive_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundDeposit();
                        refundDialog.dismiss();
                    }
                });

        refundBalanceDialog = new MaterialDialog(this).setMessage(getString(R.string.wallet_refund_balance_hint)).setCanceledOnTouchOutside(true)
                .setNegativeButton(getString(R.string.negative_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundBalanceDialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.positive_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundBalance();
                        refundBalanceDialog.dismiss();
                    }
                });
    }

    /**
     * Posts an empty JSON object; onFinish removes the loading dialog shown here.
     */
    private void refundDeposit() {
        LoadingDialog.show(WalletActivity.this, getString(R.string.wallet_refund_process_hint), false);
        String url = "https://payment-test.example:4145/payment?refund=true";
        NetworkManager.postJsonObject(url, new JSONObject(), RefundResponse.class,
                new DefaultCallback<RefundResponse>() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        ToastUtils.showShort(getString(R.string.wallet_refund_failed));
                    }

                    @Override
                    public void onResult(RefundResponse result) {
                        ToastUtils.showShort(getString(R.string.wallet_refund_success));
                        AccountManager.fetchExtraInfo();
                        AccountManager.fetchBalance();
                    }
                });
    }

    /**
     * Same flow as refundDeposit; only the query flag and the messages differ.
     */
    private void refundBalance() {
        LoadingDialog.show(WalletActivity.this, getString(R.string.wallet_refund_balance_process_hint), false);
        String url = "https://payment-test.example:4145/payment?refund_balance=true";
        NetworkManager.postJsonObject(url, new JSONObject(), RefundResponse.class,
                new DefaultCallback<RefundResponse>() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        ToastUtils.showShort(getString(R.string.wallet_refund_balance_failed));
                    }

                    @Override
                    public void onResult(RefundResponse result) {
                        ToastUtils.showShort(getString(R.string.wallet_refund_balance_success));
                        AccountManager.fetchExtraInfo();
                        AccountManager.fetchBalance();
                    }
                });
    }

    public void doDeposit(View view) {
        AccountManager.checkRegistrationSteps(this);
    }

    public void doViewWalletDetails(View view) {
        Intent intent = new Intent(this, WalletDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread, so views can be updated directly; the event's contents are not
     * used, and the cached balance is reread instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceDataUpdate(BalanceEvent data) {
        balanceBean = AccountManager.getBalance();
        refreshViews();
    }

    /**
     * bind must follow setContentView so the ids exist, and come before bindListeners, which uses
     * tvWalletDetails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        bindListeners();
        initRefundDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached balance is drawn first, so the screen has figures while fetchBalance runs.
        balanceBean = AccountManager.getBalance();
        AccountManager.fetchBalance();
        refreshViews();
    }

    public void recharge(View view) {
        Intent rechargeIntent = new Intent(this, RechargeActivity.class);
        startActivity(rechargeIntent);
    }

    /**
     * Unlike the balance refund, the deposit refund dialog opens without a ride check.
     */
    public void showRefundAlertDialog(View view) {
        refundDialog.show();
    }

    public void showRefundBalanceAlertDialog(View view) {
        // A balance refund is refused with a toast while RidingSessionManager reports a ride.
        if (RidingSessionManager.getInstance().isRiding()) {
            ToastUtils.showShort(R.string.wallet_refund_not_allowed_with_session_hint);
        } else {
            refundBalanceDialog.show();
        }
    }

    /**
     * Reply type for both refund calls; only its class is handed to NetworkManager here.
     */
    private class RefundResponse implements Serializable {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
