/*
 * Defers a type computation to derived state made by storageManager. The type is computed on first
 * computeType and reused afterwards, and isComputed reports whether that has happened. refine
 * builds a new wrapper around the same computation passed through a refiner.
 */
package unnamed

class LazyWrappedType(
    val storageManager: StateFactory,
    val computation: () -> AbstractKotlinType
) : WrappedKotlinType() {
    private val lazyValue = storageManager.createDerivedState(computation)

    override val isComputed: Boolean
        get() = lazyValue.isAvailable()

    override fun computeType(): AbstractKotlinType {
        return lazyValue()
    }

    override fun refine(kotlinTypeRefiner: ClassResolverBase): LazyWrappedType {
        return LazyWrappedType(storageManager, RefinedTypeComputation(kotlinTypeRefiner, this))
    }

    private class RefinedTypeComputation(
        private val kotlinTypeRefiner: ClassResolverBase,
        private val type: LazyWrappedType
    ) : () -> AbstractKotlinType {
        /**
         * Calls computation directly rather than the cached value, so a refined wrapper runs the
         * original computation again.
         */
        override fun invoke(): AbstractKotlinType {
            return kotlinTypeRefiner.asSimpleType(type.computation())
        }
    }
}
