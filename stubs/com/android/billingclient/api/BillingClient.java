/*
 * Stand-in for Google Play Billing (the 1.x API the app calls; the served versions have another
 * API). There is no Play Store here: it answers that nothing is bought.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private BillingClient() {
    }

    /** No purchase of any type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
    }
}
