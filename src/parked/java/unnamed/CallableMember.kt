/*
 * Describes a callable declaration: suspend flag, value parameters, return type and optional
 * context receiver.
 */
package unnamed

interface CallableMember : DescriptorProvider, TypeParameterOwner {
    val isSuspend: Boolean

    val valueParameters: List<NamedTypedItem>

    val returnType: SharedMediaSource

    val contextReceiver: Named?
}
