package unnamed;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public final class CustomAudienceUtil {
    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant instant) {
        // The platform builder takes java.time.Instant as it is.
        return builder.setActivationTime(
                instant);
    }
}
