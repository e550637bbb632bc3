/*
 * Descriptor provider exposing a SharedMediaSource type and an enabled check.
 */
package unnamed

interface Typed : DescriptorProvider {
    val type: SharedMediaSource
    fun isEnabled(): Boolean
}
