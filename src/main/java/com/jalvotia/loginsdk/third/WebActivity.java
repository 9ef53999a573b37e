/*
 * Shows a web page whose address comes from the launching intent's "url" extra. It closes itself
 * when that extra is missing or empty, or when the back control is tapped.
 */
package com.jalvotia.loginsdk.third;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * @Description: webView窗口类
 */
public class WebActivity extends Activity {

    private WebView mWebView;
    private RelativeLayout backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and view ids are looked up by name at run time, so the host package must
        // contain a layout named activity_web with views named webview and rl_back.
        View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_web", "layout", getPackageName()),
                null);

        setContentView(view);

        mWebView = view.findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        backBtn = view.findViewById(getResources().getIdentifier("rl_back", "id", getPackageName()));

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }
}
