// Stand-in for the AppLovin MAX ad SDK's ad view listener; the stand-in SDK only ever calls
// onAdLoadFailed.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
