// Stand-in for the AppLovin MAX ad SDK's ad formats (the ones the app asks for).
package com.applovin.mediation;

public enum MaxAdFormat { BANNER, MREC }
