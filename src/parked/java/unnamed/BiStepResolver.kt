/*
 * ResultFactory that also maps a source, request and type to an optional result, forward or
 * backward.
 */
package unnamed

interface BiStepResolver<A, C> : ResultFactory<A> {

    fun resolveForward(
        source: ProtoSource,
        request: DataRequest,
        type: AbstractKotlinType
    ): C?

    fun resolveBackward(
        source: ProtoSource,
        request: DataRequest,
        type: AbstractKotlinType
    ): C?

}
