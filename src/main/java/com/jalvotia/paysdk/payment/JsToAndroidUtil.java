/*
 * Bridges a web page's JavaScript to native code: molTopupReturn is exposed through
 * @JavascriptInterface, parses the page's result JSON and forwards it to the MolInnerCallback set
 * by setCallBack. Callback and activity live in a shared singleton, so setCallBack must run before
 * the page reports, and the activity set last is the one finished.
 */
package com.jalvotia.paysdk.payment;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalvotia.paysdk.callback.MolInnerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JsToAndroidUtil {

    private static final String TAG = "JALVOTIA_JS2AND";

    private static JsToAndroidUtil instance;
    private Activity activity;
    private MolInnerCallback callback;

    private JsToAndroidUtil() {
    }

    public static JsToAndroidUtil getInstance() {
        if (instance == null) {
            instance = new JsToAndroidUtil();
        }
        return instance;
    }
    public void  setCallBack(MolInnerCallback callback){
        this.callback = callback;
    }

    //result : {"code":200,"message":"success","ticket":"38ee03fcd20041de9690f31a34bccf10","orderId":"dbaf4bfbbbf14\nfd3b62c09416d874873","payLoad":"dbaf4bfbbbf14fd3b62c09416d874873"}
    @JavascriptInterface
    public void molTopupReturn(String param) {
        Log.i(TAG, "molTopupReturn : " + param);
        try {
            JSONObject jsonObject = new JSONObject(param);
            int resultCode = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            // A code other than 200 passes the page's code and message on. A 200 result needs
            // ticket, orderId and payLoad; a missing key lands in the catch and fails with code 0.
            if (200 != resultCode) {
                 callback.onFail(resultCode,msg);
                 Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }else{
                String ticket = jsonObject.getString("ticket");
                String orderId = jsonObject.getString("orderId");
                String payLoad = jsonObject.getString("payLoad");
                callback.onSuccess(ticket,orderId,payLoad);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(0,e.getMessage());
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, closing the activity given to setActivity.
        if(null != activity) {
            activity.finish();
        }

    }

    public void setActivity(Activity act) {
        activity = act;
    }


}
