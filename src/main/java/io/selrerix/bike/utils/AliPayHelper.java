package io.selrerix.bike.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import io.selrerix.bike.base.DepositPayCallback;

import java.util.Map;

/**
 * Pays an order string from the server (ext.order_str) through the Alipay client. The payment runs
 * on its own thread; the callback is called on the main thread: onSuccess with the raw result for
 * "9000", onCancel for "6001", onError(status, memo) otherwise, then onComplete.
 */
public class AliPayHelper {
    private final Activity activity;
    private final String orderInfo;
    private final DepositPayCallback callback;

    public AliPayHelper(Activity activity, String orderInfo, DepositPayCallback callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    public void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        if ("9000".equals(status)) {
                            callback.onSuccess(result.get("result"));
                        } else if ("6001".equals(status)) {
                            callback.onCancel();
                        } else {
                            callback.onError(Integer.parseInt(status), result.get("memo"));
                        }
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }
}
