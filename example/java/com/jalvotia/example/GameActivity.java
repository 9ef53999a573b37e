/*
 * Runs the host side of the SDK as a chain in which each step starts only from the previous step's
 * success callback: init, then login, then the product list, then a payment for the first product.
 * Each outcome, success or failure, goes through print into results, which ExampleRun polls. A
 * failure ends the chain at that step. onActivityResult passes activity results on to the SDK.
 */
package com.jalvotia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.callback.InitCallback;
import com.jalvotia.loginsdk.callback.LoginCallback;
import com.jalvotia.loginsdk.entity.UserInfo;
import com.jalvotia.paysdk.PYPaySDK;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.InAppProduct;
import com.jalvotia.paysdk.entity.PayParam;
import com.jalvotia.utilsdk.SDKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A short game that does the host's part of the SDK: init, login, the products, one payment, and
 * the activity results handed on. Each callback's result is printed.
 */
public class GameActivity extends Activity {
    /** The game's own signing secret; its server would sign the order. */
    private static final String GAME_SECRET = "example-game-secret";

    /**
     * Public so that ExampleRun can read it; it holds one line per print call, in call order.
     */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applicationInit must come before init; LoginJobsTest shows that init without it only
        // toasts an error and sends no request.
        PYLoginSDK.getInstance().applicationInit(getApplicationContext());
        PYLoginSDK.getInstance().init(this, new InitCallback() {
            @Override
            public void onSuccess() {
                print("init success");
                login();
            }

            @Override
            public void onFail() {
                print("init failed");
            }
        });
    }

    private void login() {
        PYLoginSDK.getInstance().login(new LoginCallback() {
            @Override
            public void onCancel() {
                print("login cancelled");
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                print("login success " + userInfo);
                getProducts(userInfo);
            }

            @Override
            public void onFail(int code, String msg) {
                print("login failed " + code + " " + msg);
            }
        });
    }

    private void getProducts(UserInfo userInfo) {
        PYPaySDK.getInstance().getAllInAppProducts(new InAppProductCallback() {
            @Override
            public void onSuccess(List<InAppProduct> list) {
                for (InAppProduct product : list) {
                    print("product " + product);
                }
                // Pays for the first product only, so the list must hold at least one.
                pay(userInfo, list.get(0));
            }

            @Override
            public void onFail(int code, String msg) {
                print("products failed " + code + " " + msg);
            }
        });
    }

    private void pay(UserInfo userInfo, InAppProduct product) {
        PayParam payParam = new PayParam();
        payParam.setAppId(SDKUtil.getMetaData(this, "JALVOTIA_APPID"));
        payParam.setAccountId(userInfo.getAccountId());
        payParam.setToken(userInfo.getToken());
        payParam.setProductId(product.getProductId());
        payParam.setProductName(product.getTitle());
        payParam.setRoleId("1001");
        payParam.setRoleName("Example Hero");
        payParam.setServerId("1");
        payParam.setServerName("Example Server");
        payParam.setAmount(product.getSdkPrice());
        payParam.setCurrency(product.getSdkCurrency());
        payParam.setExtra("example-extra");
        // The sign is SDKUtil.md5 of appId, accountId, productId, amount and the secret, joined
        // with no separator. Because amount is a float, 0.99f adds "0.99" and 1f adds "1.0".
        payParam.setSign(SDKUtil.md5(payParam.getAppId() + payParam.getAccountId() + payParam.getProductId()
                + payParam.getAmount() + GAME_SECRET));
        PYPaySDK.getInstance().pay(payParam, new PayCallback() {
            @Override
            public void onSuccess() {
                print("pay success " + product.getProductId());
            }

            @Override
            public void onFail(int code, String message) {
                print("pay failed " + code + " " + message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the SDK starts from this activity, such as third-party login
        // screens, reach the SDK only through this call.
        PYLoginSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void print(String result) {
        // Adds the line before echoing it, so a line is in results by the time it appears on the
        // console.
        results.add(result);
        System.out.println("[game] " + result);
    }
}
