/*
 * A deferred type value whose type supplier always returns the given type.
 */
package unnamed

class TypedConstantValue(
        value: List<ValueHolder4<*>>,
        val type: AbstractKotlinType

) : DeferredTypeValue(
        value, { type }
)
