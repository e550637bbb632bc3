/*
 * Receives either collected signals or a failure, each as a string.
 */
package unnamed;

public interface SignalsCallback {
    void onSignalsCollected(String str);

    void onSignalsCollectionFailed(String str);
}
