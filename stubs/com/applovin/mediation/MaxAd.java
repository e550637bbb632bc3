// Stand-in for the AppLovin MAX ad SDK's loaded ad; the stand-in SDK never loads one.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
