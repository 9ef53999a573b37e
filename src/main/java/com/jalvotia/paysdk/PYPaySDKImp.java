/*
 * Holds payment state shared across calls and routes each operation to a backend chosen by an
 * order type code. init records the activity and type; for "2" or "3" it initialises GoogleBilling
 * or MolBilling, and for "9" it builds an in-memory product list from the init response. pay posts
 * an order request to the server and, on a 200 reply, dispatches by the order type the server
 * returns rather than the one stored by init. getAllInAppProducts dispatches by the stored type,
 * so init must run first.
 */
package com.jalvotia.paysdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.GenerateOrderBean;
import com.jalvotia.paysdk.entity.InAppProduct;
import com.jalvotia.paysdk.entity.PayParam;
import com.jalvotia.paysdk.payment.GoogleBilling;
import com.jalvotia.paysdk.payment.MolBilling;
import com.jalvotia.utilsdk.AndroidUtils;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PYPaySDKImp {
    private static PYPaySDKImp instance;
    private static final String TAG = "PYPaySDKImp";
    private Activity mActivity;
    private PayCallback payCallback;
    /**
     * Set by init; while it is null, getAllInAppProducts reports "type error".
     */
    private String orderType;

    /**
     * Filled only for order type "9"; it stays null for other types and before init.
     */
    private List<InAppProduct> inAppProducts;

    /**
     * 获取单例实例
     *
     * @return
     */
    public static PYPaySDKImp getInstance() {
        if (instance == null) {
            synchronized (PYPaySDKImp.class) {
                if (instance==null) {
                    instance = new PYPaySDKImp();
                }
            }
        }
        return instance;
    }


    // orderType: "2" 谷歌, "3" MOL, "9" 自定义商品
    void init(Activity activity, JsonObject payInitResp,String orderType) {
        this.mActivity = activity;
        this.orderType=orderType;
        if ("2".equals(orderType)) {
            GoogleBilling.getInstance().init(activity, payInitResp);
        }else if("3".equals(orderType)){
            MolBilling.getInstance().init(activity, payInitResp);
        }else if("9".equals(orderType)){
            dealItems(payInitResp);
        }
    }

    private void dealItems(JsonObject payInitResp){
        // getAsJsonArray gives null when the key is absent, and then the list stays empty.
        JsonArray items = payInitResp.getAsJsonArray("inAppProducts");
        // A fresh list is made on each call, so a second init with type "9" replaces the old list
        // instead of adding to it.
        inAppProducts = new ArrayList<InAppProduct>();
        if(items==null){
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            // Each item needs sku, title, productId, currency and price; a missing key makes get
            // return null, the getAs call that follows throws, and the whole load stops.
            String sku = item.get("sku").getAsString();
            InAppProduct inAppProduct = new InAppProduct();
            inAppProduct.setTitle(item.get("title").getAsString());
            inAppProduct.setProductId(item.get("productId").getAsString());
            inAppProduct.setSdkCurrency(item.get("currency").getAsString());
            // The price is read twice, as a float for the SDK field and as its text for display:
            // "0.99" gives 0.99f and "0.99". The currency fills both currency fields.
            inAppProduct.setSdkPrice(item.get("price").getAsFloat());

            inAppProduct.setUseCurrency(item.get("currency").getAsString());
            inAppProduct.setUsePrice(item.get("price").getAsString());
            inAppProduct.setSku(sku);

            inAppProducts.add(inAppProduct);
        }
    }
    void queryPurchase(String appID,String userID,String ticket) {
        GoogleBilling.getInstance().queryPurchase(appID,userID,ticket);
    }

    void pay(PayParam payParam, PayCallback payCallback){
        Log.d(TAG, "pay" );
        this.payCallback = payCallback;
        Map<String, String> params = new HashMap<>();
        params.put("appId", payParam.getAppId());
        params.put("accountId", payParam.getAccountId());
        params.put("token", payParam.getToken());
        params.put("productId", payParam.getProductId());//内购产码id
        params.put("productName", payParam.getProductName());
        params.put("roleId", payParam.getRoleId());
        params.put("roleName", payParam.getRoleName());
        params.put("serverId", payParam.getServerId());
        params.put("serverName", payParam.getServerName());
        // The amount is turned into text by joining it with an empty string.
        params.put("amount", payParam.getAmount()+"");
        params.put("currency", payParam.getCurrency());
        params.put("extra", payParam.getExtra());
        // A null or empty notify URL is sent as an empty string, so the key is always present.
        if(TextUtils.isEmpty(payParam.getNotifyUrl())){
            params.put("notifyUrl", "");
        }else {
            params.put("notifyUrl", payParam.getNotifyUrl());
        }
        // Without a signature no request is sent and the callback is never called, so the caller
        // gets no result.
        if(TextUtils.isEmpty(payParam.getSign())){
            Log.e(TAG, "params signature is empty");
            return;
        }
        params.put("signature", payParam.getSign());//必传
        params.put("networkType", AndroidUtils.getNetName(mActivity));//网络类型
        // Only the parameter names are logged, not their values.
        Log.d(TAG, "pay params "+params.keySet());
        HttpUtil.getInstance(mActivity).post(Constants.PAY_URL,params, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String result) {
                Log.d(TAG, "pay GenerateOrder "+result);
                try {
                    // The reply must hold resultCode and message, and on success data; getString
                    // throws if any is missing, and the catch below reports that as code 1.
                    JSONObject response = new JSONObject(result);
                    String resultCode = response.getString("resultCode");
                    String resultMessage = response.getString("message");
                    // resultCode is compared as text; any other code goes to onFail as an int, and
                    // a code that is not a number throws, which is also caught below as code 1.
                    if("200".equals(resultCode)){
                        Gson gson=new Gson();
                        GenerateOrderBean orderInfoBean = gson.fromJson(response.getString("data"), GenerateOrderBean.class);//数据实体转换
                        Log.d(TAG, "launchPurchaseFlow developerPayload = " + orderInfoBean.getOrderId());
                        // Type "9" succeeds at once with no billing step; "3" and "2" hand the
                        // order and the same callback to MolBilling or GoogleBilling; any other
                        // type calls nothing.
                        if("9".equals(orderInfoBean.getOrderType())){
                            payCallback.onSuccess();
                        }else if("3".equals(orderInfoBean.getOrderType())){
                            MolBilling.getInstance().pay(payParam,payCallback,orderInfoBean);

                        }else if("2".equals(orderInfoBean.getOrderType())){
                            GoogleBilling.getInstance().pay(payParam,payCallback,orderInfoBean);
                        }
                    }else {
                        Log.e(TAG, "pay GenerateOrder fail,"+resultMessage);
                        payCallback.onFail(Integer.valueOf(resultCode),resultMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during parsing or dispatch, including one thrown by a
                    // backend's pay, is reported as code 1 with the exception's message.
                    payCallback.onFail(1,e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "pay GenerateOrder onError,"+error);
                // Transport errors also use code 1, so the code alone does not tell them apart
                // from parse errors.
                payCallback.onFail(1,error);
            }
        });
    }

    // 按支付类型获取商品信息
    void getAllInAppProducts(InAppProductCallback inAppProductCallback) {
        // Dispatch uses the type stored by init, not the order type returned by the server in pay.
        if("2".equals(orderType)){
            GoogleBilling.getInstance().queryAllGoogleProductInfo(inAppProductCallback);
        }else if("3".equals(orderType)){
            MolBilling.getInstance().queryAllGoogleProductInfo(inAppProductCallback);
        } else if("9".equals(orderType)){
            // The list built in dealItems is passed on directly; it is empty if the init response
            // had no inAppProducts array.
            inAppProductCallback.onSuccess(inAppProducts);
        } else{
            inAppProductCallback.onFail(-1, "type error");
        }
    }
}
