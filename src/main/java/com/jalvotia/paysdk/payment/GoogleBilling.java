/*
 * Wraps the Play Billing client as a lazily created singleton that sells one-time in-app products.
 * init builds the client, turns the item JSON into InAppProduct objects and a deduplicated sku
 * list, then connects. isConnected follows the setup and disconnect callbacks, and a disconnect
 * starts a reconnect. pay stores the request in shared fields, then either reprocesses an owned
 * purchase of the order's sku or looks up its SkuDetails and launches the purchase flow. Results
 * arrive in purchaseUpdateListener and pass through handlePurchases to verifyOrder, which posts
 * the token to the server and, on resultCode "200", consumes the purchase and calls back the
 * caller.
 */
package com.jalvotia.paysdk.payment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.GenerateOrderBean;
import com.jalvotia.paysdk.entity.InAppProduct;
import com.jalvotia.paysdk.entity.PayParam;
import com.jalvotia.utilsdk.AndroidUtils;
import com.jalvotia.utilsdk.AppsFlyer.JalvotiaAFApi;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the connection listener itself, and startConnect passes this single instance, so
 * setup and disconnect callbacks always update the shared isConnected flag.
 */
public class GoogleBilling implements BillingClientStateListener {
    private static final String TAG = "GoogleBilling";
    /**
     * Created on the first getInstance call and reused afterwards, so every field below is shared
     * by all callers for the life of the process.
     */
    private static GoogleBilling instance;
    /**
     * Null until init runs; startConnect, queryPurchase and queryAllGoogleProductInfo check for
     * that before use.
     */
    private BillingClient billingClient;
    private JsonObject items;
    private PayCallback payCallback;
    private InAppProductCallback inAppProductCallback;
    /**
     * Built by dealItems; queryAllGoogleProductInfo writes store currency and price into these
     * same objects and hands this list to the caller.
     */
    private List<InAppProduct> inAppProducts;
    private Activity mActivity;
    private PayParam payParam;
    /**
     * Becomes true only when setup finishes with OK and false on disconnect; pay and
     * queryAllGoogleProductInfo refuse to run while it is false.
     */
    private boolean isConnected = false;
    private String currency;
    private float amount;
    /**
     * The order in progress: its platformExtra is the sku to buy and its orderId goes to the store
     * and the server. Each pay call replaces it, so only the latest order's sku is matched in
     * handlePurchases.
     */
    private GenerateOrderBean generateOrderBean;
    /**
     * Each configured sku once, in first-seen order; this is the set queried for prices in
     * queryAllGoogleProductInfo.
     */
    private List<String> skuList;

    private GoogleBilling() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads that both saw null from creating two instances.
     */
    public static GoogleBilling getInstance() {
        if (instance == null) {
            synchronized (GoogleBilling.class) {
                if (instance == null) {
                    instance = new GoogleBilling();
                }
            }
        }
        return instance;
    }

    /**
     * googlebilling init
     */
    public void init(Activity activity, JsonObject items) {
        Log.d(TAG, "init");
        this.mActivity = activity;
        this.items = items;
        // The billing library requires pending purchases to be enabled before build; every
        // purchase flow result is delivered to purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdateListener).enablePendingPurchases().build();
        // Products are parsed before connecting, so skuList is filled by the time the connection
        // is ready for a price query.
        dealItems(items);
        startConnect();
    }

