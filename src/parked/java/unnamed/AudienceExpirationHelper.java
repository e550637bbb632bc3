/*
 * Sets a custom-audience fetch request's expiration from a j$.time Instant, converting it with
 * TimeConversions to the platform Instant that setExpirationTime takes, and returns the builder
 * for chaining.
 */
package unnamed;

import android.adservices.customaudience.FetchAndJoinCustomAudienceRequest;

import j$.time.Instant;
import j$.time.TimeConversions;

public final class AudienceExpirationHelper {
    public static FetchAndJoinCustomAudienceRequest.Builder
    withExpirationTime(
            FetchAndJoinCustomAudienceRequest.Builder builder,
            Instant expirationTime) {
        return builder.setExpirationTime(
                TimeConversions.convert(expirationTime));
    }
}
