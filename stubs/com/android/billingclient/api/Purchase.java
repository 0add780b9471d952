/*
 * Stand-in for Google Play Billing's Purchase (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private String sku;

    /** None is ever made: nothing is bought. */
    private Purchase() {
    }

    public String getSku() {
        return sku;
    }
}
