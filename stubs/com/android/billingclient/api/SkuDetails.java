/* Stand-in for Google Play Billing (the 2.x client), a billing service that can't run here; it answers unpaid (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** A readable title made from the product id: "fifty_scans" gives "Fifty scans". */
    public String getTitle() {
        String words = sku.replace('_', ' ').replace('.', ' ').trim();
        if (words.isEmpty()) {
            return sku;
        }
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** The stand-in store charges nothing it could collect; the price names the product it is for. */
    public String getPrice() {
        // Play Billing returns the store's formatted price for the product instead.
        return "R0.00 (" + sku + ")";
    }
}
