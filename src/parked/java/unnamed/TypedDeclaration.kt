/*
 * A declaration exposing its type plus inline and suspendable flags.
 */
package unnamed

interface TypedDeclaration : DescriptorProvider {
    val type: SharedMediaSource
    fun isInline(): Boolean
    fun isSuspendable(): Boolean
}
