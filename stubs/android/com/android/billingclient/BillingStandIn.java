// Stand-in for the store's billing service (Google Play Billing), which cannot be reached here:
// every subscription answers "not subscribed" unless a test changes that.
package com.android.billingclient;

public final class BillingStandIn {

    private static boolean sSubscribed;

    private BillingStandIn() {
    }

    public static boolean isSubscribed(String sku) {
        return sSubscribed;
    }

    public static void setSubscribedForTest(boolean subscribed) {
        sSubscribed = subscribed;
    }
}
