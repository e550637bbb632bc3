// Stand-in for Google Play Billing's billing configuration (see BillingClient, the plain billing stand-in): the
// country the user is billed in.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
