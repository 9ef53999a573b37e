package com.jalvotia.loginsdk.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 初始化SDK所需参数
 */

public class InitConfigDataBean implements Serializable {

    /**
     * Getters return the stored references, so callers share the same list and JSON objects.
     * Nothing is copied.
     */
    private String appId;
    /**
     * Defaults to false until set.
     */
    private boolean reviewStatus; //审核状态是否开启
    /**
     * accountTypes, appConfig and items stay null until their setters are called.
     */
    private List<String> accountTypes; //账号类型
    private JsonObject appConfig; //应用的配置
    private String orderType;
    /**
     * Holds charge items as key/value pairs in a single JSON object.
     */
    private JsonObject items; //收费项  key:value

    /**
     *
     * @return 应用ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 应用ID
     * @param appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     *
     * @return 审核状态
     */
    public boolean isReviewStatus() {
        return reviewStatus;
    }

    /**
     * 审核状态
     * @param reviewStatus
     */
    public void setReviewStatus(boolean reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     *
     * @return 账号类型
     */
    public List<String> getAccountTypes() {
        return accountTypes;
    }

    /**
     * 账号类型
     * @param accountTypes
     */
    public void setAccountTypes(List<String> accountTypes) {
        this.accountTypes = accountTypes;
    }

    /**
     *
     * @return 应用配置
     */
    public JsonObject getAppConfig() {
        return appConfig;
    }

    /**
     * 应用配置
     * @param appConfig
     */
    public void setAppConfig(JsonObject appConfig) {
        this.appConfig = appConfig;
    }

    /**
     *
     * @return 订单类型
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * 订单类型
     * @param orderType
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     *
     * @return 收费项
     */
    public JsonObject getItems() {
        return items;
    }

    /**
     * 收费项
     * @param items
     */
    public void setItems(JsonObject items) {
        this.items = items;
    }
}
