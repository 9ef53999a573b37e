/*
 * Holds a single shared instance that logs registration, purchase and login events to AppsFlyer.
 * Every event method checks the isInit flag, which JalvotiaAFApplication sets after starting
 * AppsFlyer, so callers need no init check of their own.
 */
package com.jalvotia.utilsdk.AppsFlyer;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class JalvotiaAFApi {
    private static JalvotiaAFApi instance;

    /**
     * Stays false until JalvotiaAFApplication has started AppsFlyer. Until then every event method
     * does nothing, and events are dropped rather than queued.
     */
    private boolean isInit = false;
    private JalvotiaAFApi() {
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object, so every
     * caller sees the same isInit flag.
     */
    public static JalvotiaAFApi getInstance() {
        if (instance == null) {
            instance = new JalvotiaAFApi();
        }
        return instance;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void RegisterEvent(Context context) {
        if (isInit) {
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
        }
    }

    /**
     * Sends a PURCHASE event whose values map carries the content id, currency, revenue (boxed as
     * a Double) and content type; registration and login pass null instead of a values map.
     */
    public void PurchaseEvent(Context context, String content, String currency, double revenue, String type) {
        if (isInit) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, content);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, type);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
        }
    }

    public void LoginEvent(Context context) {
        if (isInit) {
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, null);
        }
    }
}
