/*
 * Mutable holder for one product's details, filled through setters and read through getters with
 * no checks. The price comes in two forms, sdkPrice as a float and usePrice as text, and each has
 * its own currency field.
 */
package com.jalvotia.paysdk.entity;

/**
 * 描述:商品详情实体类
 */
public class InAppProduct {
    // 商品Title
    private String title;
    // 商家自定义商品id
    private String productId;
    // 商家定制商品货币币种
    private String sdkCurrency;
    // 商家定制商品价格
    private float sdkPrice;
    // 展示用商品货币币种
    private String useCurrency;
    // 展示用商品价格
    private String usePrice;
    // sdk定制商品id
    private String sku;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSdkCurrency() {
        return sdkCurrency;
    }

    public void setSdkCurrency(String sdkCurrency) {
        this.sdkCurrency = sdkCurrency;
    }

    /**
     * Stored as a float, so a decimal price such as 0.1 is held as the nearest float value, not
     * exactly.
     */
    public float getSdkPrice() {
        return sdkPrice;
    }

    public void setSdkPrice(float sdkPrice) {
        this.sdkPrice = sdkPrice;
    }

    public String getUseCurrency() {
        return useCurrency;
    }

    public void setUseCurrency(String useCurrency) {
        this.useCurrency = useCurrency;
    }

    public String getUsePrice() {
        return usePrice;
    }

    public void setUsePrice(String usePrice) {
        this.usePrice = usePrice;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        // usePrice is printed without quotes, unlike the other text fields.
        return "InAppProduct{" +
                "title='" + title + '\'' +
                ", productId='" + productId + '\'' +
                ", sdkCurrency='" + sdkCurrency + '\'' +
                ", sdkPrice=" + sdkPrice +
                ", useCurrency='" + useCurrency + '\'' +
                ", usePrice=" + usePrice +
                ", sku='" + sku + '\'' +
                '}';
    }
}
