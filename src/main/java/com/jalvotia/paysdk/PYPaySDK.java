/*
 * Public payment entry point: a lazily created singleton whose methods each pass their arguments
 * on to the PYPaySDKImp singleton, which holds the real state.
 */
package com.jalvotia.paysdk;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.PayParam;

/**
 * 描述:支付代理类
 */
public class PYPaySDK {
    private static PYPaySDK instance;

    private Activity mActivity;

    /**
     * 获取单例实例
     *
     * @return
     */
    public static PYPaySDK getInstance() {
        if (instance == null) {
            synchronized (PYPaySDK.class) {
                if (instance==null) {
                    instance = new PYPaySDK();
                }
            }
        }
        return instance;
    }


    /**
     * Call this before the other methods, because the implementation stores the activity and order
     * type here and reads both later.
     */
    public void init(Activity activity, JsonObject payInitResp,String orderType) {
        mActivity = activity;
        PYPaySDKImp.getInstance().init(activity,payInitResp,orderType);
    }

    public void pay(PayParam payParam, PayCallback payCallback){
        PYPaySDKImp.getInstance().pay(payParam,payCallback);
    }

    // 获取商品信息
    public void getAllInAppProducts(InAppProductCallback inAppProductCallback) {
        PYPaySDKImp.getInstance().getAllInAppProducts(inAppProductCallback);
    }

    /**
     * This goes to Google billing whatever order type was passed to init.
     */
    public void queryPurchase(String appID,String userID,String ticket) {
        PYPaySDKImp.getInstance().queryPurchase(appID,userID,ticket);
    }
}
