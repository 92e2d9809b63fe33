/*
 * ResponseCallback whose only default action is a short toast of the error message; onResult is a
 * typed hook, and every other method is empty until overridden.
 */
package io.selrerix.bike.base;

import io.selrerix.bike.utils.ToastUtils;

public class DefaultCallback<T> implements ResponseCallback {
    @Override
    public void onFinish() {

    }

    @Override
    public void onError(int code, String message) {
        ToastUtils.showShort(message);
    }

    public void onResult(T result) {

    }

    @Override
    public void onSuccess(String resultString) {

    }
}
