package com.jalvotia.loginsdk.callback;

/**
 * 切换语言回调
 */

public interface SwitchLanguageCallback {

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFail();
}
