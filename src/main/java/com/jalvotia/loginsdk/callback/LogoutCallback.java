package com.jalvotia.loginsdk.callback;

/**
 * 登出回调
 */

public interface LogoutCallback {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     * @param code 失败状态码
     * @param msg 失败信息
     */
    void onFail(int code,String msg);

}
