package com.jalvotia.paysdk.payment;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * @Description: MOL支付页面. The page reports its result by calling molTopupReturn on the
 * "android" JavaScript interface, which hands it to MolBilling and finishes this activity.
 */
public class PayWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        JsToAndroidUtil.getInstance().setActivity(this);
        webView.addJavascriptInterface(JsToAndroidUtil.getInstance(), "android");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
