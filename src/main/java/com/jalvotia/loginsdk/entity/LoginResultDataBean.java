package com.jalvotia.loginsdk.entity;

import java.io.Serializable;

/**
 * 服务器返回的用户数据, filled by Gson from the "data" of userLogin, refreshToken and guestBinding
 */

public class LoginResultDataBean implements Serializable {

    private String accountId;
    private String token;
    private String accountType; //账号类型
    private String loginName;
    private String gcBalance;
    private String avatarUrl;
    /**
     * "1" on the account's first login, "0" after.
     */
    private String firstLogin;

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getGcBalance() {
        return gcBalance;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFirstLogin() {
        return firstLogin;
    }
}
