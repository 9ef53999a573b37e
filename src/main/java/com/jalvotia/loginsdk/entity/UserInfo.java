/*
 * Carries the logged-in account to the game's callbacks; the SDK fills it through the setters.
 * toString leaves out token and avatarUrl, so printing the object, as GameActivity does, shows no
 * token.
 */
package com.jalvotia.loginsdk.entity;

import java.io.Serializable;

/**
 * 登录用户信息, handed to LoginCallback and BindCallback
 */

public class UserInfo implements Serializable {

    /**
     * Values seen in the tests include "guest", "google_playgame" and "facebook_android".
     */
    private String loginType; //账号类型
    /**
     * Passed back with payments in PayParam; the tests also find it stored under the account id
     * for automatic login.
     */
    private String token;
    private String accountId;
    /**
     * True only when the server's firstLogin was "1".
     */
    private boolean firstLogin; //是否首次登录
    /**
     * For third-party logins, the tests find the provider's account id here, such as "g-100".
     */
    private String userName;
    private String gcBalance;
    private String avatarUrl;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * False until set, since a boolean field starts out false.
     */
    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGcBalance() {
        return gcBalance;
    }

    public void setGcBalance(String gcBalance) {
        this.gcBalance = gcBalance;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "loginType='" + loginType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", firstLogin=" + firstLogin +
                ", userName='" + userName + '\'' +
                ", gcBalance='" + gcBalance + '\'' +
                '}';
    }
}
