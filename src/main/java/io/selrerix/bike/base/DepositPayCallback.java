/*
 * Deposit payment callback: errors and cancellation show fixed toasts from string resources,
 * ignoring the server message. Success, finish and onComplete do nothing unless overridden.
 */
package io.selrerix.bike.base;

import io.selrerix.bike.R;
import io.selrerix.bike.utils.ToastUtils;

public class DepositPayCallback implements ResponseCallback {
    @Override
    public void onFinish() {

    }

    @Override
    public void onError(int code, String message) {
        ToastUtils.showShort(R.string.deposit_pay_result_failed);
    }

    @Override
    public void onSuccess(String resultString) {

    }

    public void onCancel() {
        ToastUtils.showShort(R.string.deposit_pay_result_cancel);
    }

    public void onComplete() {

    }
}
