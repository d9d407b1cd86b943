/*
 * Wraps the Play Billing client for one-time (INAPP) products and reports every outcome through a
 * single PurchaseListener. startConnection must succeed before other calls do useful work, and a
 * successful setup immediately replays owned purchases through queryPurchases. queryProductDetails
 * and purchaseItem both go through fetchDetails and share detailsCache, so a product listed
 * earlier can be bought without a second lookup. Owned-purchase queries and billing-flow results
 * both end in forward, which passes on only purchased or pending purchases. The cache, connection
 * flag and account id are read and written from callbacks, hence the concurrent map, atomic flag
 * and volatile field.
 */
package com.iap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPManager implements PurchasesUpdatedListener {

    /**
     * Receives every result this class produces; launch-flow failures are reported from inside
     * runOnUiThread, the rest from the billing callbacks.
     */
    public interface PurchaseListener {
        void onBillingReady(boolean isReady, String message);
        /**
         * purchaseState is only ever PURCHASED or PENDING, because forward drops every other
         * state.
         */
        void onPurchase(String productId, String token, int purchaseState);
        void onPurchaseFailed(int responseCode, String message);
        void onProductDetailsLoaded(String detailsJson);
        void onProductDetailsFailed(String error);
    }

    private final BillingClient billingClient;
    private final PurchaseListener listener;
    private final Activity activity;
    /**
     * Product id to details, filled by both lookups; entries are never removed, so a product stays
     * purchasable without a new query for the life of this object.
     */
    private final Map<String, ProductDetails> detailsCache = new ConcurrentHashMap<>();
    /**
     * True while a startConnection call waits for its setup callback, so overlapping calls start
     * only one connection.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Added to each billing flow when set; null means no account id is sent.
     */
    private volatile String obfuscatedAccountId;

    public IAPManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The client reports purchases to this object, allows pending one-time purchases and
        // reconnects on its own, which is why a disconnect below only logs.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
    }

    public void startConnection() {
        if (billingClient.isReady()) {
            listener.onBillingReady(true, "already connected");
            return;
        }
        // A second call while a connection is in progress returns without calling the listener;
        // only the first caller gets onBillingReady.
        if (!connecting.compareAndSet(false, true)) return;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) {
                // Cleared before reporting so a retry from onBillingReady after a failure is not
                // blocked.
                connecting.set(false);
                boolean ok = r.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.d("Billing setup: " + r.getResponseCode() + " " + r.getDebugMessage());
                listener.onBillingReady(ok, r.getDebugMessage());
                // Replays purchases already owned, so onPurchase fires for them after each
                // successful connect.
                if (ok) queryPurchases();
            }
            @Override public void onBillingServiceDisconnected() {
                connecting.set(false);
                Logger.w("Billing disconnected; auto reconnection enabled");
            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public void setUserId(String uid) {
        // Keeps the id only if it is 1 to 64 characters long; a null, empty or 65-character id
        // clears it for later flows.
        obfuscatedAccountId = (uid == null || uid.isEmpty() || uid.length() > 64) ? null : uid;
    }

    public void queryProductDetails(List<String> productIds) {
        // A non-OK result or an empty list fails; otherwise each product is cached and a JSON
        // array of objects goes to onProductDetailsLoaded.
        fetchDetails(productIds, (result, detailsResult) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onProductDetailsFailed("QueryProductDetails failed: " + result.getDebugMessage());
                return;
            }
            List<ProductDetails> list = detailsResult.getProductDetailsList();
            if (list == null || list.isEmpty()) {
                listener.onProductDetailsFailed("No products found");
                return;
            }
            try {
                JSONArray arr = new JSONArray();
                for (ProductDetails pd : list) {
                    detailsCache.put(pd.getProductId(), pd);
                    JSONObject o = new JSONObject();
                    o.put("productId", pd.getProductId());
                    o.put("title", pd.getName());
                    o.put("description", pd.getDescription());
                    // Without a one-time offer the three price keys are left out of that product's
                    // object.
                    ProductDetails.OneTimePurchaseOfferDetails d = pd.getOneTimePurchaseOfferDetails();
                    if (d != null) {
                        o.put("localizedPrice", d.getFormattedPrice());
                        // Price in millionths of the currency unit, e.g. 1990000 for 1.99.
                        o.put("priceMicros", d.getPriceAmountMicros());
                        o.put("currencyCode", d.getPriceCurrencyCode());
                    }
                    arr.put(o);
                }
                listener.onProductDetailsLoaded(arr.toString());
            } catch (Exception e) {
                listener.onProductDetailsFailed("JSON error: " + e.getMessage());
            }
        });
    }

    public void purchaseItem(String productId) {
        // Cached details launch at once; otherwise only this id is looked up and the flow launches
        // from the lookup callback.
        ProductDetails d = detailsCache.get(productId);
        if (d != null) {
            launch(d);
        } else {
            fetchDetails(Collections.singletonList(productId), (result, details) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onPurchaseFailed(result.getResponseCode(),
                            "QueryProductDetails failed: " + result.getDebugMessage());
                    return;
                }
                List<ProductDetails> list = details.getProductDetailsList();
                if (list == null || list.isEmpty()) {
                    // An empty result is reported with ITEM_UNAVAILABLE through the same failure
                    // callback as a billing error.
                    listener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                            "Product not found: " + productId);
                    return;
                }
                // Cached under the requested id, so later calls for this id skip the lookup.
                detailsCache.put(productId, list.get(0));
                launch(list.get(0));
            });
        }
    }

    public void queryPurchases() {
        // Only INAPP purchases are asked for, matching the product type used in fetchDetails.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (result, purchases) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // A failed query is only logged; the listener hears nothing.
                        Logger.e("queryPurchases failed: " + result.getDebugMessage());
                        return;
                    }
                    for (Purchase p : purchases) {
                        forward(p);
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) {
                forward(p);
            }
        } else {
            // USER_CANCELED gets a fixed message; every other code carries the library's debug
            // text.
            String msg = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                    ? "User canceled" : "Error: " + result.getDebugMessage();
            listener.onPurchaseFailed(result.getResponseCode(), msg);
        }
    }

    /**
     * Builds one INAPP entry per id and hands the caller's response listener, which shadows the
     * field, straight to the client.
     */
    private void fetchDetails(List<String> productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, listener);
    }

    private void launch(ProductDetails pd) {
        // Runs the flow on the UI thread, so purchaseItem can be called from any thread, including
        // the details callback.
        activity.runOnUiThread(() -> {
            BillingFlowParams.Builder b = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(pd)
                                            .build()
                            )
                    );
            // The account id is read at launch time, so setUserId affects every flow launched
            // after it.
            if (obfuscatedAccountId != null) b.setObfuscatedAccountId(obfuscatedAccountId);

            BillingResult res = billingClient.launchBillingFlow(activity, b.build());
            // Only the launch result is checked here; the purchase outcome arrives later in
            // onPurchasesUpdated.
            if (res.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onPurchaseFailed(res.getResponseCode(), "launchBillingFlow: " + res.getDebugMessage());
            }
        });
    }

    /**
     * Reports only the first product id of the purchase together with its token.
     */
    private void forward(Purchase p) {
        int state = p.getPurchaseState();
        if (state != Purchase.PurchaseState.PURCHASED && state != Purchase.PurchaseState.PENDING) {
            return;
        }
        listener.onPurchase(p.getProducts().get(0), p.getPurchaseToken(), state);
    }
}
