/*
 * Reports every purchase as PURCHASED and never acknowledged, unlike Play Billing.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Play Billing's Purchase: one purchased, not yet acknowledged product. */
public class Purchase {
    private final String productId;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
