package com.jalvotia.paysdk.callback;

/**
 * @Description: molpay支付结果回调
 */
public interface MolInnerCallback {
    /**
     * molpay 支付成功
     * @param orderId 订单id
     * @param status 支付结果
     * @param tranID 流水id
     */
    void onSuccess(String orderId,String status,String tranID);

    /**
     * molpay 支付失败
     * @param code  错误码
     * @param message  错误信息
     */
    void onFail(int code, String message);
}
