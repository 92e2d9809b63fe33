/*
 * ResponseCallback whose methods all do nothing, plus empty onStatus and onInfo hooks, so callers
 * override only what they need.
 */
package io.selrerix.bike.base;

public class NoOpCallback implements ResponseCallback {
    @Override
    public void onFinish() {

    }

    public void onStatus(int status) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onSuccess(String resultString) {

    }

    public void onInfo(String info) {

    }
}
