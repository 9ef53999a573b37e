/*
 * Reports the outcome of a payment: success with no data, or a failure code and message.
 */
package com.jalvotia.paysdk.callback;

/**
 * 描述:支付结果回调
 */
public interface PayCallback {

    void onSuccess();

    void onFail(int code ,String message);
}
