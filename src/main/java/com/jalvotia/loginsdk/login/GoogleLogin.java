/*
 * Connects Google Sign-In to the publisher server for signing a player in and for binding a guest
 * account. `init` builds a sign-in client that requests an ID token for the server client id from
 * manifest meta-data, and stores the activity that later requests use. `login` and `bind` launch
 * the same sign-in intent under different request codes. `onActivityResult` routes on that code to
 * `handleSignInResult` or `handleBindResult`, which post to `LOGIN_URL` or `BIND_URL` and report
 * through `LoginUtil` on success or `PYLoginSDK` on failure.
 */
package com.jalvotia.loginsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.PYLoginSDKImp;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;
import com.jalvotia.utilsdk.LogUtil;
import com.jalvotia.utilsdk.SDKUtil;
import com.drarovo.gamesdk.secret.Keytool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {
    private static final String TAG = "GoogleLogin";
    /**
     * Set only in `init`. The login and bind requests use this activity, not the one passed to
     * `login` or `bind`.
     */
    private Activity mActivity;
    private static GoogleLogin instance;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Stored by `bind` and read by `handleBindResult` after the sign-in screen returns.
     */
    private String guestAccountId;
    private String guestToken;
    /**
     * Looks a name up among the app package's `id` resources. `getIdentifier` returns 0 when no
     * such id exists.
     */
    public static int getId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Lazy singleton with double-checked locking, so the client, activity and guest credentials
     * are shared by every caller.
     */
    public static GoogleLogin getInstance() {
        if (instance == null) {
            synchronized (GoogleLogin.class) {
                if (instance == null) {
                    instance = new GoogleLogin();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.d(TAG, "init");
        mActivity = activity;
        // Read from manifest meta-data through `SDKUtil`. It is passed to `requestIdToken`, which
        // is what lets `account.getIdToken()` later return a token for that server.
        String google_server_client_id = SDKUtil.getMetaData(activity, "server_client_id");
        GoogleSignInOptions googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(google_server_client_id)
                    .requestEmail()
                    .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    public void login(Activity activity) {
        Log.d(TAG, "login");
        // Before `init` the client is null, and `login` returns silently without starting anything
        // or reporting a result.
        if(mGoogleSignInClient!=null){
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, Constants.AC_RC_SIGN_IN);
        }
    }
    public void bind(Activity activity,String guestAccountId,String guestToken) {
        Log.d(TAG, "bind");
        // The credentials are stored even when the client is null and no sign-in starts.
        this.guestAccountId = guestAccountId;
        this.guestToken = guestToken;
        if(mGoogleSignInClient!=null){
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The separate request code `AC_RC_BIND` is what lets `onActivityResult` send this
            // result to the bind path instead of login.
            activity.startActivityForResult(signInIntent, Constants.AC_RC_BIND);
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Any other request code is ignored, so the host can forward every activity result here.
        if (requestCode == Constants.AC_RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else if(requestCode == Constants.AC_RC_BIND){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleBindResult(task);
        }
    }


    /**
     * `getResult(ApiException.class)` throws when sign-in failed or was cancelled. Both cases
     * become `updateUI(null)`, so a login cancel is reported as `CODE_LOGIN_FAIL`.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        Log.d(TAG, "handleSignInResult");
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }
    private void handleBindResult(Task<GoogleSignInAccount> task) {
        Log.d(TAG, "handleBindResult");
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleBind(mActivity, guestAccountId, guestToken,account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Any sign-in failure during a bind, whatever its status code, is reported as
            // `CODE_BIND_CANCEL`.
            PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_CANCEL,null);
        }
    }

    /**
     * Sign-out runs asynchronously, and its completion is only logged, whether it succeeded or
     * failed.
     */
    public void logout(Activity activity) {
        Log.d(TAG, "handleSignOut");
        if(mGoogleSignInClient!=null){
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d(TAG, "SignOutSuccess");
                        }
                    });
        }
    }

    /**
     * With a null account it reports `CODE_LOGIN_FAIL` at once. Otherwise it posts the Google id
     * and encoded ID token to `LOGIN_URL` and treats a string `resultCode` of "200" as success.
     */
    private void updateUI(GoogleSignInAccount account) {
        Log.d(TAG, "updateUI");
        if (account == null) {
            PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
        } else {
            String personEmail = account.getEmail();
            String personId = account.getId();
            String token = account.getIdToken();

            LogUtil.d(TAG, "google account personEmail=" + personEmail +",personId=" + personId);
            //请求发行服登录
            Map<String, String> parms = new HashMap<>();
            parms.put("appId", PYLoginSDKImp.getInstance().getAppId());
            parms.put("cpsId", "0");
            parms.put("accountType", "google_playgame");
            // The Google account id becomes the server `username`, and the ID token becomes the
            // encoded `passport` below.
            parms.put("username", personId);
            LogUtil.d(TAG, "login token received");
            parms.put("passport", Keytool.encode(mActivity, token));
            parms.put("extra", "");
            parms.put("expire", "");

            // Only the parameter names are logged, so the encoded token stays out of the log.
            LogUtil.d(TAG, "login post params =" + Arrays.toString(parms.keySet().toArray()));
            HttpUtil.getInstance(mActivity).post(Constants.LOGIN_URL, parms, new HttpUtil.HttpCallback() {
                @Override
                public void onComplete(String response) {
                    Log.d(TAG, "login onComplete: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.getString("resultCode");
                        // The value is discarded, but the call still throws when `message` is
                        // absent. That sends the response to the catch block, so
                        // `{"resultCode":"200","data":"x"}` is reported as a failure.
                        jsonObject.getString("message");
                        if ("200".equals(resultCode)) {
                            //登录成功
                            LoginUtil.getInstance().handleLoginResult(mActivity,jsonObject.getString("data"));
                        } else {
                            // 失败
                            PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 失败
                        PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                    }
                }
                @Override
                public void onError(String message) {
                    // 失败
                    PYLoginSDK.getInstance().handleLoginResult(Constants.CODE_LOGIN_FAIL,null);
                }
            });
        }
    }

    /**
     * Posts the guest account id and token with the Google identity to `BIND_URL`. On "200" it
     * hands `data` to `LoginUtil`. A rejected code or bad JSON reports `CODE_BIND_FAIL` and signs
     * out of Google; a transport error reports `CODE_BIND_FAIL` only.
     */
    private void handleBind(final Activity activity,String accountId,String token,GoogleSignInAccount account) {
        //请求发行服绑定账号
        String personId = account.getId();
        // The token is available only because `init` requested an ID token for the server client
        // id.
        String personToken = account.getIdToken();

        Map<String, String> parms = new HashMap<>();
        parms.put("appId", PYLoginSDKImp.getInstance().getAppId());
        parms.put("cpsId", "0");
        parms.put("accountId", accountId);
        parms.put("token", token);
        parms.put("accountType", "google_playgame");
        parms.put("username", personId);
        Log.d(TAG, " bind token received");
        parms.put("passport", Keytool.encode(activity, personToken));
        parms.put("extra", "");
        parms.put("expire", "");

        Log.d(TAG, " bind parms " + parms.keySet());

        HttpUtil.getInstance(activity).post(Constants.BIND_URL, parms, new HttpUtil.HttpCallback() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, " bind onComplete " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    if ("200".equals(resultCode)) {
                        Log.d(TAG, "google bind success ");
                        LoginUtil.getInstance().handleBindResult(activity,jsonObject.getString("data"));
                    } else {
                        Log.d(TAG, "google bind fail " + message);
                        // 失败
                        PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                        // Signs out of Google after a rejected bind.
                        logout(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "google bind JSONException " + e.getMessage());
                    // 失败
                    PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
                    logout(activity);
                }
            }
            @Override
            public void onError(String message) {
                Log.e(TAG, "google bind onError " + message);
                // 失败
                PYLoginSDK.getInstance().handleBindResult(Constants.CODE_BIND_FAIL,null);
            }
        });
    }

}
