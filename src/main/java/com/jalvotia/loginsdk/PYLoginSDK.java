/*
 * Public entry point for game code. It keeps one lazily created shared instance and forwards every
 * call to the implementation singleton, which holds all SDK state. The only state it keeps itself
 * is the activity passed to init. login, loginWithThirdParty and loginWithAllThirdParties hand
 * that activity on, so before init they pass null. applicationInit belongs in application startup
 * and must run before init, because init checks the app id and context it stores.
 */
package com.jalvotia.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvotia.loginsdk.callback.BindCallback;
import com.jalvotia.loginsdk.callback.InitCallback;
import com.jalvotia.loginsdk.callback.LoginCallback;
import com.jalvotia.loginsdk.callback.LogoutCallback;
import com.jalvotia.loginsdk.callback.SwitchLanguageCallback;
import com.jalvotia.loginsdk.entity.UserInfo;

public class PYLoginSDK {

    private static PYLoginSDK instance;
    private Activity mActivity;

    /**
     * Creates the instance on first use. The second null check inside the synchronized block stops
     * two threads that both saw null from each building one.
     */
    public static PYLoginSDK getInstance() {
        if (instance == null) {
            synchronized (PYLoginSDK.class) {
                if (instance == null) {
                    instance = new PYLoginSDK();
                }
            }
        }
        return instance;
    }

    /**
     * init sdk
     */
    public void init(Activity activity, InitCallback initCallback) {
        // Kept so the login entry points can pass an activity without taking one as a parameter.
        this.mActivity = activity;
        // The stored activity is replaced here even when the implementation rejects init.
        PYLoginSDKImp.getInstance().init(activity, initCallback);
    }

    /**
     * switch language
     */
    public void switchLanguage(String local, SwitchLanguageCallback switchLanguageCallback) {
        PYLoginSDKImp.getInstance().switchLanguage(local, switchLanguageCallback);
    }

    /**
     * jalvotia login
     */
    public void login(LoginCallback loginCallback) {
        PYLoginSDKImp.getInstance().login(mActivity, loginCallback);
    }

    /**
     * third login
     */
    public void loginWithThirdParty(String loginType, LoginCallback loginCallback) {
        PYLoginSDKImp.getInstance().loginWithThirdParty(mActivity, loginType, loginCallback);
    }

    /**
     * show login view
     */
    public void loginWithAllThirdParties(LoginCallback loginCallback) {
        PYLoginSDKImp.getInstance().loginWithAllThirdParties(mActivity, loginCallback);
    }

    /**
     * logout
     */
    public void logout(LogoutCallback logoutCallback) {
        PYLoginSDKImp.getInstance().logout(logoutCallback);
    }

    /**
     * set bind callback
     */
    public void setBindCallback(BindCallback bindCallback) {
        PYLoginSDKImp.getInstance().setBindCallback(bindCallback);
    }

    /**
     * guest bind
     */
    public void guestBinding() {
        PYLoginSDKImp.getInstance().bind();
    }

    /**
     * callback in activity
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PYLoginSDKImp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * use in plugin
     */
    public void handleLoginResult(int status, UserInfo userInfo) {
        // Plugin code reports the outcome of a login flow here. Status codes other than the
        // implementation's login success, fail and cancel codes are ignored.
        PYLoginSDKImp.getInstance().handleLoginResult(status, userInfo);
    }

    /**
     * Same path for bind flows. A successful bind replaces the stored user with the one given
     * here.
     */
    public void handleBindResult(int status, UserInfo userInfo) {
        PYLoginSDKImp.getInstance().handleBindResult(status, userInfo);
    }

    /**
     * use in application
     */
    public void applicationInit(Context context) {
        PYLoginSDKImp.getInstance().applicationInit(context);
    }

    /**
     * open window
     */
    public void openFullScreenWindow(int windowType) {
        PYLoginSDKImp.getInstance().openFullScreenWindow(windowType);
    }

    /**
     * get review status
     */
    public boolean getReviewStatus() {
        // Only meaningful after a successful init; before that it is false.
        return PYLoginSDKImp.getInstance().isReviewStatus();
    }

    /**
     * exit
     */
    public void exitGame() {
        PYLoginSDKImp.getInstance().exitGame();
    }

}
