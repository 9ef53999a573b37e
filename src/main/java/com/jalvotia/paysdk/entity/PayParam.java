/*
 * Holds one purchase request as plain fields, each with a getter and a setter and no checks, so
 * any field may be null until it is set. GameActivity fills every field except notifyUrl and
 * computes sign itself from appId, accountId, productId, amount and its own secret.
 */
package com.jalvotia.paysdk.entity;

/**
 * 描述:支付参数实体类, filled in by the game for pay
 */
public class PayParam {
    // 应用id
    private String appId;
    // 用户id
    private String accountId;
    // 用户token
    private String token;
    // 商家自定义商品id
    private String productId;
    // 商品名称
    private String productName;
    // 角色id
    private String roleId;
    // 角色名称
    private String roleName;
    // 区服id
    private String serverId;
    // 区服名称
    private String serverName;
    // 金额
    private float amount;
    // 货币币种
    private String currency;
    // 透传参数
    private String extra;
    // 支付结果通知地址, may be empty
    private String notifyUrl;
    // 签名, 必传
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns the float itself. When it is concatenated into a string, as GameActivity does for
     * sign, 6f reads "6.0" and 0.99f reads "0.99".
     */
    public float getAmount() {
        return amount;
    }

    /**
     * Storing the price as a float rounds it to float precision; 0.1 becomes the nearest float,
     * which still prints as "0.1".
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * May stay null; GameActivity never sets it.
     */
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Set this last: a sign built from the getters no longer matches if appId, accountId,
     * productId or amount change afterwards.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
