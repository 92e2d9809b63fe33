/*
 * Takes the deposit payment during registration. On create it loads the price config and fills the
 * pay-method list. The config's deposit amount is both shown and stored for the payment request.
 * Pressing pay posts a payment order and passes the returned data to the Alipay or WeChat Pay
 * helper, depending on the selected method. A successful payment marks the deposit done, refreshes
 * the balance and requests lucky money. The resulting event then either shows a lucky money
 * dialog, whose dismissal leaves the screen, or leaves at once, running the registration step
 * check before finishing.
 */
package io.selrerix.bike.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.PayApproachAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.DepositPayCallback;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.bean.LuckyMoneyBean;
import io.selrerix.bike.dialog.LuckyMoneyDialog;
import io.selrerix.bike.event.LuckyMoneyUpdatedEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AliPayHelper;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.utils.WeChatPay;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册押金
 */
public class RegisterDepositActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.pay_approach_list)
    ListView lvPayApproach;

    @Bind(R.id.pay_btn)
    Button btnPay;

    @Bind(R.id.tv_depositNumber)
    TextView tvDepositNumber;

    /**
     * One shared source supplies the random part of every payment signature.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Stays 0 until the config request returns. doDeposit sends whatever value it holds at that
     * moment.
     */
    private int depositAmount = 0;

    private LuckyMoneyDialog luckyMoneyDialog;

    private PayApproachAdapter payApproachAdapter;

    /**
     * Expects the payment reply's ext object: its appid builds the WeChat helper, and the whole
     * object is passed to pay. The callback is registered through AppUtils before pay is called,
     * so the later result can reach onPayFinished. If appid is missing, the JSONException is
     * printed and no payment starts.
     */
    private void startWxPay(JSONObject json) {
        try {
            String wxAppId = json.getString("appid");
            WeChatPay wepay = new WeChatPay(this, wxAppId);
            AppUtils.registerPayCallback(new DepositPayCallback() {
                @Override
                public void onSuccess(String orderId) {
                    onPayFinished();
                }
            });
            wepay.pay(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order string from the payment reply goes straight to the Alipay helper. That helper
     * reports success through the same onPayFinished path as WeChat Pay.
     */
    private void startAliPay(String orderString) {
        AliPayHelper aliPayHelper = new AliPayHelper(this, orderString, new DepositPayCallback() {
            @Override
            public void onSuccess(String orderId) {
                onPayFinished();
            }
        });
        aliPayHelper.pay();
    }

    /**
     * Builds the payment body from depositAmount, a fixed type of 1 and the selected pay method.
     * The signature joins the current millisecond time and a random double as text, so 1000 and
     * 0.25 give "10000.25".
     */
    private void doDeposit() {
        LoadingDialog.show(this, getString(R.string.deposit_process), true);

        JSONObject payData = new JSONObject();
        try {
            payData.put("amount", depositAmount);
            payData.put("type", 1);
            payData.put("pay_type", payApproachAdapter.getSelectedApproach());
            // timestamp followed by a random number
            payData.put("signature", String.valueOf(System.currentTimeMillis()) + RANDOM.nextDouble());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The selected method is copied into a final local for the callback. A value of 2 starts
        // Alipay with ext.order_str, 1 starts WeChat Pay with ext, and any other value does
        // nothing.
        final int payType = payApproachAdapter.getSelectedApproach();
        NetworkManager.postJson("https://api.example:4145/payment", payData, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int statusCode, String error) {
                ToastUtils.showShort(getString(R.string.deposit_failed));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    int status = obj.getInt("status");
                    // A nonzero status ends here with no message. A parse error or a missing field
                    // shows the deposit-failed toast instead.
                    if (status == 0) {
                        if (2 == payType) {
                            JSONObject json = obj.getJSONObject("ext");
                            String order_str = json.getString("order_str");
                            startAliPay(order_str);
                        } else if (1 == payType) {
                            JSONObject json = obj.getJSONObject("ext");
                            startWxPay(json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getString(R.string.deposit_failed));
                }
            }
        }).setTag(getPageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_recharge_deposit);
        initToolbar();
        setToolbarTitle(getString(R.string.deposit_activity_title));
        // Binding must come before initViews, which sets the adapter and click listener on bound
        // views. The config callback started by initData also writes to bound views.
        ButterKnife.bind(this);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private void initData() {
        loadPriceConfig();
    }

    private void initViews() {
        payApproachAdapter = new PayApproachAdapter(getApplicationContext());
        lvPayApproach.setAdapter(payApproachAdapter);
        btnPay.setOnClickListener(this);
    }


    /**
     * Holds the config reply, of which only deposit is read here.
     */
    private class PriceConfig implements Serializable {
        private int deposit, price;

        public int getDeposit() {
            return deposit;
        }

        public int getPrice() {
            return price;
        }

        public void setDeposit(int deposit) {
            this.deposit = deposit;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }

    private void loadPriceConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", AppUtils.getSelrerixAppKey());
        NetworkManager.getObject("https://api.example:4145/config", params, PriceConfig.class, new DefaultCallback<PriceConfig>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int statusCode, String error) {
                // On failure the pay button is left as it was, and depositAmount stays 0.
                ToastUtils.showShort(R.string.deposit_get_config_failed);
            }

            @Override
            public void onResult(PriceConfig t) {
                // Pay is enabled here, once a deposit value has arrived. The shown number is the
                // deposit divided by 100 with integer division, so 29950 displays as 299. The full
                // value is what doDeposit sends.
                btnPay.setEnabled(true);
                depositAmount = t.getDeposit();
                tvDepositNumber.setText(String.valueOf(t.getDeposit() / 100));
            }
        }).setTag(getPageName());
    }

    /**
     * Common success path for both payment helpers: mark the deposit done, refresh the balance,
     * then request lucky money.
     */
    private void onPayFinished() {
        Toast.makeText(this, getString(R.string.pay_result_success), Toast.LENGTH_SHORT).show();
        AccountManager.markDepositDone();
        AccountManager.fetchBalance();
        fetchLuckyMoney();
    }

    /**
     * The loading dialog shown here is dismissed in onLuckyMoneyGet.
     */
    private void fetchLuckyMoney() {
        LoadingDialog.show(this, getString(R.string.deposit_get_lucky_money), false);
        AccountManager.fetchLuckyMoney(null);
    }

    /**
     * Runs the registration step check before closing this screen.
     */
    private void exitDeposit() {
        AccountManager.checkRegistrationSteps(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 dismisses the lucky money dialog created in onLuckyMoneyGet.
        if (requestCode == 1) {
            luckyMoneyDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                doDeposit();
                break;
            default:
                break;
        }
    }

    /**
     * Handled on the main thread so it can touch dialogs. If an item is taken, its dialog is
     * shown, and dismissing it calls exitDeposit. If there is no item, or any exception is thrown,
     * exitDeposit runs at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyMoneyGet(LuckyMoneyUpdatedEvent ev) {
        LoadingDialog.dismiss();
        try {
            LuckyMoneyBean.LuckyMoneyItem luckyMoneyItem = AccountManager.takeLuckyMoney();
            if (luckyMoneyItem != null) {
                luckyMoneyDialog = new LuckyMoneyDialog();
                luckyMoneyDialog.showLuckyMoney(this, luckyMoneyItem, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        exitDeposit();
                    }
                });
                luckyMoneyDialog.show();
            } else {
                exitDeposit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exitDeposit();
        }
    }

}
