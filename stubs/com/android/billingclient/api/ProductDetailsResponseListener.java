// Stand-in for Google Play Billing 8's client (its registry is not reached here): only what IAPManager calls.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult detailsResult);
}
