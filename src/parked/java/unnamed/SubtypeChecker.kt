/*
 * Answers type equality and subtyping questions through TypeCheckerCore, building a fresh checker
 * state on each call from the stored refiner and preparator. The two entry points differ only in
 * the first flag passed to the state factory: false for equality, true for subtyping. The
 * extension helpers reuse a caller-supplied context instead of creating one.
 */
package unnamed

class TypeCheckFlags(
        kotlinTypeRefiner: ClassResolverBase,
        kotlinTypePreparator: TypeApproximator = TypeApproximator.Default
) : SubtypeChecker {
    override val storage: ClassResolverBase = kotlinTypeRefiner
    override val typePreparator: TypeApproximator = kotlinTypePreparator
    /**
     * Derived from storage, so it relies on storage being declared above it.
     */
    override val repository: TypeCheckerContext =
            TypeCheckerContext.createWithTypeRefiner(storage)

    override fun isSubtypeEqual(a: AbstractKotlinType, b: AbstractKotlinType): Boolean {
        val typeCheckerState = TypeCheckerStateFactory
                .createTypeCheckerState(
                        false,
                        kotlinTypeRefiner = storage,
                        kotlinTypePreparator = typePreparator)
        // This compares a and b themselves, not only their arguments.
        return TypeCheckerCore.equalTypes(typeCheckerState, a, b)
    }

    override fun isSubtype(subtype: AbstractKotlinType, supertype: AbstractKotlinType): Boolean {
        val typeCheckerState = TypeCheckerStateFactory
                .createTypeCheckerState(
                        true,
                        kotlinTypeRefiner = storage,
                        kotlinTypePreparator = typePreparator)
        return TypeCheckerCore.isSubtypeOf(typeCheckerState, subtype, supertype)
    }

    fun TypeCheckContext.equalTypes(a: AbstractSimpleType, b: AbstractSimpleType): Boolean {
        return TypeCheckerCore.equalTypes(this, a, b)
    }

    fun TypeCheckContext.isSubtypeOf(subType: AbstractSimpleType, superType: AbstractSimpleType): Boolean {
        return TypeCheckerCore.isSubtypeOf(this, subType, superType)
    }
}
