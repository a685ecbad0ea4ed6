/* Stand-in for Google Play's billing library, which needs the Play Store on the device: see BillingClient. */
package com.android.billingclient.api;

/**
 * Holds only the product ID.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
