/*
 * Connects the Facebook SDK to the publisher server for two flows: signing a player in, and
 * binding a guest account to a Facebook identity. `init` must run first. It creates the callback
 * manager that `onActivityResult` forwards to, and it registers one login callback that serves
 * both flows. `login` and `bind` set `tagIsLogin` before starting the Facebook login, and the
 * callback uses that flag to choose between `handleLogin` and `handleBind`. Those two methods post
 * a form to the server and report the outcome through `LoginUtil` on success or `PYLoginSDK` on
 * failure.
 */
package com.jalvotia.loginsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.PYLoginSDKImp;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;
import com.drarovo.gamesdk.secret.Keytool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookModule {
    private static final String TAG = "FacebookModule";
    /**
     * Created lazily by `getInstance`, so every caller shares the flag, the guest credentials and
     * the callback manager below.
     */
    private static FacebookModule instance;
    /**
     * Created in `init` and shared by the login and share callbacks. `onActivityResult`
     * dereferences it, so calling that before `init` throws a NullPointerException.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Routes the single login callback: `login` sets it true and `bind` sets it false. Because it
     * starts false, a result arriving before either call is treated as a bind.
     */
    private boolean tagIsLogin = false;

    /**
     * Stored by `bind` and read by `onSuccess` when `tagIsLogin` is false. They are never cleared,
     * so each later `bind` simply overwrites them.
     */
    private String guestAccountId;
    private String guestToken;

    /**
     * Double-checked locking: the lock is taken only while `instance` is still null, and the
     * second check stops two threads from each creating an object.
     */
    public static FacebookModule getInstance() {
        if (instance == null) {
            synchronized (FacebookModule.class) {
                if (instance == null) {
                    instance = new FacebookModule();
                }
            }
        }
        return instance;
    }

    /**
     * Each call creates a new callback manager and registers the callbacks again, so the manager
     * used by `onActivityResult` is always the one from the latest `init`.
     */
    public void init(final Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        //登录
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "registerCallback onSuccess");
                        // The Facebook user id becomes the server `username` and the token becomes
                        // the encoded `passport` in both requests.
                        final String userId = loginResult.getAccessToken().getUserId();
                        final String token = loginResult.getAccessToken().getToken();
                        // The flag is read when the result arrives, not when the flow started, so
                        // a `login` followed by a `bind` before the first result sends both
                        // results down the bind path.
                        if(tagIsLogin){
                            handleLogin(activity, userId, token);
                        }else{
                            handleBind(activity, guestAccountId, guestToken, userId, token);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported as `CODE_LOGIN_CANCEL` or `CODE_BIND_CANCEL` and
                        // never reaches the server.
                        if(tagIsLogin){
                            PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_CANCEL,null);
                        }else{
                            PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_CANCEL,null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "registerCallback onError " + error.getMessage());
                        if(tagIsLogin){
                            PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                        }else{
                            PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                        }
                    }
                });

        //分享
        shareDialog = new ShareDialog(activity);
        // Share results go through the same callback manager but are only logged; nothing is
        // reported to `PYLoginSDK`.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "Share onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Share onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "Share onError");
                    }
                });
    }

    public void login(Activity activity) {
        // The flag is set before the login starts so the result callback takes the `handleLogin`
        // path.
        tagIsLogin = true;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Ends the Facebook session. `handleBind` calls it on every failed bind.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }
    public void bind(Activity activity,String guestAccountId,String guestToken) {
        // The flag and the guest credentials are set before the login starts, because `onSuccess`
        // reads them when the result arrives.
        tagIsLogin = false;
        this.guestAccountId = guestAccountId;
        this.guestToken = guestToken;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Facebook delivers login and share results only through this forward, so the host
        // activity must call it from its own `onActivityResult`.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sends the guest account id and token together with the Facebook identity to `BIND_URL`. A
     * `resultCode` of "200" passes the `data` string to `LoginUtil`. Any other code, an unparsable
     * body, a missing key or a transport error reports `CODE_BIND_FAIL` and logs out of Facebook.
     */
    private void handleBind(final Activity activity,String accountId,String token,String userId,String accessToken) {
        //请求发行服绑定账号
        Map<String, String> parms = new HashMap<>();
        parms.put("appId", PYLoginSDKImp.getInstance().getAppId());
        parms.put("cpsId", "0");
        parms.put("accountId", accountId);
        parms.put("token", token);
        parms.put("accountType", "facebook_android");
        parms.put("username", userId);
        Log.d(TAG, " bind token received");
        // The raw access token is not sent; it is sent only after passing through
        // `Keytool.encode`. The log line that follows records just the parameter names, not their
        // values.
        parms.put("passport", Keytool.encode(activity, accessToken));
        parms.put("extra", "");
        parms.put("expire", "");

        Log.d(TAG, " bind parms " + parms.keySet());

        HttpUtil.getInstance(activity).post(Constants.BIND_URL, parms, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, " bind onComplete " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // `getString` throws `JSONException` when a key is missing. For example,
                    // `{"resultCode":"200"}` without `message` ends in the catch block and reports
                    // a failure even though the code is "200".
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "facebook bind success ");
                        LoginUtil.getInstance().handleBindResult(activity,jsonObject.getString("data"));
                    } else {
                        Log.d(TAG, "facebook bind fail " + message);
                        // 失败
                        PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                        // The Facebook session is dropped after a rejected bind.
                        logout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "facebook bind JSONException " + e.getMessage());
                    // 失败
                    PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                    logout();
                }
            }
            @Override
            public void onError(String message) {
                Log.e(TAG, "facebook bind onError " + message);
                // 失败
                PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                logout();
            }
        });
    }
    /**
     * Same request shape as `handleBind` but without `accountId` and `token`, posted to
     * `LOGIN_URL`. Its failures report `CODE_LOGIN_FAIL` and leave the Facebook session in place.
     */
    private void handleLogin(final Activity activity,String userId,String accessToken) {
        //请求发行服登录
        Map<String, String> parms = new HashMap<>();
        parms.put("appId", PYLoginSDKImp.getInstance().getAppId());
        parms.put("cpsId", "0");
        parms.put("accountType", "facebook_android");
        parms.put("username", userId);
        Log.d(TAG, " login token received");
        parms.put("passport", Keytool.encode(activity, accessToken));
        parms.put("extra", "");
        parms.put("expire", "");

        Log.d(TAG, " login parms " + parms.keySet());

        HttpUtil.getInstance(activity).post(Constants.LOGIN_URL, parms, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, " login onComplete " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "facebook login success ");
                        // A missing `data` key throws inside the success branch, so the catch
                        // block then reports `CODE_LOGIN_FAIL`.
                        LoginUtil.getInstance().handleLoginResult(activity,jsonObject.getString("data"));
                    } else {
                        Log.d(TAG, "facebook login fail " + message);
                        // 失败
                        PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "facebook login JSONException " + e.getMessage());
                    // 失败
                    PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                }
            }
            @Override
            public void onError(String message) {
                Log.e(TAG, "facebook login onError " + message);
                // 失败
                PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
            }
        });
    }

}
