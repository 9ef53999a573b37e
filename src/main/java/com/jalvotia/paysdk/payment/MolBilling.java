/*
 * Runs payments through a web page. init parses the item JSON into InAppProducts with fixed "GC"
 * prices and registers a result callback on JsToAndroidUtil. pay opens PayWebActivity with the
 * order URL. When the page reports success, verifyOrder posts its values to the verify URL and
 * calls the stored PayCallback. init must run before pay, and pay before the page reports, since
 * the callback uses payParam and payCallback from the last pay call.
 */
package com.jalvotia.paysdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.MolInnerCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.GenerateOrderBean;
import com.jalvotia.paysdk.entity.InAppProduct;
import com.jalvotia.paysdk.entity.PayParam;
import com.jalvotia.utilsdk.AndroidUtils;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MolBilling  {

    private static final String TAG = "MolBilling";
    /**
     * Created lazily without locking; all fields are shared by every caller.
     */
    private static MolBilling instance;
    private PayCallback payCallback;
    private List<InAppProduct> inAppProducts;
    private Activity mActivity;
    private PayParam payParam;
    private MolBilling() {
    }

    public static MolBilling getInstance() {
        if (instance == null) {
            instance = new MolBilling();
        }
        return instance;
    }

    public void init(Activity activity, JsonObject items) {
        Log.d(TAG, "init");
        this.mActivity = activity;
        dealItems(items);
        JsToAndroidUtil.getInstance().setCallBack(new MolInnerCallback(){

            @Override
            public void onSuccess(String orderTicketNo, String orderId, String paymentLinkCode) {
                // Values are mapped by position: the page's payLoad becomes the order id, its
                // orderId becomes iapOrderId, and its ticket becomes iapReceipt.
                verifyOrder(paymentLinkCode,orderId,orderTicketNo);
            }

            @Override
            public void onFail(int resultCode, String msg) {
                // Forwards page failures with the page's own code and message to the PayCallback
                // from the latest pay call.
                payCallback.onFail(resultCode,msg);

            }
        });

    }



    /**
     * Unlike GoogleBilling, skus are not collected or deduplicated. The use currency is "GC", and
     * the use price is "GC" followed by the price, e.g. "GC100".
     */
    private void dealItems(JsonObject objItems) {
        JsonArray items = objItems.getAsJsonArray("inAppProducts");
        inAppProducts = new ArrayList<>();
        if (null == items) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject object = items.get(i).getAsJsonObject();
            String tempSku = object.get("sku").getAsString();
            InAppProduct product = new InAppProduct();
            product.setTitle(object.get("title").getAsString());            //"title": "10.00 Coins"
            product.setProductId(object.get("productId").getAsString());    //"productId": "2aa680afafae44c3bf5fecabf1dabce5"
            product.setSdkCurrency(object.get("currency").getAsString());   //"currency": "CNY"
            product.setSdkPrice(object.get("price").getAsFloat());   //"price": 10
            product.setUseCurrency("GC");
            product.setUsePrice("GC"+object.get("price").getAsString());
            inAppProducts.add(product);
        }
    }
    public void pay(PayParam payParam, PayCallback payCallback, GenerateOrderBean generateOrderBean) {
        this.payParam = payParam;
        this.payCallback = payCallback;
        Intent intent = new Intent();
        // The web activity loads the order URL made by the server; the payment result comes back
        // through JsToAndroidUtil, not through this method.
        intent.putExtra("url",generateOrderBean.getOrderUrl());
        intent.setClass(mActivity,PayWebActivity.class);
        mActivity.startActivity(intent);
    }
    public void queryAllGoogleProductInfo(InAppProductCallback inAppProductCallback) {
        // No store lookup: the list built by dealItems is returned synchronously, with its GC
        // prices already set.
        inAppProductCallback.onSuccess(inAppProducts);
    }

    /**
     * Unlike GoogleBilling, the server's code and message are passed on directly, and parse or
     * request errors fail with 0; nothing is consumed afterwards.
     */
    private void verifyOrder( String orderid,String iapOrderId,String iapReceipt) {

        Map<String, String> parms = new HashMap<>();
        parms.put("appId", payParam.getAppId());
        parms.put("accountId", payParam.getAccountId());
        parms.put("token", payParam.getToken());
        parms.put("orderId", orderid);
        parms.put("iapOrderId", iapOrderId);
        parms.put("iapReceipt", iapReceipt);
        parms.put("iapExtra", AndroidUtils.getPackageName(mActivity));
        Log.d(TAG, "pay verifyOrder orderId " + orderid + ", iapOrderId " + iapOrderId);
        HttpUtil.getInstance(mActivity).post(Constants.VERIFY_ORDER_URL, parms,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onComplete(String json) {
                        Log.d(TAG, "pay verifyOrder " + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getInt also accepts a numeric string such as "200", so both forms of
                            // resultCode count as success.
                            int resultCode = jsonObject.getInt("resultCode");
                            String msg = jsonObject.getString("message");
                            if (200 == resultCode) {
                                Log.d(TAG, "verifyOrder success !");
                                payCallback.onSuccess();
                            } else {
                                Log.e(TAG, "verifyOrder fail," + msg);
                                    payCallback.onFail(resultCode, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "verifyOrder fail," + e.getMessage());
                                payCallback.onFail(0, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "verifyOrder onError," + error);
                            payCallback.onFail(0, error);
                    }
                });
    }


}
