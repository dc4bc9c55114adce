/*
 * Stand-in for Google Play Billing (the 2.x client), a billing service that can't run here. It answers unpaid:
 * the connection succeeds and the store lists every product the app asks for, but the user owns nothing, has no
 * purchase history, and launchBillingFlow buys nothing (it records the params and reports USER_CANCELED).
 * Only a test's own call, addTestPurchase(sku), puts a purchase in the store. Answers come on the main looper,
 * as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases owned and not yet consumed: only addTestPurchase adds to it. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int tokenCount = 0;
    /** The client that connected last: it hears of purchases a test adds. */
    private static BillingClient connected;

    /** Every BillingFlowParams this client was asked to launch, for tests to read. */
    public final List<BillingFlowParams> launchedBillingFlows = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real client keeps it and its builder rejects a null
        // context.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build accepts a null listener and pending purchases never enabled, whereas the real
         * 2.x builder throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: the user now owns one purchase of this product. The last connected client's listener hears of
     * it, and queryPurchases returns it until it is consumed.
     */
    public static void addTestPurchase(String sku) {
        final Purchase purchase = new Purchase(sku, "test-purchase-token-" + (++tokenCount));
        owned.add(purchase);
        final BillingClient client = connected;
        if (client != null && client.listener != null) {
            client.handler.post(() -> {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
            });
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            connected = this;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /** A closed client hears of no more purchases. */
    public void endConnection() {
        if (connected == this) {
            connected = null;
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored, and every owned purchase is returned; the real client returns only
        // purchases of the asked type.
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned) {
            records.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getPurchaseToken()));
        }
        handler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(() -> {
            Purchase found = null;
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    found = purchase;
                }
            }
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            if (found != null) {
                owned.remove(found);
                code = BillingResponseCode.OK;
            }
            listener.onConsumeResponse(new BillingResult(code), params.getPurchaseToken());
        });
    }

    /** Buys nothing: records the params and tells the listener the user cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedBillingFlows.add(params);
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
