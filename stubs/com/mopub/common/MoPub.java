// Stand-in for the MoPub ad SDK (retired, not served): initialisation sets nothing up and reports
// itself finished at once; no ad is ever served.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        if (listener != null) listener.onInitializationFinished();
    }
}
