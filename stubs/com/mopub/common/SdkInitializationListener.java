// Stand-in for the MoPub ad SDK's initialisation callback (retired, not served).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
