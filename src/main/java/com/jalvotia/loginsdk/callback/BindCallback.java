package com.jalvotia.loginsdk.callback;

import com.jalvotia.loginsdk.entity.UserInfo;

/**
 * 绑定回调接口
 */

public interface BindCallback {
    /**
     * 取消
     */
    void onCancel();

    /**
     * 成功
     * @param userInfo 用户信息
     */
    void onSuccess(UserInfo userInfo);

    /**
     * 失败
     * @param code 失败状态码
     * @param msg 失败信息
     */
    void onFail(int code,String msg);
}
