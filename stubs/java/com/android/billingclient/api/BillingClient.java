/* Stand-in for Play Billing 3's BillingClient (see PlayStore). Listeners are answered at once. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build() refuses a builder without this call, but here it does nothing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        if (PlayStore.serviceAvailable) {
            PlayStore.connected.add(this);
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        } else {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "service unavailable"));
        }
    }

    /**
     * The type is ignored here, so every owned purchase comes back, and the result has no response
     * code as Play Billing's has.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(PlayStore.ownedPurchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (PlayStore.catalogue.containsKey(sku)) {
                details.add(PlayStore.catalogue.get(sku));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * This always answers OK, even when unconnected or when the product is still owned, where Play
     * Billing gives an error code.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PlayStore.startPurchase(this, params.skuDetails, params.obfuscatedProfileId);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Iterator<Purchase> it = PlayStore.owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }

    void purchasesUpdated(int responseCode, List<Purchase> purchases) {
        listener.onPurchasesUpdated(new BillingResult(responseCode, ""), purchases);
    }

    void disconnected() {
        PlayStore.connected.remove(this);
        stateListener.onBillingServiceDisconnected();
    }
}
