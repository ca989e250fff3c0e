package com.prirelix.apps.calcforshopping;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to Google Play Billing for its activity. After setup it reports the purchases the user
 * already owns (with the billing response code, OK), then each successful purchase update; a
 * purchase that has just been made is reported with the code PURCHASE_COMPLETED.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /** The code given to the listener for a purchase that has just been made. */
    public static final int PURCHASE_COMPLETED = 1;

    public interface BillingManagerListener {
        void onPurchasesUpdated(List<Purchase> purchases, int responseCode);

        /** Setup finished, whether or not the store could be reached. */
        default void onBillingSetupFinished() {
        }

        /** Billing can be used now; also called when the store could not be reached. */
        default void onBillingReady() {
        }
    }

    private final Activity activity;
    private final BillingManagerListener listener;
    private final BillingClient billingClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** -1 until the client is connected, then the response code of the setup (0, OK). */
    private int state = -1;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public int getState() {
        return state;
    }

    /**
     * Posted to the main thread: without a store the library answers from inside startConnection,
     * before the activity has set up its views.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        mainHandler.post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                state = BillingClient.BillingResponseCode.OK;
                // Only a successful query says what is owned: MainActivity clears the licence when
                // the list holds no ad_free_plugin.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mainHandler.post(() -> listener.onPurchasesUpdated(purchases, result.getResponseCode()));
                    }
                });
            }
            listener.onBillingSetupFinished();
            listener.onBillingReady();
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        state = -1;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
            listener.onPurchasesUpdated(purchases, PURCHASE_COMPLETED);
        }
        // A failed or cancelled flow (e.g. ITEM_ALREADY_OWNED, with no list) is not reported: it
        // says nothing of what is owned, and MainActivity would clear the licence on it.
    }

    public void querySkuDetails(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    public void launchPurchaseFlow(SkuDetails skuDetails, String skuType) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
