/*
 * Fakes a Play Billing client for tests; unlike Play Billing, newBuilder ignores its context,
 * queryPurchasesAsync ignores the requested product type and lists the ownedForTest set shared by
 * every client, and acknowledgePurchase ignores its token and answers OK whenever connected.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play Billing's client (not served by any registry reachable here). No store is
 * reached and nothing is sold: it answers unpaid, so no product is owned and a purchase flow ends
 * with USER_CANCELED, unless a test's own call to setOwnedForTest lets a product be owned.
 * Callbacks arrive later on the main thread, as the real client's do.
 */
public class BillingClient {
    private static final Set<String> ownedForTest = new LinkedHashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For a test's own call only: these products are owned, and their purchase flows complete. */
    public static void setOwnedForTest(String... productIds) {
        ownedForTest.clear();
        ownedForTest.addAll(Arrays.asList(productIds));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result()));
    }

    public void endConnection() {
        connected = false;
    }

    /** Every product asked for is on sale. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(new ProductDetails(product.getProductId()));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (connected) {
            for (String productId : ownedForTest) {
                purchases.add(new Purchase(productId));
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        boolean completes = connected && ownedForTest.contains(productId);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                completes ? result() : new BillingResult(BillingResponseCode.USER_CANCELED),
                completes ? Collections.singletonList(new Purchase(productId)) : null));
        return result();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result()));
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
