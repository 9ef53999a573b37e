/*
 * Starts AppsFlyer when the application process is created, using the dev key read from manifest
 * meta-data. The listener passed to init only logs conversion and attribution results and stores
 * nothing. The last step marks JalvotiaAFApi as initialized, which is what lets its event methods
 * reach AppsFlyer.
 */
package com.jalvotia.utilsdk.AppsFlyer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jalvotia.utilsdk.SDKUtil;

import java.util.Map;

public class JalvotiaAFApplication extends Application {
    private static final String TAG = "JalvotiaAFApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // getMetaData turns any present value into a string, so a numeric key still arrives as
        // text; null means the key is missing or the lookup threw.
        String dev_key = SDKUtil.getMetaData(this, "PY_AF_DEV_KEY");
        // Without the PY_AF_DEV_KEY meta-data, AppsFlyer is never started. isInit stays false, so
        // all JalvotiaAFApi events are ignored.
        if (dev_key == null) {
            return;
        }
        Log.d(TAG, "dev_key: " + dev_key);
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {

                        for (String attrName : conversionData.keySet()) {
                            Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Log.d(TAG, "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {

                        for (String attrName : attributionData.keySet()) {
                            Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                    }
                };

        // init has to run before start, and setInit(true) comes last, so events are forwarded only
        // once start has been called.
        AppsFlyerLib.getInstance().init(dev_key, conversionDataListener, this);
        AppsFlyerLib.getInstance().start(this);
        JalvotiaAFApi.getInstance().setInit(true);
    }
}
