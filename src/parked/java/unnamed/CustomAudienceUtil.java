/*
 * Converts a j$.time Instant to the java.time type the builder takes, sets it as the activation
 * time and returns the builder.
 */
package unnamed;

import android.adservices.customaudience.CustomAudience;

import j$.time.Instant;
import j$.time.TimeConversions;

public final class CustomAudienceUtil {
    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant instant) {
        return builder.setActivationTime(
                TimeConversions.convert(instant));
    }
}
