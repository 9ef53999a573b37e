/*
 * Holds two integer codes, 1 and 2, tagging which kind of web window to open.
 */
package com.jalvotia.loginsdk.third;

/**
 * @Description: webView窗口类型：用户协议等
 */
public class PYLoginSDKOpenWindowType {

    public final static int USER_AGREEMENT = 1;// 用户协议
    public final static int PRIVACY_POLICY = 2;// 隐私政策
}
