/*
 * Wraps one BillingClient, built in the constructor with this object as its purchase listener, and
 * turns billing results into calls on the BillingUpdatesListener. queryAvailableProducts must run
 * first: once setup reports OK it starts two independent async lookups, one caching the product
 * details that initiatePurchaseFlow needs and one checking existing purchases. Purchases finished
 * later by a flow arrive in onPurchasesUpdated, and both paths go through isRemoveAds and
 * handlePurchase. The SharedPreferences flag is only read here, never written.
 */
package com.zallara.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * Talks to Play Billing for the one-time "remove_ads" product and reports the ad state to the
 * listener: owned disables ads, not owned enables them, and not owned although "purchased" is
 * stored in "MyAppPrefs" is a possible refund.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private static final String REMOVE_ADS = "remove_ads";

    /**
     * Serves both as the Context for the "MyAppPrefs" file and as the Activity that
     * launchBillingFlow shows its screen over.
     */
    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Null until the details lookup succeeds with a non-empty list, so a purchase attempt before
     * that callback only logs.
     */
    private ProductDetails productDetails;

    public interface BillingUpdatesListener {
        void onAdsDisabled();

        void onAdsEnabled();

        void onPossibleRefund();
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // enablePendingPurchases lets PENDING purchases be reported, but isRemoveAds ignores them,
        // so a pending purchase leaves ads on until it reaches PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connects, then looks up the product (needed to launch its purchase flow) and the owned
     * purchases.
     */
    public void queryAvailableProducts() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup neither lookup runs, productDetails stays null and the
                // listener hears nothing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                    return;
                }
                queryProductDetails();
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs: nothing reconnects here, and productDetails keeps whatever the last
                // lookup stored.
                Log.d(TAG, "Billing service disconnected.");
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(REMOVE_ADS)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // An OK result with an empty list leaves productDetails unchanged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && !productDetailsList.isEmpty()) {
                productDetails = productDetailsList.get(0);
            }
        });
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Purchase query failed: " + billingResult.getResponseCode());
                return;
            }
            // Stops at the first owned remove_ads purchase; a pending one does not match and falls
            // through to the checks below.
            for (Purchase purchase : purchases) {
                if (isRemoveAds(purchase)) {
                    handlePurchase(purchase);
                    return;
                }
            }
            // The stored flag tells a refund (true) apart from a user who never bought (false or
            // missing, which reads as false).
            SharedPreferences prefs = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            if (prefs.getBoolean("purchased", false)) {
                listener.onPossibleRefund();
            } else {
                listener.onAdsEnabled();
            }
        });
    }

    public void initiatePurchaseFlow(String productId) {
        // Accepts only the id of the cached details: "remove_ads" after a successful lookup
        // launches the flow, while any other id, or any call before the lookup finishes, logs and
        // returns.
        if (productDetails == null || !productDetails.getProductId().equals(productId)) {
            Log.e(TAG, "Product not available: " + productId);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()))
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    /** A cancelled or failed flow changes nothing. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "Purchase not completed: " + billingResult.getResponseCode());
            return;
        }
        // Unlike queryPurchases this does not stop at the first match, so each matching purchase
        // in the list calls handlePurchase and onAdsDisabled.
        for (Purchase purchase : purchases) {
            if (isRemoveAds(purchase)) {
                handlePurchase(purchase);
            }
        }
    }

    private boolean isRemoveAds(Purchase purchase) {
        return purchase.getProducts().contains(REMOVE_ADS)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /** Play refunds a purchase that stays unacknowledged, so it is acknowledged first. */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The acknowledgement result is only logged; ads are disabled below without waiting
            // for it, even when it fails.
            billingClient.acknowledgePurchase(params, billingResult ->
                    Log.d(TAG, "Purchase acknowledged: " + billingResult.getResponseCode()));
        }
        listener.onAdsDisabled();
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
