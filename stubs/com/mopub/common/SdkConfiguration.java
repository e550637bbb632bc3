// Stand-in for the MoPub ad SDK's configuration (retired, not served): the stand-in SDK needs
// nothing from it.
package com.mopub.common;

public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
