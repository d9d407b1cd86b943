// Stand-in for Google Play Billing 8's client (its registry is not reached here): only what IAPManager calls.
// A small store in this process: a catalogue put in by addProduct, flows that answer unpaid
// (USER_CANCELED) unless a test's own setFlowEndState call says otherwise, and the purchases it keeps.
// Callbacks come at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<>();
    private static final List<Purchase> kept = Collections.synchronizedList(new ArrayList<>());
    private static volatile int flowEndState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    /** Puts a product into the store's catalogue; a null formattedPrice gives it no one-time offer. */
    public static void addProduct(String id, String title, String description,
                                  String formattedPrice, long priceMicros, String currencyCode) {
        catalogue.put(id, new ProductDetails(id, title, description, formattedPrice == null ? null
                : new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode)));
    }

    /** For tests only: the state a billing flow ends in, PURCHASED or PENDING; anything else is unpaid. */
    public static void setFlowEndState(int state) {
        flowEndState = state;
    }

    /** For tests only: empties the catalogue and the kept purchases, and answers unpaid again. */
    public static void reset() {
        catalogue.clear();
        kept.clear();
        flowEndState = Purchase.PurchaseState.UNSPECIFIED_STATE;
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

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connects at once and always with OK; the Play Billing library binds to the Play Store
        // service in the background and can report an error or a disconnection, which never
        // happens here.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = catalogue.get(p.productId);
            if (d != null) found.add(d);
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    /**
     * Ignores the activity and shows no purchase screen; onPurchasesUpdated runs before this
     * returns, whereas the library returns first and reports through the listener later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int state = flowEndState;
        if (state == Purchase.PurchaseState.PURCHASED || state == Purchase.PurchaseState.PENDING) {
            String id = params.productDetailsParamsList.get(0).productDetails.getProductId();
            Purchase p = new Purchase(id, UUID.randomUUID().toString(), state);
            kept.add(p);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(p));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The params are ignored, so every kept purchase comes back; the library returns only
     * purchases of the product type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> copy;
        synchronized (kept) {
            copy = new ArrayList<>(kept);
        }
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), copy);
    }
}
