/*
 * Shows the SDK's login and account-binding dialogs, sends username, guest, token-refresh and bind
 * requests through HttpUtil, and turns a successful response's "data" JSON into a UserInfo handed
 * to PYLoginSDK. Which rows a dialog shows depends on the account-type list from PYLoginSDKImp,
 * and a list with exactly one entry makes the two login views start that login at once instead of
 * showing a dialog. On success, handleLoginResult and handleBindResult save the account type, id,
 * token and a timestamp through DBHelper; showAutomaticLogin and refreshToken later read that
 * record to log in again without user input. One shared instance holds the most recently built
 * dialog in loginDialog and an isShowing flag that the dialogs' dismiss listeners clear, so
 * hideLoginView depends on both. Request failures are reported to PYLoginSDK with fail codes,
 * except for token refresh, which deletes the stored account and reopens the login view.
 */
package com.jalvotia.loginsdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.PYLoginSDKImp;
import com.jalvotia.loginsdk.R;
import com.jalvotia.loginsdk.db.DBHelper;
import com.jalvotia.loginsdk.entity.LoginResultDataBean;
import com.jalvotia.loginsdk.entity.UserInfo;
import com.jalvotia.loginsdk.floatmenu.manager.FloatMenuManager;
import com.jalvotia.loginsdk.third.WebActivity;
import com.jalvotia.utilsdk.AndroidUtils;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;
import com.drarovo.gamesdk.secret.Keytool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be used through getInstance, because loginDialog and isShowing are instance state that
 * hideLoginView must find on the same object that built the dialog.
 */
public class LoginUtil {
    private static final String TAG = "LoginUtil";
    /**
     * These three values are compared with the entries of PYLoginSDKImp's account-type list by
     * exact string equality. GUEST_LOGIN is also compared with the account type the server returns
     * after login.
     */
    private static final String FACEBOOK_LOGIN = "facebook_android";
    private static final String GUEST_LOGIN = "guest";
    private static final String GOOGLE_LOGIN = "google_playgame";
    /**
     * Created lazily by getInstance and shared by every caller of it.
     */
    private static LoginUtil instance;
    /**
     * Assigned by all four login and bind dialog builders, so it points only at the last one
     * built, and that is the only dialog hideLoginView can dismiss.
     */
    private Dialog loginDialog;
    /**
     * Set to true right after a login or bind dialog is shown and set back to false by that
     * dialog's dismiss listener.
     */
    private boolean isShowing = false;
    /**
     * Bound to the main looper, so the float views started in handleLoginResult are created on the
     * main thread whatever thread handleLoginResult runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uses double-checked locking: the outer null test avoids taking the lock once the instance
     * exists, and the inner test stops two threads that both passed the outer test from creating
     * two instances.
     */
    public static LoginUtil getInstance() {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }

    public LoginUtil() {
    }

