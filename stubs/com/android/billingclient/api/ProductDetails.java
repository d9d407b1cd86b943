// Stand-in for Google Play Billing 8's client (its registry is not reached here): only what IAPManager calls.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    /**
     * This stub takes each field directly, whereas the library fills ProductDetails from the
     * product-details response that Google Play returns.
     */
    ProductDetails(String productId, String name, String description, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
