// Stand-in for the AppLovin MAX ad SDK's privacy settings: it keeps the user's consent answer in the
// app's preferences; the stand-in SDK loads no ads either way.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static final String CONSENT = "has_user_consent";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ad_sdk_privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        preferences(context).edit().putBoolean(CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean(CONSENT, false);
    }

    public static boolean isUserConsentSet(Context context) {
        return preferences(context).contains(CONSENT);
    }
}
