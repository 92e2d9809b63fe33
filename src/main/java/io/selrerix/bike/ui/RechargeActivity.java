/*
 * Lets the user pick a top-up amount and a payment method, then requests a payment order from the
 * server and starts the matching payment helper. Tapping an amount tile resets every tile's look,
 * highlights the tapped one and stores its amount; chooseAliPay and chooseWeChatPay set payType.
 * confirm refuses a zero amount and otherwise calls recharge. recharge posts the amount in
 * hundredths with payType, and on status 0 passes the reply's ext object to the helper selected by
 * payType. Either helper's success callback ends in onRechargeSuccess, which shows a toast,
 * fetches the balance and closes the screen.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DepositPayCallback;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AliPayHelper;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.utils.WeChatPay;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One shared generator for the random part of each request's signature field.
     */
    private static final SecureRandom SIGNATURE_RANDOM = new SecureRandom();

    @Bind(R.id.rb_recharge_a_pay)
    RadioButton rbAliaPay;

    @Bind(R.id.rb_recharge_wechat_pay)
    RadioButton rbWeChatPay;

    @Bind(R.id.btn_recharge_one)
    LinearLayout llRechargeOne;

    @Bind(R.id.btn_recharge_five)
    LinearLayout llRechargeFive;

    @Bind(R.id.btn_recharge_ten)
    LinearLayout llRechargeTen;

    @Bind(R.id.btn_recharge_twenty)
    LinearLayout llRechargeTwenty;

    @Bind(R.id.btn_recharge_fifty)
    LinearLayout llRechargeFifty;

    @Bind(R.id.btn_recharge_hundred)
    LinearLayout llRechargeHundred;

    @Bind(R.id.tv_one)
    TextView tvRechargeOne;

    @Bind(R.id.tv_five)
    TextView tvRechargeFive;

    @Bind(R.id.tv_ten)
    TextView tvRechargeTen;

    @Bind(R.id.tv_twenty)
    TextView tvRechargeTwenty;

    @Bind(R.id.tv_fifty)
    TextView tvRechargeFifty;

    @Bind(R.id.tv_hundred)
    TextView tvRechargeHundred;

    /**
     * Set only by tile taps to a whole value from 1 to 100; 0 means no tile has been tapped, and
     * confirm blocks the request in that case.
     */
    private float selectedAmount = 0.0f;

    // 1 = WeChat Pay, 2 = Alipay
    private int payType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initToolbar();
        // Bound fields stay null until this runs, so bindAmountClickListeners must come after it.
        ButterKnife.bind(this);
        bindAmountClickListeners();
        setToolbarTitle(getString(R.string.recharge_activity_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /* 绑定金额事件 */
    private void bindAmountClickListeners() {
        // The activity itself is the listener, and its onClick tells the six tiles apart by view
        // id.
        llRechargeOne.setOnClickListener(this);
        llRechargeFive.setOnClickListener(this);
        llRechargeTen.setOnClickListener(this);
        llRechargeTwenty.setOnClickListener(this);
        llRechargeFifty.setOnClickListener(this);
        llRechargeHundred.setOnClickListener(this);
    }

    /**
     * Returns all six tiles and labels to the unselected look; onClick calls this first so only
     * the most recently tapped tile stays highlighted.
     */
    private void resetAmountSelection() {
        llRechargeOne.setBackgroundResource(R.drawable.recharge_shape);
        llRechargeFive.setBackgroundResource(R.drawable.recharge_shape);
        llRechargeTen.setBackgroundResource(R.drawable.recharge_shape);
        llRechargeTwenty.setBackgroundResource(R.drawable.recharge_shape);
        llRechargeFifty.setBackgroundResource(R.drawable.recharge_shape);
        llRechargeHundred.setBackgroundResource(R.drawable.recharge_shape);

        tvRechargeFifty.setTextColor(getResources().getColor(R.color.black));
        tvRechargeHundred.setTextColor(getResources().getColor(R.color.black));
        tvRechargeTen.setTextColor(getResources().getColor(R.color.black));
        tvRechargeTwenty.setTextColor(getResources().getColor(R.color.black));
        tvRechargeOne.setTextColor(getResources().getColor(R.color.black));
        tvRechargeFive.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Keeps the two radio buttons exclusive by hand and records payType 2, which recharge sends as
     * pay_type and later uses to choose startAliPay.
     */
    public void chooseAliPay(View view) {
        rbAliaPay.setChecked(true);
        rbWeChatPay.setChecked(false);
        payType = 2;
    }

    /**
     * Same as chooseAliPay but for payType 1, which is also the initial value, so this path is
     * used if the user never picks a method.
     */
    public void chooseWeChatPay(View view) {
        rbAliaPay.setChecked(false);
        rbWeChatPay.setChecked(true);
        payType = 1;
    }


    // 充值成功处理
    private void onRechargeSuccess() {
        ToastUtils.showShort(getString(R.string.recharge_success_hint));
        // Both payment helpers' success callbacks end here, so the balance is requested once per
        // successful top-up before the screen closes.
        AccountManager.fetchBalance();
        finish();
    }

    private void recharge() {
        // The dialog cannot be cancelled by the user; the request callback's onFinish is where it
        // is dismissed.
        LoadingDialog.show(this, getString(R.string.recharge_process), false);
        JSONObject json = new JSONObject();
        try {
            // Sent as an integer count of hundredths: a selectedAmount of 20 becomes 2000, and
            // since every tile value is whole the cast loses nothing.
            json.put("amount", (int) (selectedAmount * 100));
            json.put("type", 2);
            json.put("pay_type", payType);
            // The signature is the current time in milliseconds with the decimal text of a random
            // double from 0 up to 1 appended directly after it.
            json.put("signature", String.valueOf(System.currentTimeMillis()) + SIGNATURE_RANDOM.nextDouble());
            json.put("appname", "sampleapp");


        } catch (JSONException e) {
            // A failure while building the body is only printed; the post below still goes out.
            e.printStackTrace();
        }

        NetworkManager.postJson("https://logic-test.vendor.example:4145/payment", json, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String err) {
                ToastUtils.showShort(R.string.recharge_failed_hint);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    final JSONObject json = new JSONObject(body);
                    // Only status 0 starts a payment; any other status ends the callback with no
                    // toast.
                    int status = json.getInt("status");
                    if (status == 0) {

                        // payType is read when the reply arrives, so a method change made while
                        // the request was in flight decides which helper starts. A missing ext,
                        // order_str or appid throws JSONException and lands in the catch below,
                        // which shows the failure toast.
                        if (2 == payType) {
                            JSONObject extJson = json.getJSONObject("ext");
                            final String orderStr = extJson.getString("order_str");
                            startAliPay(orderStr);
                        }

                        if (1 == payType) {
                            JSONObject extJson = json.getJSONObject("ext");
                            final String appId = extJson.getString("appid");
                            startWeChatPay(appId, extJson);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.recharge_failed_hint);
                }

            }
        });
    }

    private void startAliPay(final String orderStr) {
        // Only success is handled here; it shows the payment-success toast and then shares
        // onRechargeSuccess with the other path.
        AliPayHelper alipayHelper = new AliPayHelper(this, orderStr, new DepositPayCallback() {
            @Override
            public void onSuccess(String rawData) {
                Toast.makeText(RechargeActivity.this, RechargeActivity.this.getString(R.string.pay_result_success), Toast.LENGTH_SHORT).show();
                onRechargeSuccess();
            }
        });
        alipayHelper.pay();
    }

    private void startWeChatPay(final String appId, final JSONObject jsonObject) {
        WeChatPay weChatPay = new WeChatPay(this, appId);
        // The callback is registered through AppUtils before pay is called, and on success it runs
        // the same handling as the other path.
        AppUtils.registerPayCallback(new DepositPayCallback() {
            @Override
            public void onSuccess(String rawData) {
                onRechargeSuccess();
            }
        });
        // The whole ext object is passed, so fields other than appid also reach the helper.
        weChatPay.pay(jsonObject);
    }

    /**
     * Zero is the value before any tile is tapped, so confirming without a selection shows a hint
     * instead of sending a request.
     */
    public void confirm(View view) {
        if (selectedAmount == 0.0f) {
            ToastUtils.showShort(getString(R.string.recharge_number_not_null_hint));
        } else {
            recharge();
        }
    }

    @Override
    public void onClick(View v) {
        // The reset must run before the tapped tile is highlighted; in the other order the reset
        // would clear the new highlight.
        resetAmountSelection();
        v.setBackgroundResource(R.drawable.recharge_shape_selected);

        // Each case maps a tile id to its amount and turns that tile's label white; for example,
        // the twenty tile sets 20, which recharge later sends as 2000.
        switch (v.getId()) {
            case R.id.btn_recharge_one:
                selectedAmount = 1;
                tvRechargeOne.setTextColor(getResources().getColor(R.color.white));
                break;

            case R.id.btn_recharge_five:
                selectedAmount = 5;
                tvRechargeFive.setTextColor(getResources().getColor(R.color.white));
                break;

            case R.id.btn_recharge_ten:
                selectedAmount = 10;
                tvRechargeTen.setTextColor(getResources().getColor(R.color.white));
                break;

            case R.id.btn_recharge_twenty:
                selectedAmount = 20;
                tvRechargeTwenty.setTextColor(getResources().getColor(R.color.white));
                break;

            case R.id.btn_recharge_fifty:
                selectedAmount = 50;
                tvRechargeFifty.setTextColor(getResources().getColor(R.color.white));
                break;

            case R.id.btn_recharge_hundred:
                selectedAmount = 100;
                tvRechargeHundred.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

}
