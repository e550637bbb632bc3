/*
 * Builds its type on each createRequest call through computeType, and passes it to mG0.E0 when
 * both mG0.d0 and mG0.r0 return false.
 */
package unnamed

open class DeferredTypeValue(
    value: List<ValueHolder4<*>>,
    private val computeType: (DeclarationScope) -> AbstractKotlinType
) : ValueHolder4<List<ValueHolder4<*>>>(value) {
    override fun createRequest(module: DeclarationScope): AbstractKotlinType {
        val type = computeType(module)
        if (!mG0.d0(type) && !mG0.r0(type)) {
            mG0.E0(type)
        }
        return type
    }
}
