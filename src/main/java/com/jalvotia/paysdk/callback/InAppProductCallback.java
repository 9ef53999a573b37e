/*
 * Receives the result of a product query: the product list, or an error code and message.
 */
package com.jalvotia.paysdk.callback;

import com.jalvotia.paysdk.entity.InAppProduct;

import java.util.List;

/**
 * @Description: 商品查询回调
 */
public interface InAppProductCallback {

    void onSuccess(List<InAppProduct> list);

    void onFail(int code , String msg);
}