    /**
     * Receives the outcome of every purchase flow launched on this client; success paths lead to
     * server verification, other outcomes only inform the user.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // The purchase list can be null even when the code is OK, so both are checked before
            // handling.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // ITEM_ALREADY_OWNED means an earlier purchase was never consumed; the cached
                // owned purchases are run through the same verify path so the server check and
                // consume can clear it.
                Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null) {
                    handlePurchases(alreadyPurchases);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.e(TAG, "user canceled pay");
                // Cancel and other errors only show a toast; payCallback is not called for them.
                Toast.makeText(mActivity, "Purchase Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, "other error pay");
                Toast.makeText(mActivity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * item flow
     * item = {
     * "inAppProducts": [{
     * "title": "6.00 Coins",
     * "productId": "accb62d3384a4a14b7c3126519a69644",
     * "currency": "CNY",
     * "sku": "jalvotia.coins_1",
     * "price": 6
     * }, {
     * "title": "6.00 Coins",
     * "productId": "accb62d3384a4a14b7c3126519a69644",
     * "currency": "CNY",
     * "sku": "jalvotia.coins_2",
     * "price": 6
     * }, {
     * "title": "10.00 Coins",
     * "productId": "2aa680afafae44c3bf5fecabf1dabce5",
     * "currency": "CNY",
     * "sku": "jalvotia.coins_1",
     * "price": 10
     * }, {
     * "title": "10.00 Coins",
     * "productId": "2aa680afafae44c3bf5fecabf1dabce5",
     * "currency": "CNY",
     * "sku": "jalvotia.coins_2",
     * "price": 10
     * }]
     * }
     */
    private void dealItems(JsonObject objItems) {
        // Builds one InAppProduct per entry, and skuList with each sku once. The four entries in
        // the example give two skus, jalvotia.coins_1 and jalvotia.coins_2. Products sharing a sku
        // later all get the same store price. Both lists are reset before the null check, so a
        // missing "inAppProducts" leaves them empty. Every entry needs all five keys, since get()
        // returns null for a missing one.
        JsonArray items = objItems.getAsJsonArray("inAppProducts");
        inAppProducts = new ArrayList<>();
        skuList = new ArrayList<>();
        if (null == items) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject object = items.get(i).getAsJsonObject();
            String tempSku = object.get("sku").getAsString();
            if (!skuList.contains(tempSku)) {
                skuList.add(tempSku);
            }
            InAppProduct product = new InAppProduct();
            product.setTitle(object.get("title").getAsString());            //"title": "10.00 Coins"
            product.setProductId(object.get("productId").getAsString());    //"productId": "2aa680afafae44c3bf5fecabf1dabce5"
            product.setSdkCurrency(object.get("currency").getAsString());   //"currency": "CNY"
            product.setSku(tempSku);    //"sku": "jalvotia.coins_1"
            product.setSdkPrice(object.get("price").getAsFloat());   //"price": 10
            inAppProducts.add(product);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "googlebilling connect success");
            isConnected = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "googlebilling Disconnected");
        isConnected = false;
        //重连
        startConnect();
    }

    public void startConnect() {
        if (billingClient != null) {
            billingClient.startConnection(this);
        }
    }

    /**
     * Verifies only a PURCHASED purchase whose sku equals the current order's platformExtra, under
     * the current orderId; purchases of other skus are skipped. A PENDING purchase shows a toast
     * and waits for a later update from the store.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased. && item purchased is the clicked sku
            if (generateOrderBean.getPlatformExtra().equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //server verify product
                verifyOrder(purchase, generateOrderBean.getOrderId());
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(mActivity, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Consuming by purchase token lets the same sku be bought again. It is called only after the
     * server accepts a purchase, so an unverified purchase stays owned and is picked up again by
     * pay or queryPurchase. Only success is logged.
     */
    void consumeAsync(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //handle the success of the consume operation.
                    Log.d(TAG, "consumeAsync success");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Needs a connected client; otherwise it fails with code 0 and starts a reconnect, so the
     * caller has to retry. The request is stored in fields that the asynchronous purchase and
     * verify callbacks read later.
     */
    public void pay(PayParam payParam, PayCallback payCallback, GenerateOrderBean generateOrderBean) {
        if (!isConnected) {
            payCallback.onFail(0, "play store disconnect");
            //重连
            startConnect();
            return;
        }
        this.payParam = payParam;
        this.payCallback = payCallback;
        this.amount = payParam.getAmount();
        this.currency = payParam.getCurrency();
        this.generateOrderBean = generateOrderBean;
        try {
            // Owned purchases are checked first. A sku that is still owned cannot be bought again,
            // so if the order's sku is owned, the purchases are handed to handlePurchases instead
            // of launching a new flow.
            List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase lastPurchase : purchases) {
                    //pur item
                    if (generateOrderBean.getPlatformExtra().equals(lastPurchase.getSku())) {
                        // The whole list is passed, but handlePurchases verifies only the
                        // PURCHASED entry matching the order's sku.
                        handlePurchases(purchases);
                        return;
                    }
                }
            }
            //buy new item
            queryGoogleProductInfo(generateOrderBean.getPlatformExtra());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-verifies every purchase still owned, for example one left unconsumed after a failed
     * verify. The order id is read from the purchase itself rather than generateOrderBean, so this
     * can run without a prior pay call. Each purchase is posted separately and consumed on
     * resultCode "200"; results go only to the log.
     */
    public void queryPurchase(String appId, String accountId, String token) {
        if (null == billingClient) {
            return;
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                String iapReceipt = purchase.getPurchaseToken();
                String iapOrderId = purchase.getOrderId();
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

                Map<String, String> parms = new HashMap<>();
                parms.put("appId", appId);
                parms.put("accountId", accountId);
                parms.put("token", token);
                parms.put("orderId", orderId);
                parms.put("iapOrderId", iapOrderId);
                parms.put("iapReceipt", iapReceipt);
                parms.put("iapExtra", AndroidUtils.getPackageName(mActivity));
                Log.d(TAG, "queryPurchase verifyOrder orderId " + orderId + ", iapOrderId " + iapOrderId);
                HttpUtil.getInstance(mActivity).post(Constants.VERIFY_ORDER_URL, parms,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onComplete(String json) {
                                Log.d(TAG, "queryPurchase verifyOrder " + json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String resultCode = jsonObject.getString("resultCode");
                                    String msg = jsonObject.getString("message");
                                    if ("200".equals(resultCode)) {
                                        Log.d(TAG, "queryPurchase verifyOrder success !");
                                        // The enhanced-for variable is effectively final for each
                                        // iteration, so each response consumes the purchase it was
                                        // posted for.
                                        consumeAsync(purchase);
                                    } else {
                                        Log.e(TAG, "queryPurchase verifyOrder fail," + msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "queryPurchase verifyOrder fail," + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "queryPurchase verifyOrder onError," + error);
                            }
                        });

            }

        }
    }

    // For query all in app products
    public void queryAllGoogleProductInfo(InAppProductCallback inAppProductCallback) {
        // The callback is stored before the checks so the failures below and the async response
        // all reach it. The call fails with code 0 before init and with -1 while disconnected, and
        // the latter also starts a reconnect.
        this.inAppProductCallback = inAppProductCallback;
        if (billingClient == null) {
            this.inAppProductCallback.onFail(0, "billingClient is null");
            return;
        }
        if (!isConnected) {
            //重连
            startConnect();
            this.inAppProductCallback.onFail(-1, "play store disconnect");
            return;
        }

        //Query the product detail list
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // All configured skus go in one request, and the response fills prices for every product.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    //Set the price info to sdk bean
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // The loops are nested because several products can share one sku: in the
                        // dealItems example both products with sku jalvotia.coins_1, priced 6 and
                        // 10, receive the same store currency and price. Products whose sku the
                        // store did not return are left unchanged.
                        for (InAppProduct product : inAppProducts) {
                            if (skuDetails.getSku().equals(product.getSku())) {
                                product.setUseCurrency(skuDetails.getPriceCurrencyCode());
                                product.setUsePrice(skuDetails.getPrice());
                            }
                        }
                    }
                    //set inApp product list to game side
                    GoogleBilling.this.inAppProductCallback.onSuccess(inAppProducts);
                } else {
                    Log.d(TAG, "googlebilling queryAllSkuDetails fail code = " + billingResult.getResponseCode());
                    // The store's response code is handed to the caller as the failure code.
                    GoogleBilling.this.inAppProductCallback.onFail(billingResult.getResponseCode(), "queryAllSkuDetails fail");
                }
            }
        });
    }

    // Query google product info
    public void queryGoogleProductInfo(final String sku) {
        // Looks up one sku only; this local skuList shadows the field, so the configured list is
        // untouched. The purchase flow is launched from the async response, not from pay.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    SkuDetails skuDetails = null;
                    for (SkuDetails item : skuDetailsList) {
                        if (sku.equals(item.getSku())) {
                            skuDetails = item;
                            break;
                        }
                    }
                    // An OK response without the requested sku fails with code 0; a failed query
                    // fails with code 1.
                    if (skuDetails == null) {
                        Log.d(TAG, "googlebilling querySkuDetails not found sku! ");
                        payCallback.onFail(0, "sku not found");
                        return;
                    }
                    launchBillingFlow(skuDetails);
                } else {
                    Log.d(TAG, "googlebilling querySkuDetails fail code = " + billingResult.getResponseCode());
                    payCallback.onFail(1, "querySkuDetails fail");
                }
            }
        });
    }

    // purchase
    public void launchBillingFlow(SkuDetails sd) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(generateOrderBean.getOrderId())
                .setObfuscatedProfileId(generateOrderBean.getOrderId()).setSkuDetails(sd).build();
        int responseCode = billingClient.launchBillingFlow(mActivity, flowParams).getResponseCode();
        // Only the launch outcome is logged; a failed launch does not call payCallback.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "googlebilling launchBillingFlow sucess! ");
        } else {
            Log.d(TAG, "googlebilling launchBillingFlow fail! code = " + responseCode);
        }
    }

    /**
     * Posts the store token and store order id with appId, accountId and token from the latest pay
     * call; orderid is the server's own order id from generateOrderBean.
     */
    private void verifyOrder(final Purchase purchase, String orderid) {
        String iapReceipt = purchase.getPurchaseToken();
        String iapOrderId = purchase.getOrderId();

        Map<String, String> parms = new HashMap<>();
        parms.put("appId", payParam.getAppId());
        parms.put("accountId", payParam.getAccountId());
        parms.put("token", payParam.getToken());
        parms.put("orderId", orderid);
        parms.put("iapOrderId", iapOrderId);
        parms.put("iapReceipt", iapReceipt);
        parms.put("iapExtra", AndroidUtils.getPackageName(mActivity));
        Log.d(TAG, "pay verifyOrder orderId " + orderid + ", iapOrderId " + iapOrderId);
        HttpUtil.getInstance(mActivity).post(Constants.VERIFY_ORDER_URL, parms,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onComplete(String json) {
                        Log.d(TAG, "pay verifyOrder " + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String resultCode = jsonObject.getString("resultCode");
                            String msg = jsonObject.getString("message");
                            if ("200".equals(resultCode)) {
                                Log.d(TAG, "verifyOrder success !");
                                // Consumption starts as soon as the server accepts the purchase,
                                // before the data object is read.
                                consumeAsync(purchase);
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                String productId = dataObj.getString("productId");
                                // A sandbox flag of 1 reports price 0 and label "sandbox",
                                // otherwise the server's productPrice and "real"; for example
                                // sandbox 0 with productPrice 6 reports 6.0 and "real".
                                double productPrice = dataObj.getInt("sandbox") == 1 ? 0 : dataObj.getDouble("productPrice");
                                String productCurrency = dataObj.getString("productCurrency");
                                String sandbox = dataObj.getInt("sandbox") == 1 ? "sandbox" : "real";
                                if (payCallback != null) {
                                    payCallback.onSuccess();
                                }
                                JalvotiaAFApi.getInstance().PurchaseEvent(mActivity.getApplicationContext(), productId, productCurrency, productPrice, sandbox);
                            } else {
                                Log.e(TAG, "verifyOrder fail," + msg);
                                if (payCallback != null) {
                                    // Failure codes tell the stages apart: 2 for a resultCode
                                    // other than "200", 3 for a response that fails to parse, 4
                                    // for a request error.
                                    payCallback.onFail(2, "verifyOrder fail");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "verifyOrder fail," + e.getMessage());
                            if (payCallback != null) {
                                payCallback.onFail(3, "verifyOrder fail");
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "verifyOrder onError," + error);
                        if (payCallback != null) {
                            payCallback.onFail(4, "verifyOrder fail");
                        }
                    }
                });
    }

}
