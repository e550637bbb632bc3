// Stand-in for the AppLovin MAX ad SDK's settings: the stand-in SDK loads nothing, so its debug
// switches change nothing.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean enabled) {
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
    }
}