    /**
     * Type 1 opens the dialog with username and password fields plus third-party rows. Any other
     * value, such as 0 or 2, opens the third-party-only dialog.
     */
    public void showLoginView(Activity activity, int type) {
        if (type == 1) {
            showLoginViewNormal(activity);
        } else {
            showLoginThirdAll(activity);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and waits 3000 ms before refreshToken tries to log
     * in again with the token stored for accountId. loginType is passed along so that any fallback
     * to the full login view opens the same variant that showLoginView would.
     */
    public void showAutomaticLogin(Activity activity, String accountId, int loginType) {
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Dialog dialog = new Dialog(activity, getStyleId(activity, "jalvotia_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(activity,"jalvotia_auto_login_view"), null);
        TextView tvLastLoginType = rootView.findViewById(getId(activity,"last_login_type"));

        // The label is picked by substring, checked in the order guest, facebook, google. Any
        // other non-empty stored type is treated as a Jalvotia account. An empty or missing type
        // keeps the plain "Automatic Login" text.
        String lastLoginType = DBHelper.getInstance(activity).queryTypeByuserId(accountId);
        String lastLoginTypeTxt = "Automatic Login";
        if (!TextUtils.isEmpty(lastLoginType)) {
            if (lastLoginType.contains(GUEST_LOGIN)) {
                lastLoginTypeTxt = activity.getString(R.string.jalvotia_sign_in_guest_auto);
            } else if (lastLoginType.contains("facebook")) {
                lastLoginTypeTxt = activity.getString(R.string.jalvotia_sign_in_facebook_auto);
            } else if (lastLoginType.contains("google")) {
                lastLoginTypeTxt = activity.getString(R.string.jalvotia_sign_in_google_auto);
            } else {
                lastLoginTypeTxt = activity.getString(R.string.jalvotia_sign_in_jalvotia_auto);
            }
        }
        tvLastLoginType.setText(lastLoginTypeTxt);

        // Kept in a local variable so the cancel button can remove this exact Runnable from the
        // handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshToken(activity, accountId, dialog, loginType);
            }
        };

        // The cancel button stops the pending refresh, closes the dialog, signs out of Google and
        // Facebook so the user can pick any account, then shows the login view.
        rootView.findViewById(getId(activity,"cancel_auto_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the callback before dismissing stops refreshToken from running after
                // the user cancels. If the 3000 ms have already passed, the request is already in
                // flight and this removal does nothing.
                handler.removeCallbacks(runnable);
                dialog.dismiss();
                GoogleLogin.getInstance().logout(activity);
                FacebookModule.getInstance().logout();
                showLoginView(activity, loginType);
            }
        });
        // For 3000 ms the user can press cancel. After that, refreshToken runs and dismisses this
        // dialog when the request completes.
        handler.postDelayed(runnable, 3000);
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * Parses the "data" object of a successful login response with Gson, saves the account through
     * DBHelper, fills a UserInfo and reports CODE_LOGIN_SUCCESS. It then posts one or both
     * float-view starts to the main thread. For example, a guest login while getOrderType returns
     * "3" starts both the normal float view and the GC one.
     */
    public void handleLoginResult(Context context, String data) {
        Gson gson = new Gson();
        LoginResultDataBean resultDataBean = gson.fromJson(data, LoginResultDataBean.class);
        String token = resultDataBean.getToken();
        String accountId = resultDataBean.getAccountId();
        String accountType = resultDataBean.getAccountType();
        String loginName = resultDataBean.getLoginName();
        String gcBalance = resultDataBean.getGcBalance();
        String avatarUrl = resultDataBean.getAvatarUrl();
        // SimpleDateFormat is built on each call with the default locale. The formatted current
        // time is stored with the account as its last-login time.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        // This saved record is what showAutomaticLogin reads to pick its label and what
        // refreshToken reads to get the token for accountId.
        DBHelper.getInstance(context).insertOrUpdate(accountType, accountId, token, time);
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(accountType);
        userInfo.setToken(token);
        userInfo.setAccountId(accountId);
        // First login is true only when the server's string is exactly "1"; values such as "0" or
        // "true" give false.
        userInfo.setFirstLogin(resultDataBean.getFirstLogin().equals("1"));
        userInfo.setUserName(loginName);
        userInfo.setGcBalance(gcBalance);
        userInfo.setAvatarUrl(avatarUrl);
        // Success is reported to PYLoginSDK before any float view is posted.
        PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_SUCCESS, userInfo);
        // Exact equality with "guest" here, whereas the auto-login label in showAutomaticLogin
        // matches any stored type that contains "guest".
        if (accountType.equals(GUEST_LOGIN)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FloatMenuManager.getInstance().startFloatView(context);
                }
            });
        }if ("3".equals(PYLoginSDKImp.getInstance().getOrderType())){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FloatMenuManager.getInstance().startFloatViewGC(context);
                }
            });
        }

    }

    /**
     * Posts the app id, the account id and the token stored for that account. A resultCode of
     * "200" continues through handleLoginResult. Any other code, or a network error, deletes the
     * stored account and reopens the login view. A response that is not valid JSON, or lacks a key
     * read below, reports CODE_LOGIN_FAIL and keeps the stored account.
     */
    private void refreshToken(Activity activity, String accountId, Dialog dialog, int loginType) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", PYLoginSDKImp.getInstance().getAppId());
        params.put("accountId", accountId);
        // The token comes from the record that handleLoginResult or handleBindResult saved at the
        // previous successful login.
        params.put("token", DBHelper.getInstance(activity).queryTokenByuserId(accountId));
        Log.d(TAG, " refresh accountId " + accountId);
        HttpUtil.getInstance(activity).post(Constants.REFRESH_TOKEN_URL, params, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Log.d(TAG, "refreshToken onComplete");
                // Dismissed before parsing so the waiting dialog closes on every outcome that
                // reaches onComplete, including the JSON failure path.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws JSONException when "resultCode" or "message" is missing,
                    // which sends control to the catch block below.
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    if ("200".equals(resultCode)) {
                        String userJson = jsonObject.getString("data");
                        handleLoginResult(activity, userJson);
                    } else {
                        // Deleting the record means the stored token is not tried again after the
                        // server has rejected it.
                        DBHelper.getInstance(activity).delete(accountId);
                        dialog.dismiss();
                        // The login view builds and shows a Dialog, so it is posted to the
                        // activity's UI thread instead of running on the callback's thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoginView(activity, loginType);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
                }
            }

            @Override
            public void onError(String error) {
                // A network error is handled like a rejected token: the record is removed and the
                // user must choose a login method again.
                DBHelper.getInstance(activity).delete(accountId);
                dialog.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginView(activity, loginType);
                    }
                });
            }
        });
    }

    /**
     * Sends a username login with cpsId "0" and empty extra and expire fields. The password is not
     * sent as typed: the request carries the value Keytool.encode returns for it. A "200" result
     * continues through handleLoginResult; every other outcome reports CODE_LOGIN_FAIL.
     */
    private void loginWithUserName(final Activity activity, String username, String passport) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", PYLoginSDKImp.getInstance().getAppId());
        params.put("cpsId", "0");
        params.put("accountType", "jalvotia");
        params.put("username", username);
        params.put("passport", Keytool.encode(activity, passport));
        params.put("extra", "");
        params.put("expire", "");
        Log.d(TAG, " login username " + username);
        HttpUtil.getInstance(activity).post(Constants.LOGIN_URL, params, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Log.d(TAG, " login onComplete");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    // Only the exact string "200" counts as success; a numeric or any other
                    // resultCode takes the failure branch.
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "username login success ");
                        String userJson = jsonObject.getString("data");
                        handleLoginResult(activity, userJson);
                    } else {
                        Log.d(TAG, "userName login fail " + message);
                        PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
                        // This is the only login path that shows the server's message to the user.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "userName login JSONException " + e.getMessage());
                    PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "guest login onError " + error);
                PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
            }
        });
    }

    /**
     * Logs in as a guest, using the value from AndroidUtils.getDeviceId as the username and
     * sending no passport field. Success and failure are handled the same way as in
     * loginWithUserName, except that no toast is shown.
     */
    public void loginWithGuest(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", PYLoginSDKImp.getInstance().getAppId());
        params.put("cpsId", "0");
        params.put("accountType", GUEST_LOGIN);
        params.put("username", AndroidUtils.getDeviceId(activity));
        params.put("extra", "");
        params.put("expire", "");
        Log.d(TAG, " login param : " + params);
        HttpUtil.getInstance(activity).post(Constants.LOGIN_URL, params, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Log.d(TAG, " login onComplete");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "guest login success ");
                        String userJson = jsonObject.getString("data");
                        handleLoginResult(activity, userJson);
                    } else {
                        Log.d(TAG, "guest login fail " + message);
                        PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "guest login JSONException " + e.getMessage());
                    PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "guest login onError " + error);
                PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL, null);
            }
        });
    }

    /**
     * Builds the full login dialog: username and password fields, register and forgot-password
     * links, and Facebook, Google and guest rows shown according to the configured account types.
     */
    private void showLoginViewNormal(final Activity activity) {
        loginDialog = new Dialog(activity, getStyleId(activity, "jalvotia_dialog"));
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(activity, "jalvotia_login_view"), null);

        LinearLayout layoutFacebook = rootView.findViewById(getId(activity, "login_with_facebook"));
        LinearLayout layoutGoogle = rootView.findViewById(getId(activity, "login_with_google"));
        LinearLayout layoutGuest = rootView.findViewById(getId(activity, "login_with_guest"));
        EditText edUserName = rootView.findViewById(getId(activity, "ed_py_username"));
        EditText edPassWord = rootView.findViewById(getId(activity, "ed_py_password"));
        Button button = rootView.findViewById(getId(activity, "login_with_username"));
        TextView tvRegister = rootView.findViewById(getId(activity, "tv_register"));
        TextView tvForgetPassword = rootView.findViewById(getId(activity, "tv_forgetps"));

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both links open WebActivity and pass the page address in the "url" extra.
                Intent intent=new Intent();
                intent.putExtra("url", "https://accounts.example/wapreg");
                intent.setClass(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        });
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("url", "https://accounts.example/wapforget");
                intent.setClass(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        });
        // With only one account type configured, log in with it directly
        List<String> accountType = PYLoginSDKImp.getInstance().getAccountType();
        if (accountType.size() == 1){
            // The single-entry shortcut returns whether or not the entry matches a case. A lone
            // entry that is none of the three constants starts no login and shows no dialog. An
            // empty list skips this block and shows the dialog with all three rows hidden.
            switch (accountType.get(0)){
                case GUEST_LOGIN:
                    loginWithGuest(activity);
                    break;
                case FACEBOOK_LOGIN:
                    FacebookModule.getInstance().login(activity);
                    break;
                case GOOGLE_LOGIN:
                    GoogleLogin.getInstance().login(activity);
                    break;
            }
            return;
        }
        // Each row is visible only when its exact constant is in the list. For example, ["guest",
        // "google_playgame"] shows the Google and guest rows and hides Facebook.
        if (PYLoginSDKImp.getInstance().getAccountType().contains(FACEBOOK_LOGIN)) {
            layoutFacebook.setVisibility(View.VISIBLE);
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GOOGLE_LOGIN)) {
            layoutGoogle.setVisibility(View.VISIBLE);
        } else {
            layoutGoogle.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GUEST_LOGIN)) {
            layoutGuest.setVisibility(View.VISIBLE);
        } else {
            layoutGuest.setVisibility(View.GONE);
        }

        // The checks run in this order and stop at the first failure: both fields filled, username
        // matches the pattern, password 6 to 10 characters, username different from password. For
        // example, "player1" with "abc" passes the first two checks and then stops at "Password is
        // illegal".
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String userName = edUserName.getText().toString();
                    String passWord = edPassWord.getText().toString();
                if (TextUtils.isEmpty(userName)|| TextUtils.isEmpty(passWord)){
                    Toast.makeText(activity, "Username or Password is null", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pattern accepts upper and lower case letters, so lowercasing the name before
                // matching does not change the result.
                if (!match(userName.toLowerCase())){
                    Toast.makeText(activity, "Username is illegal", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is counted in chars, and any characters are accepted, unlike the
                // username.
                if (passWord.length()<6 ||passWord.length()>10){
                    Toast.makeText(activity, "Password is illegal", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both sides are trimmed before comparing, so "abcdef" and " abcdef " count as the
                // same and are rejected.
                if (userName.trim().equals(passWord.trim())){
                    Toast.makeText(activity, "Username can not be same with passport", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginWithUserName(activity, userName, passWord);
            }
        });

        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookModule.getInstance().login(activity);
            }
        });

        layoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLogin.getInstance().login(activity);
            }
        });

        layoutGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginWithGuest(activity);
            }
        });

        // Clearing the flag here keeps hideLoginView from acting on a dialog that has already
        // closed.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        // Neither the back key nor a touch outside closes the login dialog, so it goes away only
        // through a dismiss call such as the one in hideLoginView.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        // The window attributes are changed after the dialog is shown and its content is set, and
        // MATCH_PARENT makes the dialog span the full screen width.
        loginDialog.show();
        isShowing = true;
        loginDialog.setContentView(rootView);
        Window dialogWindow = loginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Same flow as showLoginViewNormal with a layout that has only the Facebook, Google and guest
     * rows, including the same single-entry shortcut and the same rule for showing rows.
     */
    private void showLoginThirdAll(final Activity activity) {
        loginDialog = new Dialog(activity, getStyleId(activity, "jalvotia_dialog"));
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(activity, "jalvotia_login_third_view"), null);

        LinearLayout layoutFacebook = rootView.findViewById(getId(activity, "loginthird_with_facebook"));
        LinearLayout layoutGoogle = rootView.findViewById(getId(activity, "loginthird_with_google"));
        LinearLayout layoutGuest = rootView.findViewById(getId(activity, "loginthird_with_guest"));

        // With only one account type configured, log in with it directly
        List<String> accountType = PYLoginSDKImp.getInstance().getAccountType();
        if (accountType.size() == 1){
            switch (accountType.get(0)){
                case GUEST_LOGIN:
                    loginWithGuest(activity);
                    break;
                case FACEBOOK_LOGIN:
                    FacebookModule.getInstance().login(activity);
                    break;
                case GOOGLE_LOGIN:
                    GoogleLogin.getInstance().login(activity);
                    break;
            }
            return;
        }

        if (PYLoginSDKImp.getInstance().getAccountType().contains(FACEBOOK_LOGIN)) {
            layoutFacebook.setVisibility(View.VISIBLE);
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GOOGLE_LOGIN)) {
            layoutGoogle.setVisibility(View.VISIBLE);
        } else {
            layoutGoogle.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GUEST_LOGIN)) {
            layoutGuest.setVisibility(View.VISIBLE);
        } else {
            layoutGuest.setVisibility(View.GONE);
        }

        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookModule.getInstance().login(activity);
            }
        });

        layoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLogin.getInstance().login(activity);
            }
        });

        layoutGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGuest(activity);
            }
        });

        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginDialog.show();
        isShowing = true;
        loginDialog.setContentView(rootView);
        Window dialogWindow = loginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Type 1 offers Jalvotia username binding plus the third-party rows. Any other value offers only
     * the third-party rows. guestAccountId and guestToken identify the guest account being bound.
     */
    public void showBindView(Activity activity, int type, String guestAccountId, String guestToken) {
        if (type == 1) {
            showBindViewNormal(activity, guestAccountId, guestToken);
        } else {
            showBindThirdAll(activity, guestAccountId, guestToken);
        }
    }

    /**
     * Offers Facebook and Google binding for the guest account, plus a cancel row. Unlike the
     * login views, there is no guest row and no single-entry shortcut, so the dialog is shown even
     * when only one type is configured.
     */
    private void showBindThirdAll(final Activity activity, String guestAccountId, String guestToken) {
        loginDialog = new Dialog(activity, getStyleId(activity, "jalvotia_dialog"));
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(activity, "jalvotia_bind_third_view"), null);

        LinearLayout layoutFacebook = rootView.findViewById(getId(activity, "bindthird_with_facebook"));
        LinearLayout layoutGoogle = rootView.findViewById(getId(activity, "bindthird_with_google"));
        LinearLayout layoutCancel = rootView.findViewById(getId(activity, "bindthird_with_cancel"));

        if (PYLoginSDKImp.getInstance().getAccountType().contains(FACEBOOK_LOGIN)) {
            layoutFacebook.setVisibility(View.VISIBLE);
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GOOGLE_LOGIN)) {
            layoutGoogle.setVisibility(View.VISIBLE);
        } else {
            layoutGoogle.setVisibility(View.GONE);
        }

        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest id and token go to the third-party module so the new sign-in is bound
                // to that existing guest account.
                FacebookModule.getInstance().bind(activity, guestAccountId, guestToken);
            }
        });

        layoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLogin.getInstance().bind(activity, guestAccountId, guestToken);
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the cancel result is reported.
                hideLoginView();
                PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_CANCEL, null);
            }
        });

        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        loginDialog.setCanceledOnTouchOutside(false);
        // The bind dialogs can be closed with the back key. That path runs only the dismiss
        // listener, which reports nothing to PYLoginSDK; only the cancel row reports
        // CODE_BIND_CANCEL.
        loginDialog.setCancelable(true);
        loginDialog.show();
        isShowing = true;
        loginDialog.setContentView(rootView);
        Window dialogWindow = loginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Builds the bind dialog with username and password fields, register and forgot-password
     * links, and Facebook and Google rows. A valid username and password go to bindJalvotia
     * together with the guest id and token.
     */
    private void showBindViewNormal(final Activity activity, String guestAccountId, String guestToken) {
        loginDialog = new Dialog(activity, getStyleId(activity, "jalvotia_dialog"));
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(activity, "jalvotia_bind_view"), null);

        LinearLayout layoutFacebook = rootView.findViewById(getId(activity, "bind_with_facebook"));
        LinearLayout layoutGoogle = rootView.findViewById(getId(activity, "bind_with_google"));
        EditText edUserName = rootView.findViewById(getId(activity, "ed_py_username_bind"));
        EditText edPassWord = rootView.findViewById(getId(activity, "ed_py_password_bind"));
        Button button = rootView.findViewById(getId(activity, "bind_with_username"));
        TextView tvRegister = rootView.findViewById(getId(activity, "tv_register_bind"));
        TextView tvForgetPassword = rootView.findViewById(getId(activity, "tv_forgetps_bind"));

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent();
                intent.putExtra("url", "https://accounts.example/reg");
                intent.setClass(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        });
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("url", "https://accounts.example/pswforget");
                intent.setClass(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        });
        if (PYLoginSDKImp.getInstance().getAccountType().contains(FACEBOOK_LOGIN)) {
            layoutFacebook.setVisibility(View.VISIBLE);
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }
        if (PYLoginSDKImp.getInstance().getAccountType().contains(GOOGLE_LOGIN)) {
            layoutGoogle.setVisibility(View.VISIBLE);
        } else {
            layoutGoogle.setVisibility(View.GONE);
        }

        // Runs the same checks, in the same order, as the username login, then calls bindJalvotia
        // instead of loginWithUserName.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String userName = edUserName.getText().toString();
                    String passWord = edPassWord.getText().toString();
                if (TextUtils.isEmpty(userName)|| TextUtils.isEmpty(passWord)){
                    Toast.makeText(activity, "Username or Password is null", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!match(userName.toLowerCase())){
                    Toast.makeText(activity, "Username is illegal", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passWord.length()<6 ||passWord.length()>10){
                    Toast.makeText(activity, "Password is illegal", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userName.trim().equals(passWord.trim())){
                    Toast.makeText(activity, "Username can not be same with passport", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindJalvotia(activity, userName, passWord, guestAccountId, guestToken);
            }
        });

        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookModule.getInstance().bind(activity, guestAccountId, guestToken);
            }
        });

        layoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLogin.getInstance().bind(activity, guestAccountId, guestToken);
            }
        });

        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(true);
        loginDialog.show();
        isShowing = true;
        loginDialog.setContentView(rootView);
        Window dialogWindow = loginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Binds a Jalvotia username and password to the guest account identified by accountId and token.
     * The password is Keytool-encoded as in login. Success goes through handleBindResult, and any
     * failure reports -3.
     */
    private void bindJalvotia(final Activity activity, String username, String passport, String accountId, String token) {
        // Carries the same fields as a username login, plus the guest accountId and token that
        // identify the account being bound.
        Map<String, String> params = new HashMap<>();
        params.put("appId", PYLoginSDKImp.getInstance().getAppId());
        params.put("cpsId", "0");
        params.put("accountId", accountId);
        params.put("token", token);
        params.put("accountType", "jalvotia");
        params.put("username", username);
        params.put("passport", Keytool.encode(activity,passport));
        params.put("extra", "");
        params.put("expire", "");
        Log.d(TAG, " bind username " + username);
        HttpUtil.getInstance(activity).post(Constants.BIND_URL, params, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Log.d(TAG, " bind onComplete");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    // On "200", the bound account's "data" object is passed to handleBindResult on
                    // the shared instance. Any other code, a missing key or a network error
                    // reports CODE_BIND_FAIL.
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "jalvotia bind success ");
                        String userJson = jsonObject.getString("data");
                        LoginUtil.getInstance().handleBindResult(activity, userJson);
                    } else {
                        Log.d(TAG, "jalvotia bind fail " + message);
                        PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "jalvotia bind JSONException " + e.getMessage());
                    PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL, null);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "facebook bind onError " + error);
                PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL, null);
            }
        });
    }

    /**
     * Works like handleLoginResult but reads only token, account id, type, login name and
     * first-login, reports CODE_BIND_SUCCESS and starts no float view. Saving the record here lets
     * the next launch refresh the bound account's token.
     */
    public void handleBindResult(Context context, String data) {
        Gson gson = new Gson();
        LoginResultDataBean resultDataBean = gson.fromJson(data, LoginResultDataBean.class);
        String token = resultDataBean.getToken();
        String accountId = resultDataBean.getAccountId();
        String accountType = resultDataBean.getAccountType();
        String loginName = resultDataBean.getLoginName();
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        DBHelper.getInstance(context).insertOrUpdate(accountType, accountId, token, time);
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(accountType);
        userInfo.setToken(token);
        userInfo.setAccountId(accountId);
        // As at login, first login is true only for the exact string "1".
        userInfo.setFirstLogin(resultDataBean.getFirstLogin().equals("1"));
        userInfo.setUserName(loginName);
        PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_SUCCESS, userInfo);
    }

    /**
     * Dismisses only when a dialog has been built, Android reports it as showing, and the flag set
     * by the show methods is still true.
     */
    public void hideLoginView() {
        if (loginDialog != null && loginDialog.isShowing() && isShowing) {
            loginDialog.dismiss();
        }
    }

    /**
     * The resource is looked up by name at runtime in the host app's package; getIdentifier
     * returns 0 when no resource of that name and type exists.
     */
    public static int getStyleId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
    }

    public static int getLayoutId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }

    public static int getId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    /**
     * Accepts 6 to 10 characters in total, all ASCII letters or digits. For example, "user12"
     * matches, "abc_123" fails because of the underscore, and "abc12" fails because it has only
     * five characters. The pattern is compiled again on every call.
     */
    public boolean match(String input) {
        String regex = "^[a-zA-Z0-9]{6,10}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }

}
