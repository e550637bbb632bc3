// Stand-in for the AppLovin MAX ad SDK's start settings (key, mediation provider, ad units): the
// stand-in SDK loads nothing, so it needs none of them.
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    public static class Builder {
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }
}
