package com.jalvotia.paysdk.entity;

/**
 * 描述:下单返回实体类, filled by Gson from generateOrder's "data"
 */
public class GenerateOrderBean {
    // 订单id
    private String orderId;
    // 订单类型: "2" 谷歌, "3" MOL, "9" 自定义商品
    private String orderType;
    // 平台参数, the store's sku for orderType "2"
    private String platformExtra;
    // 支付页面地址, opened for orderType "3"
    private String orderUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPlatformExtra() {
        return platformExtra;
    }

    public String getOrderUrl() {
        return orderUrl;
    }
}
