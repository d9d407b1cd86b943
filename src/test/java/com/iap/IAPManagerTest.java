/*
 * Checks IAPManager against the in-process BillingClient, whose catalogue, kept purchases and flow
 * outcome are static and shared by every case. setUp resets that store, loads three products, and
 * builds a fresh IAPManager over a Robolectric activity with a Recorder as its listener.
 * BillingClient answers synchronously, so each assertion reads rec.calls straight after the call
 * that caused it. Most assertions fix both the text of each callback and its index, which is the
 * order in which the callbacks arrived.
 */
package com.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    /** Records every callback as one line, as Unity's C# proxy would receive it. */
    static class Recorder implements IAPManager.PurchaseListener {
        /**
         * One string per callback, in arrival order; tokens go into their own list because
         * BillingClient makes each one from a random UUID, so they cannot be matched as fixed
         * text.
         */
        final List<String> calls = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
        public void onBillingReady(boolean isReady, String message) { calls.add("ready " + isReady + " " + message); }
        public void onPurchase(String productId, String token, int state) {
            tokens.add(token);
            calls.add("purchase " + productId + " " + state);
        }
        public void onPurchaseFailed(int code, String message) { calls.add("failed " + code + " " + message); }
        /**
         * The details JSON is stored with no prefix, so a test can parse that entry directly as a
         * JSONArray.
         */
        public void onProductDetailsLoaded(String json) { calls.add(json); }
        public void onProductDetailsFailed(String error) { calls.add("detailsFailed " + error); }
    }

    private final Recorder rec = new Recorder();
    private IAPManager iap;

    @Before
    public void setUp() {
        // The store outlives each test, so it is emptied first; without this, purchases from an
        // earlier case would turn up in later connects and restores.
        BillingClient.reset();
        BillingClient.addProduct("gems", "Gems", "A bag of gems", "$0.99", 990000, "USD");
        BillingClient.addProduct("gold", "Gold", "A pile of gold", "$1.99", 1990000, "USD");
        // A null price gives the product no one-time offer, which productDetailsRules relies on.
        BillingClient.addProduct("pass", "Pass", "No one-time offer", null, 0, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        iap = new IAPManager(activity, rec);
    }

    /**
     * Sets how BillingClient's next flow ends, then buys; the outcome comes back through
     * IAPManager's listener before purchaseItem returns.
     */
    private void buy(String id, int state) {
        BillingClient.setFlowEndState(state);
        iap.purchaseItem(id);
    }

    @Test
    public void connectReportsReadyAndDeliversKeptPurchases() {
        // The purchase is made before any connection and stays in BillingClient's kept list, so
        // the connect below should hand it over.
        buy("gems", Purchase.PurchaseState.PURCHASED);
        rec.calls.clear();

        iap.startConnection();
        assertTrue(iap.isReady());
        // BillingClient reports OK with an empty debug message, hence the trailing space in "ready
        // true "; the kept gems purchase follows with state 1 (PURCHASED).
        assertEquals(Arrays.asList("ready true ", "purchase gems 1"), rec.calls);

        // A second connect is expected to report ready with "already connected"; it lands at index
        // 2, after the two entries above.
        iap.startConnection();
        assertEquals("ready true already connected", rec.calls.get(2));
    }

    @Test
    public void productDetailsOfTwoKnownIds() throws Exception {
        iap.queryProductDetails(Arrays.asList("gems", "gold"));
        JSONArray arr = new JSONArray(rec.calls.get(0));
        assertEquals(2, arr.length());
        // The test does not rely on the order of the two products in the JSON; it picks gold by
        // its id.
        JSONObject gold = arr.getJSONObject(0).getString("productId").equals("gold") ? arr.getJSONObject(0) : arr.getJSONObject(1);
        assertEquals("Gold", gold.getString("title"));
        assertEquals("A pile of gold", gold.getString("description"));
        assertEquals("$1.99", gold.getString("localizedPrice"));
        // Prices are in micros, millionths of the currency unit: $1.99 is 1990000.
        assertEquals(1990000, gold.getLong("priceMicros"));
        assertEquals("USD", gold.getString("currencyCode"));
    }

    @Test
    public void productDetailsRules() throws Exception {
        iap.queryProductDetails(Arrays.asList("pass"));
        JSONObject pass = new JSONArray(rec.calls.get(0)).getJSONObject(0);
        assertEquals("Pass", pass.getString("title"));
        // With no offer, none of the price keys may appear, not even as null.
        assertFalse(pass.has("localizedPrice") || pass.has("priceMicros") || pass.has("currencyCode"));

        iap.queryProductDetails(Arrays.asList("nope"));
        // An id absent from the catalogue leaves the details list empty, which must come back as
        // this failure, at index 1 after the first query's JSON.
        assertEquals("detailsFailed No products found", rec.calls.get(1));
    }

    @Test
    public void buyEndsCanceledWhileUnpaid() {
        iap.startConnection();
        rec.calls.clear();
        iap.setUserId("u1");
        // setFlowEndState has not been called since reset, so the flow ends unpaid with
        // USER_CANCELED (code 1); IAPManager's own message is expected, not BillingClient's
        // "unpaid".
        iap.purchaseItem("gems");
        assertEquals(Arrays.asList("failed 1 User canceled"), rec.calls);
    }

    @Test
    public void buyRules() {
        // The case checks that buys still go through with a 65-character user id set.
        iap.setUserId("u".repeat(65));
        buy("gems", Purchase.PurchaseState.PURCHASED);
        // Gold's details JSON takes index 1, between the two purchase entries, which is why the
        // pending gold purchase is read at index 2.
        iap.queryProductDetails(Arrays.asList("gold"));
        buy("gold", Purchase.PurchaseState.PENDING);
        // An id that is in no catalogue must fail with ITEM_UNAVAILABLE (4) and name the id; no
        // token is recorded for it, so the token count stays 2.
        iap.purchaseItem("nope");
        assertEquals("purchase gems 1", rec.calls.get(0));
        assertEquals("purchase gold 2", rec.calls.get(2));
        assertEquals("failed 4 Product not found: nope", rec.calls.get(3));
        assertEquals(2, rec.tokens.size());
        // Each token must be non-empty and differ from the other.
        assertFalse(rec.tokens.get(0).isEmpty() || rec.tokens.get(0).equals(rec.tokens.get(1)));
    }

    @Test
    public void restoreGivesEveryKeptPurchase() {
        buy("gems", Purchase.PurchaseState.PURCHASED);
        buy("gold", Purchase.PurchaseState.PENDING);
        rec.calls.clear();
        // The pending gold purchase is kept too, so a restore gives both, in the order they were
        // made, each with its own state.
        iap.queryPurchases();
        assertEquals(Arrays.asList("purchase gems 1", "purchase gold 2"), rec.calls);
    }
}
