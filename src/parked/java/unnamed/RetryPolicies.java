/*
 * Factories for retry policies; the default permits five timeout retries per policy instance.
 */
package unnamed;

public class RetryPolicies {
    public static BiometricSupport.RetryPolicy defaultRetryPolicy() {
        return createRetryPolicy(5);
    }

    public static BiometricSupport.RetryPolicy createRetryPolicy(final int retryCount) {
        return new BiometricSupport.RetryPolicy() {
            // Per-instance counter, so each createRetryPolicy call starts a fresh budget. With
            // retryCount 5, timeouts one to five retry (count 0 to 4) and the sixth does not.
            public int count = 0;

            @Override
            public boolean shouldRetry(FingerprintError error, int errorCode) {
                // Timeouts are retried only up to retryCount times, other errors always
                return error != FingerprintError.TIMEOUT || count++ < retryCount;
            }
        };
    }
}
