/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), an ad service that cannot run here. init and
 * start keep the dev key; logEvent writes the event and its values to the log under the tag
 * "AppsFlyer", once AppsFlyer has been started.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
        Log.d(TAG, "start " + started);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        }
    }
}
