/*
 * Stand-in for the Play Store's billing service behind Play Billing 3 (com.android.billingclient.api),
 * which cannot run here and whose 3.x client is not served. The catalogue and the owned purchases
 * live in this process. A purchase flow stays unpaid until the test's own call pays or cancels it:
 * nothing here ever pays by itself.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<BillingClient> connected = new ArrayList<>();
    static boolean serviceAvailable = true;
    private static int orders;
    private static BillingClient pendingClient;
    private static Purchase pendingPurchase;

    private PlayStore() {
    }

    /** Puts a product in the store's catalogue, with its formatted price and currency. */
    public static void addProduct(String sku, String price, String currency) {
        catalogue.put(sku, new SkuDetails(sku, price, currency));
    }

    /** A new device: an empty catalogue, nothing owned, no flow open, the service up. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
        serviceAvailable = true;
        pendingPurchase = null;
    }

    public static boolean purchaseFlowOpen() {
        return pendingPurchase != null;
    }

    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /**
     * The player pays the purchase flow that is open: it is owned until consumed. A client that
     * lost its connection meanwhile is not told; the purchase waits among the owned ones.
     */
    public static void payPendingPurchase() {
        Purchase purchase = takePending();
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        if (connected.contains(pendingClient)) {
            pendingClient.purchasesUpdated(BillingClient.BillingResponseCode.OK, purchases);
        }
    }

    /** The player backs out of the purchase flow that is open. */
    public static void cancelPendingPurchase() {
        takePending();
        pendingClient.purchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED, null);
    }

    /** A service that goes away disconnects every client; connections fail until it is back. */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
        if (!available) {
            for (BillingClient client : new ArrayList<>(connected)) {
                client.disconnected();
            }
        }
    }

    static void startPurchase(BillingClient client, SkuDetails skuDetails, String profileId) {
        orders++;
        pendingClient = client;
        pendingPurchase = new Purchase(skuDetails.getSku(), "GPA.0000-" + orders, "token-" + orders + "-" + skuDetails.getSku(),
                profileId);
    }

    private static Purchase takePending() {
        if (pendingPurchase == null) {
            throw new IllegalStateException("no purchase flow is open");
        }
        Purchase purchase = pendingPurchase;
        pendingPurchase = null;
        return purchase;
    }
}
