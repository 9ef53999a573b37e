package com.jalvotia.loginsdk.callback;

import com.jalvotia.loginsdk.entity.UserInfo;

/**
 * 登录回调
 */

public interface LoginCallback {
    /**
     * 取消
     */
    void onCancel();

    /**
     * 成功
     * @param userInfo 用户信息 {@link UserInfo}
     */
    void onSuccess(UserInfo userInfo);

    /**
     * 失败
     * @param code 失败状态码
     * @param msg 失败信息
     */
    void onFail(int code,String msg);
}
