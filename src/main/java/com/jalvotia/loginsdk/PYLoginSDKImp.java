/*
 * Holds the SDK's login-side state in one shared instance and drives its flows. applicationInit
 * reads the app id and base URL through SDKUtil.getMetaData. init then needs both plus an
 * activity: it starts the Facebook and Google modules, posts device and app data to the init
 * endpoint, stores the returned review flag, account types and app config, and passes product
 * items to the payment SDK. The login entry points either re-run init or show a login view, offer
 * automatic login for the last stored user, or start one provider directly. Results come back
 * through handleLoginResult and handleBindResult, which store the user and call the caller's
 * callbacks; logout and bind act on that stored user.
 */
package com.jalvotia.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvotia.loginsdk.callback.BindCallback;
import com.jalvotia.loginsdk.callback.InitCallback;
import com.jalvotia.loginsdk.callback.LoginCallback;
import com.jalvotia.loginsdk.callback.LogoutCallback;
import com.jalvotia.loginsdk.callback.SwitchLanguageCallback;
import com.jalvotia.loginsdk.db.DBHelper;
import com.jalvotia.loginsdk.entity.InitConfigDataBean;
import com.jalvotia.loginsdk.entity.UserInfo;
import com.jalvotia.loginsdk.floatmenu.manager.FloatMenuManager;
import com.jalvotia.loginsdk.login.FacebookModule;
import com.jalvotia.loginsdk.login.GoogleLogin;
import com.jalvotia.loginsdk.login.LoginUtil;
import com.jalvotia.loginsdk.third.PYLoginSDKOpenWindowType;
import com.jalvotia.loginsdk.third.WebActivity;
import com.jalvotia.paysdk.PYPaySDK;
import com.jalvotia.utilsdk.AndroidUtils;
import com.jalvotia.utilsdk.AppsFlyer.JalvotiaAFApi;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;
import com.jalvotia.utilsdk.LogUtil;
import com.jalvotia.utilsdk.SDKUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PYLoginSDKImp {

    private static final String TAG = "PYLoginSDKImp";

    private static PYLoginSDKImp instance;
    /**
     * Order type from the init response, passed to the payment SDK and returned by getOrderType.
     */
    private String orderType;
    /**
     * Activity from the latest init call. Dialogs, toasts, web pages, provider logins and
     * UI-thread posts all use it, so init must have run before them.
     */
    private Activity mActivity;
    private Context applicationContext;
    private String appId;
    /**
     * Set true only when the init response has resultCode 200, and false for any other code. A
     * network error or JSON failure leaves the earlier value.
     */
    private boolean isInited;//init status
    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;

    private UserInfo userInfo;

    /**
     * Set by logout and never cleared in this class. Once it is set, a login with no stored user
     * goes straight to the login view and skips automatic login.
     */
    private boolean logout_flag = false;

    private boolean reviewStatus;
    private List<String> accountType;
    /**
     * App config from the init response; the page openers read their page addresses from it.
     */
    private JsonObject appConfigJson;

    private String sessionId = "";

    private BindCallback bindCallback;

    /**
     * Set by loginWithAllThirdParties and never reset here. bind uses it to pick bind view mode 0
     * instead of 1.
     */
    private boolean isOnlyThird = false;

    /**
     * Same double-checked creation as the facade: one instance for the whole process.
     */
    public static PYLoginSDKImp getInstance() {
        if (instance == null) {
            synchronized (PYLoginSDKImp.class) {
                if (instance == null) {
                    instance = new PYLoginSDKImp();
                }
            }
        }
        return instance;
    }

    /**
     * use in application
     */
    void applicationInit(Context context) {
        // Must run before init, which stops early while this context or the app id is missing.
        this.applicationContext = context;
        appId = SDKUtil.getMetaData(context, "JALVOTIA_APPID");
        String url = SDKUtil.getMetaData(context, "JALVOTIA_SDK_URL");
        // The base URL is stored globally in Constants before init posts any request.
        Constants.setBaseUrl(url);
    }

    /**
     * Config arrives asynchronously in the HTTP callback. Until it does, isInited stays false, and
     * a login call made in the meantime starts init again.
     */
    void init(Activity activity, InitCallback initCallback) {
        this.mActivity = activity;
        // mActivity is already replaced when this check fails. In that case initCallback is not
        // stored and no callback fires, only a toast.
        if (TextUtils.isEmpty(appId) || activity == null || applicationContext == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.jalvotia_init_error), Toast.LENGTH_SHORT).show();
            return;
        }
        this.initCallback = initCallback;
        // A new session id is made on each init by hashing the device id, brand and current
        // millisecond with md5, so two inits at different times get different ids.
        sessionId = SDKUtil.md5(AndroidUtils.getDeviceId(activity) + AndroidUtils.getDeviceBrand() + System.currentTimeMillis());

        //first ,Facebook/google init
        FacebookModule.getInstance().init(activity);
        GoogleLogin.getInstance().init(activity);

        Map<String, String> param = new HashMap<>();
        param.put("appId", appId);
        param.put("cpsId", "0");
        param.put("deviceId", AndroidUtils.getDeviceId(activity));
        param.put("appVersionCode", AndroidUtils.getAppVersionCode(activity) + "");
        param.put("appVersionName", AndroidUtils.getAppVersionName(activity));
        param.put("channelSdkVersion", SDKUtil.getSdkVersion());
        Log.d(TAG, "init param " + param);

        HttpUtil.getInstance(activity).post(Constants.INIT_URL, param, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String result) {
                LogUtil.d(TAG, "init response " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    // Only the string "200" counts as success. A missing resultCode or message
                    // throws JSONException, which reports onFail but leaves isInited unchanged.
                    if ("200".equals(resultCode)) {
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        InitConfigDataBean initConfigDataBean = gson.fromJson(data, InitConfigDataBean.class);

                        reviewStatus = initConfigDataBean.isReviewStatus();
                        accountType = initConfigDataBean.getAccountTypes();
                        appConfigJson = initConfigDataBean.getAppConfig();
                        JsonObject product_info = initConfigDataBean.getItems();
                        orderType = initConfigDataBean.getOrderType();

                        // The payment SDK gets the product items and order type before the
                        // caller's onSuccess.
                        PYPaySDK.getInstance().init(mActivity, product_info, orderType);

                        isInited = true;
                        if (null != initCallback) {
                            initCallback.onSuccess();
                        }
                        Log.d(TAG, "init success ");

                    } else {
                        Log.d(TAG, "init fail " + message);
                        isInited = false;
                        if (null != initCallback) {
                            initCallback.onFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != initCallback) {
                        initCallback.onFail();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e(TAG, "init onError " + errorMsg);
                if (null != initCallback) {
                    initCallback.onFail();
                }
            }
        });

    }

    /**
     * set bind callback
     */
    void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    /**
     * switch language
     */
    void switchLanguage(String local, SwitchLanguageCallback switchLanguageCallback) {
        // Changes the locale of the activity's resources in place. Only "zh" and "en" are
        // accepted; anything else calls onFail. Needs mActivity from init and a non-null local,
        // since equals is called on it.
        Resources resources = mActivity.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        if (local.equals("zh")) {//根据传入的语言转换
            config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文
            resources.updateConfiguration(config, dm);
            switchLanguageCallback.onSuccess();
        } else if (local.equals("en")) {//根据传入的语言转换
            config.locale = Locale.US; //英文
            resources.updateConfiguration(config, dm);
            switchLanguageCallback.onSuccess();
        } else {//不支持的语言
            switchLanguageCallback.onFail();
        }
    }

    /**
     * login
     */
    void login(Activity activity, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        // The login itself is not retried. Init runs again with the stored initCallback (none if
        // init was never called), and the caller has to call login again after onSuccess.
        if (!isInited) {//not init, try to init
            Log.w(TAG, "init fail, try to init");
            init(activity, initCallback);
        } else {
            // With no stored user, logout_flag decides between the plain login view and
            // checkUser's automatic-login offer. With a user already logged in, the login view is
            // shown again. This path uses view type 1; loginWithAllThirdParties uses 0.
            if (userInfo == null) {
                if (logout_flag) {
                    LoginUtil.getInstance().showLoginView(activity, 1);
                } else {
                    checkUser(mActivity, 1);
                }
            } else {
                LoginUtil.getInstance().showLoginView(activity, 1);
            }
        }
    }

    /**
     * third login
     */
    void loginWithThirdParty(Activity activity, String loginType, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        if (!isInited) {//not init, try to init
            Log.w(TAG, "init fail, try to init");
            init(activity, initCallback);
        } else {
            // loginType must match one of these exact strings. Any other value only logs, and
            // loginCallback is never called for it.
            if ("google_playgame".equals(loginType)) {
                GoogleLogin.getInstance().login(mActivity);
            } else if ("facebook_android".equals(loginType)) {
                FacebookModule.getInstance().login(mActivity);
            } else if ("guest".equals(loginType)) {
                LoginUtil.getInstance().loginWithGuest(mActivity);
            } else {
                Log.e(TAG, "not support this type");
            }
        }
    }

    /**
     * show login view
     */
    void loginWithAllThirdParties(Activity activity, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        // Set before the init check, so it stays true even when this call only re-runs init.
        isOnlyThird = true;
        if (!isInited) {//not init, try to init
            Log.w(TAG, "init fail, try to init");
            init(activity, initCallback);
        } else {
            if (userInfo == null) {
                if (logout_flag) {
                    LoginUtil.getInstance().showLoginView(activity, 0);
                } else {
                    checkUser(mActivity, 0);
                }
            } else {
                LoginUtil.getInstance().showLoginView(activity, 0);
            }
        }
    }

    /**
     * Reads the stored user ids from the local database. With none it shows the login view.
     * Otherwise it offers automatic login for the last id in the array: for ids {a, b, c} it picks
     * c.
     */
    private static void checkUser(Activity activity, int type) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        String[] allUserId = dbHelper.queryAllUserId();
        if (allUserId.length == 0) {
            LoginUtil.getInstance().showLoginView(activity, type);
        } else {
            LoginUtil.getInstance().showAutomaticLogin(activity, allUserId[allUserId.length - 1], type);
        }
    }

    /**
     * logout
     */
    void logout(LogoutCallback logoutCallback) {
        // Clears the user and sets logout_flag before signing out of Google and Facebook. The
        // floating menus are hidden on the UI thread, but onSuccess is called right away without
        // waiting for that.
        this.logoutCallback = logoutCallback;

        logout_flag = true;
        userInfo = null;
        GoogleLogin.getInstance().logout(mActivity);
        FacebookModule.getInstance().logout();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatMenuManager.getInstance().hideFloatingView();
                FloatMenuManager.getInstance().hideFloatingViewGC();
            }
        });

        if (this.logoutCallback != null) {
            this.logoutCallback.onSuccess();
        }

    }


    /**
     * guest user, bind google/fb
     */
    public void bind() {
        // Only a logged-in user whose login type is "guest" can bind. Otherwise this logs and
        // returns without calling bindCallback. The bind view gets the user's account id and
        // token, in mode 0 after loginWithAllThirdParties and mode 1 otherwise.
        if (userInfo == null) {
            Log.d(TAG, "userinfo is null ");
            return;
        }
        if (!userInfo.getLoginType().equals("guest")) {
            Log.d(TAG, "use is not guest ");
            return;
        }
        if (isOnlyThird) {
            LoginUtil.getInstance().showBindView(mActivity, 0, this.userInfo.getAccountId(), this.userInfo.getToken());
        } else {
            LoginUtil.getInstance().showBindView(mActivity, 1, this.userInfo.getAccountId(), this.userInfo.getToken());
        }
    }


    /**
     * callback in activity
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookModule.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * use in plugin
     */
    void handleLoginResult(int status, final UserInfo userInfo) {
        // On success this logs a login event, and also a register event when the user is flagged
        // as first login. The user is stored before the login view is hidden and the caller is
        // told, so it must be non-null for a success status.
        Log.d(TAG, "handleLoginResult " + status);
        switch (status) {
            case Constants.CODE_LOGIN_SUCCESS:
                JalvotiaAFApi.getInstance().LoginEvent(mActivity.getApplicationContext());
                //判断为注册用户,上传注册事件
                if (userInfo.isFirstLogin()) {
                    JalvotiaAFApi.getInstance().RegisterEvent(mActivity.getApplicationContext());
                }
                this.userInfo = userInfo;

                LoginUtil.getInstance().hideLoginView();

                if (this.loginCallback != null) {
                    loginCallback.onSuccess(userInfo);
                }
                // Pending purchases are queried after the caller's onSuccess, using the app id
                // with this user's account id and token.
                PYPaySDK.getInstance().queryPurchase(appId, userInfo.getAccountId(), userInfo.getToken());

                break;
            case Constants.CODE_LOGIN_FAIL:
                if (loginCallback != null) {
                    loginCallback.onFail(status, "login fail");
                }
                break;
            case Constants.CODE_LOGIN_CANCEL:
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }


    void handleBindResult(int status, final UserInfo userInfo) {
        Log.d(TAG, "handleBindResult " + status);
        switch (status) {
            // The stored user is replaced by the bound account, so later getUserInfo and bind
            // calls see it. The toast and menu hiding are posted to the UI thread, while
            // hideLoginView and the callback run on the calling thread.
            case Constants.CODE_BIND_SUCCESS:
                this.userInfo = userInfo;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String string = mActivity.getString(R.string.jalvotia_bind_success);
                        Toast.makeText(mActivity, string, Toast.LENGTH_SHORT).show();
                        FloatMenuManager.getInstance().hideFloatingView();
                    }
                });

                LoginUtil.getInstance().hideLoginView();

                if (this.bindCallback != null) {
                    bindCallback.onSuccess(userInfo);
                }
                break;
            case Constants.CODE_BIND_FAIL:
                // The failure toast appears only when a bindCallback has been set.
                if (bindCallback != null) {
                    bindCallback.onFail(status, "bind fail");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String string = mActivity.getString(R.string.jalvotia_bind_error1);
                            Toast.makeText(mActivity, string, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            case Constants.CODE_BIND_CANCEL:
                if (bindCallback != null) {
                    bindCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * open window
     */
    public void openFullScreenWindow(int windowType) {
        Log.d(TAG, "openFullScreenWindow Type=" + windowType);
        // Only the two known window types open a page; any other value only logs.
        if (windowType == PYLoginSDKOpenWindowType.PRIVACY_POLICY) {
            openPrivacyPolicy();
        } else if (windowType == PYLoginSDKOpenWindowType.USER_AGREEMENT) {
            openUserAgreement();
        }
    }

    private void openPrivacyPolicy() {
        String policyUrl = "";
        // A missing app config or key, or an empty value, falls back to the default page below.
        if (null != PYLoginSDKImp.getInstance().getAppConfigJson() && PYLoginSDKImp.getInstance().getAppConfigJson().has("url:privacy_policy")) {
            policyUrl = PYLoginSDKImp.getInstance().getAppConfigJson().get("url:privacy_policy").getAsString();
        }
        if (TextUtils.isEmpty(policyUrl)) {
            policyUrl = "http://www.gamesite.example/yszc.html";
        }
        // WebActivity receives the chosen address in the "url" extra.
        Intent intent = new Intent();
        intent.putExtra("url", policyUrl);
        intent.setClass(mActivity, WebActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Same lookup as the privacy page, under the user agreement key, with the same fallback page
     * when the key is missing or empty.
     */
    private void openUserAgreement() {
        String userAgreementUrl = "";
        if (null != PYLoginSDKImp.getInstance().getAppConfigJson() && PYLoginSDKImp.getInstance().getAppConfigJson().has("url:user_agreement")) {
            userAgreementUrl = PYLoginSDKImp.getInstance().getAppConfigJson().get("url:user_agreement").getAsString();
        }
        if (TextUtils.isEmpty(userAgreementUrl)) {
            userAgreementUrl = "http://www.gamesite.example/yszc.html";
        }
        Intent intent = new Intent();
        intent.putExtra("url", userAgreementUrl);
        intent.setClass(mActivity, WebActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Asks for confirmation first. Confirm ends the whole process with System.exit(0); cancel just
     * closes the dialog.
     */
    public void exitGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.jalvotia_exit_title));
        builder.setMessage(mActivity.getString(R.string.jalvotia_exit_content));
        builder.setPositiveButton(mActivity.getString(R.string.jalvotia_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setNegativeButton(mActivity.getString(R.string.jalvotia_cancel), null);
        builder.show();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getOrderType() {
        return orderType;
    }

    public boolean isReviewStatus() {
        return reviewStatus;
    }

    /**
     * Returns a new empty list until init stores a non-null list, so callers need no null check.
     */
    public List<String> getAccountType() {
        if (accountType == null) {
            return new ArrayList<>();
        }
        return accountType;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }


    /**
     * Null until a successful init stores the app config; both page openers check for that.
     */
    public JsonObject getAppConfigJson() {
        return appConfigJson;
    }
}
