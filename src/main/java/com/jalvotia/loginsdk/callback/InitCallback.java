package com.jalvotia.loginsdk.callback;

/**
 * 参数初始化接口回调
 */

public interface InitCallback {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFail();

}
