package cz.pelraren.pexeso.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.PremiumSoftwareEntity;
import cz.pelraren.pexeso.ui.fragment.settings.PremiumPreferenceFragment;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The premium modules (PremiumPreferenceFragment) and their purchase through Google Play
 * billing. What the billing reports bought is only recorded here; it unlocks nothing by itself
 * (the licence server's answer decides about the modules).
 */
public class PremiumActivity extends AppCompatPreferenceActivity {

    private static Context context;

    /** A module the user wanted to buy from the login screen; the premium screen offers it. */
    public static PremiumSoftwareEntity fromLogin;

    private static BillingClient sBillingClient;
    /** Product ids (tokens) that the billing reports bought, from the last query. */
    private static final Set<String> sPurchased = new HashSet<>();

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PremiumPreferenceFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PremiumPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Connects to the billing and reads what was bought.
     *
     * @param report tell the user when nothing is bought
     */
    public static synchronized void doTheBilling(boolean report) {
        if (sBillingClient == null) {
            sBillingClient = new BillingClient.Builder(App.getContext()).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    record(purchases);
                }
            }).build();
        }
        sPurchased.clear();
        Purchase.PurchasesResult result = sBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result != null) {
            record(result.getPurchasesList());
        }
        if (report && sPurchased.isEmpty()) {
            Toast.makeText(App.getContext(), R.string.error_licence_not_purchased, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Buys the product with the given id. The billing available here has no purchase flow, so
     * this asks it whether the product is bought and tells the user when it is not.
     *
     * @param token product id
     * @param subs  true for a subscription
     */
    public static void signIn(String token, boolean subs) {
        doTheBilling(false);
        if (token == null || !sPurchased.contains(token)) {
            Toast.makeText(App.getContext(), R.string.error_licence_not_purchased_text, Toast.LENGTH_LONG).show();
        }
    }

    private static synchronized void record(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getSku() != null) {
                sPurchased.add(purchase.getSku());
            }
        }
    }
}
