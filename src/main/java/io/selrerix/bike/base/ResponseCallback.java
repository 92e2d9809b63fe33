/*
 * Network response contract: a finish hook, an error with code and message, and success carrying
 * the raw response text.
 */
package io.selrerix.bike.base;

public interface ResponseCallback {
    void onFinish();

    void onError(int code, String message);

    void onSuccess(String resultString);
}
