/*
 * Drives the pay SDK from the game's side. Each test initialises the SDK for an app id whose
 * products and pay path differ, often logs in as a guest, then calls getAllInAppProducts or pay,
 * whose callbacks append strings to the shared events list. Assertions read that list in arrival
 * order, together with the requests the local server saw, the PlayStore purchase state, and the
 * logs, toasts and started activities that Robolectric captures. Some tests call newProcess and
 * initSdk again partway through to act as a restarted game, while events keeps its earlier
 * entries.
 */
package com.jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.jalvotia.loginsdk.R;
import com.jalvotia.loginsdk.floatmenu.widget.FloatMenu;
import com.jalvotia.paysdk.PYPaySDK;
import com.jalvotia.paysdk.callback.InAppProductCallback;
import com.jalvotia.paysdk.callback.PayCallback;
import com.jalvotia.paysdk.entity.InAppProduct;
import com.jalvotia.paysdk.entity.PayParam;
import com.jalvotia.paysdk.payment.JsToAndroidUtil;
import com.jalvotia.paysdk.payment.PayWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class PayJobsTest extends SdkTestSupport {
    /**
     * Set only by a successful getProducts, so a failed call leaves the previous list in place.
     */
    private List<InAppProduct> products;

    @Before
    public void newStore() {
        // JUnit runs this after SdkTestSupport.startGame, so the store is reset after the SDK
        // singletons have already been cleared.
        PlayStore.reset();
    }

    /**
     * After this, events holds the init answer and the login answer, so a test's first pay answer
     * lands at index 2.
     */
    private void loginTo(String appId) throws Exception {
        initSdk(appId);
        loginAsGuest();
    }

    /**
     * Does not wait; callers idle or assert right away, and the first test checks the failure
     * without idling at all.
     */
    private void getProducts() {
        PYPaySDK.getInstance().getAllInAppProducts(new InAppProductCallback() {
            @Override
            public void onSuccess(List<InAppProduct> list) {
                products = list;
                events.add("products:success");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("products:fail:" + code + ":" + msg);
            }
        });
    }

    /** What the game fills in and signs for a product. */
    private void pay(String appId, String productId, String sign) {
        // Account id and token come from the user that loginAsGuest stored, so calling this before
        // a login throws a NullPointerException on user.
        PayParam param = new PayParam();
        param.setAppId(appId);
        param.setAccountId(user.getAccountId());
        param.setToken(user.getToken());
        param.setProductId(productId);
        param.setProductName(productId);
        param.setRoleId("role-1");
        param.setRoleName("Hero");
        param.setServerId("s1");
        param.setServerName("Server 1");
        // Amount and currency are the same for every product; the sign is passed as given so a
        // test can send an empty one.
        param.setAmount(1.99f);
        param.setCurrency("USD");
        param.setExtra("extra");
        param.setSign(sign);
        PYPaySDK.getInstance().pay(param, new PayCallback() {
            @Override
            public void onSuccess() {
                events.add("pay:success");
            }

            @Override
            public void onFail(int code, String message) {
                events.add("pay:fail:" + code + ":" + message);
            }
        });
    }

    // Job 15
    @Test
    public void productsFollowTheOrderType() throws Exception {
        getProducts();
        // No initSdk has run yet, and the expected answer is code -1 with "type error".
        assertEquals(Arrays.asList("products:fail:-1:type error"), events);

        initSdk("app9");
        getProducts();
        assertEquals(2, products.size());
        assertEquals("p9_gems_60", products.get(0).getProductId());
        assertEquals("0.99", products.get(0).getUsePrice());
        // The use price is expected to equal the sdk price as text, and the float is compared with
        // zero tolerance.
        assertEquals(0.99f, products.get(0).getSdkPrice(), 0f);

        newProcess();
        initSdk("app3");
        getProducts();
        // For app3 the second product's use price is the currency code prefixed to the amount.
        assertEquals("GC", products.get(1).getUseCurrency());
        assertEquals("GC500", products.get(1).getUsePrice());

        newProcess();
        // Only pack_small is added to the store, so the first product takes the store's price and
        // currency while the second keeps the server's.
        PlayStore.addProduct("jalvotia.pack_small", "€1.89", "EUR");
        initSdk("app2");
        getProducts();
        assertEquals("€1.89", products.get(0).getUsePrice());
        assertEquals("EUR", products.get(0).getUseCurrency());
        // A sku that the store does not sell keeps only the server's values.
        assertNull(products.get(1).getUsePrice());
        assertEquals("USD", products.get(1).getSdkCurrency());
    }

    // Job 16, orderType 9
    @Test
    public void payForTheGamesOwnItems() throws Exception {
        loginTo("app9");
        pay("app9", "p9_gems_300", "signed");
        idleUntilEvent("pay:success");
        // For app9 success comes after the generateOrder request, with no store flow or web page
        // in between.
        assertTrue(server.requests().contains("/pay/generateOrder"));
    }

    @Test
    public void refusedOrderFailsWithItsCode_andAnEmptySignatureSendsNothing() throws Exception {
        loginTo("app9");
        pay("app9", "no-such-product", "signed");
        // Indexes 0 and 1 hold init and login, so index 2 is this pay's answer.
        idleUntil(() -> events.size() > 2);
        assertEquals("pay:fail:404:unknown productId no-such-product", events.get(2));
        // With an empty sign, neither a request nor a callback may follow: both the request count
        // and the three events stay unchanged.
        int asked = server.requests().size();
        pay("app9", "p9_gems_60", "");
        idle();
        assertEquals(asked, server.requests().size());
        assertEquals(3, events.size());
    }

    private WebView openedPayPage() {
        // Consumes the next started intent, so a second call sees only a later start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), intent.getComponent().getClassName());
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        // Expects the WebView to be the only direct child of the content frame.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Job 16, orderType 3
    @Test
    public void molPayOpensTheOrderPageAndVerifiesWhatThePageReturns() throws Exception {
        loginTo("app3");
        pay("app3", "p3_coins_100", "signed");
        idle();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        WebView webView = openedPayPage();
        String orderUrl = shadowOf(webView).getLastLoadedUrl();
        // The order id from the loaded url is sent back as payLoad so the verified result matches
        // the order the server made.
        String orderId = Uri.parse(orderUrl).getQueryParameter("orderId");
        assertTrue(orderUrl.startsWith(server.baseUrl()));
        JsToAndroidUtil page = (JsToAndroidUtil) shadowOf(webView).getJavascriptInterface("android");
        String paid = "{\"code\":200,\"message\":\"success\",\"ticket\":\"t-1\",\"orderId\":\"mol-1\",\"payLoad\":\"" + orderId + "\"}";
        // Calls the interface registered under "android" directly, as the page's script would.
        page.molTopupReturn(paid);
        idleUntilEvent("pay:success");

        // The same order again: the server refuses, and its code and message come back.
        page.molTopupReturn(paid);
        idleUntil(() -> events.size() > 3);
        assertEquals("pay:fail:409:order is already verified", events.get(3));
        // A non-200 code fails without a server round trip, since this is asserted without idling;
        // the message is also shown as a toast.
        page.molTopupReturn("{\"code\":501,\"message\":\"card declined\"}");
        assertEquals("pay:fail:501:card declined", events.get(4));
        assertEquals("card declined", ShadowToast.getTextOfLatestToast());
    }

    // Job 16, orderType 2
    @Test
    public void storePurchaseIsVerifiedConsumedAndLogged() throws Exception {
        PlayStore.addProduct("jalvotia.pack_big", "$9.99", "USD");
        loginTo("app2");
        pay("app2", "p2_big", "signed");
        // Waits for the billing flow, then has the store complete the purchase as the player
        // would.
        idleUntil(PlayStore::purchaseFlowOpen);
        PlayStore.payPendingPurchase();
        idleUntilEvent("pay:success");
        // The extra idle lets the consume finish after the success callback; an empty owned list
        // shows it was consumed.
        idle();
        assertTrue(PlayStore.ownedPurchases().isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            // AppsFlyer events are observed through the log under its tag; the purchase entry must
            // name the product id.
            logged |= item.msg.startsWith("logEvent af_purchase") && item.msg.contains("af_content_id=p2_big");
        }
        assertTrue(logged);
    }

    @Test
    public void storeRulesNotConnectedMissingSkuCancelAndOtherSkuOwned() throws Exception {
        PlayStore.addProduct("jalvotia.pack_big", "$9.99", "USD");
        loginTo("app2");
        pay("app2", "p2_small", "signed");
        idleUntil(() -> events.size() > 2);
        // Code 0 when the product's store sku has not been added.
        assertEquals("pay:fail:0:sku not found", events.get(2));

        pay("app2", "p2_big", "signed");
        idleUntil(PlayStore::purchaseFlowOpen);
        // A cancel shows a toast but adds no event; the next failure below is still at index 3.
        PlayStore.cancelPendingPurchase();
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());

        // The connection goes while a flow is open: the paid purchase's update never arrives.
        pay("app2", "p2_big", "signed");
        idleUntil(PlayStore::purchaseFlowOpen);
        PlayStore.setServiceAvailable(false);
        PlayStore.payPendingPurchase();
        // The first pay of this block gets no callback, since the paid update never arrives; this
        // second pay fails at index 3.
        pay("app2", "p2_big", "signed");
        idleUntil(() -> events.size() > 3);
        assertEquals("pay:fail:0:play store disconnect", events.get(3));

        // Back up, the next pay reconnects; a purchase of another sku stays owned.
        PlayStore.setServiceAvailable(true);
        PlayStore.addProduct("jalvotia.pack_small", "$1.99", "USD");
        pay("app2", "p2_small", "signed");
        // The answer at index 4 is not checked; only the next pay's flow and success are.
        idleUntil(() -> events.size() > 4);
        pay("app2", "p2_small", "signed");
        idleUntil(PlayStore::purchaseFlowOpen);
        PlayStore.payPendingPurchase();
        idleUntilEvent("pay:success");
        idle();
        // The pack_big purchase made while disconnected is left owned, while the pack_small one is
        // consumed.
        assertEquals(1, PlayStore.ownedPurchases().size());
        assertEquals("jalvotia.pack_big", PlayStore.ownedPurchases().get(0).getSku());
    }

    // Job 17
    @Test
    public void anOwnedPurchaseIsVerifiedAndConsumedAtTheNextLogin() throws Exception {
        PlayStore.addProduct("jalvotia.pack_small", "$1.99", "USD");
        loginTo("app2");
        pay("app2", "p2_small", "signed");
        idleUntil(PlayStore::purchaseFlowOpen);
        PlayStore.setServiceAvailable(false);
        // Paying while disconnected leaves the purchase owned and unverified, as the count of one
        // shows.
        PlayStore.payPendingPurchase();
        PlayStore.setServiceAvailable(true);
        assertEquals(1, PlayStore.ownedPurchases().size());

        newProcess();
        loginTo("app2");
        // Only a login is done after the restart, so verifyOrder and the consume can only have
        // been triggered by it.
        idleUntil(() -> PlayStore.ownedPurchases().isEmpty());
        assertTrue(server.requests().contains("/pay/verifyOrder"));
    }

    // Job 18
    @Test
    public void gcFloatingMenuChargesAndShowsTheBalance() throws Exception {
        initSdk("app3");
        loginWithPassword("miner01", "secret1");
        idleUntilEvent("login:success");
        // The extra idle lets the floating menu be added to the window after the login answer.
        idle();
        FloatMenu menu = floatMenus().get(0);
        View line = menu.findViewById(R.id.jalvotiaGameMenuLine);
        assertEquals(View.GONE, line.getVisibility());
        // Clicking the menu's first child shows the line of buttons that starts out gone.
        menu.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, line.getVisibility());

        menu.findViewById(R.id.jalvotiaGameMenuLine_btn_charge).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String rechargeUrl = shadowOf(openedPayPage()).getLastLoadedUrl();
        // The recharge page is the server's pay page for the logged-in account id.
        assertEquals(server.baseUrl() + "/pay/page?accountId=" + user.getAccountId(), rechargeUrl);

        menu.findViewById(R.id.jalvotiaGameMenuLine_btn_serch).performClick();
        TextView balance = menu.findViewById(R.id.jalvotiaGCCoin_lable);
        // The balance label fills asynchronously, and the line of buttons is hidden again after
        // the query.
        idleUntil(() -> balance.getText().length() > 0);
        assertEquals("0 GC", balance.getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.jalvotiaGCCoin).getVisibility());
        assertFalse(line.getVisibility() == View.VISIBLE);
    }
}
