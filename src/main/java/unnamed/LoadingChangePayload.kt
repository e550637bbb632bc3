/*
 * Payload holding one boolean that tells whether loading is on.
 */
package unnamed

data class LoadingChangePayload(val isLoading: Boolean)
