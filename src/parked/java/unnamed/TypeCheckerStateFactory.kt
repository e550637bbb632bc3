/*
 * Builds a TypeCheckContext from the given flags and helpers, with every optional argument
 * defaulted so callers need pass only errorTypesEqualToAnything.
 */
package unnamed

/**
 * Creates a new [TypeCheckContext].
 */
fun createTypeCheckerState(
    errorTypesEqualToAnything: Boolean,
    isStubTypeEqualsToAnything: Boolean = true,
    typeSystemContext: TypeSystemContext = DefaultQualifiers,
    kotlinTypePreparator: TypeApproximator = TypeApproximator.Default,
    kotlinTypeRefiner: ClassResolverBase = ClassResolverBase.NoOpClassResolver
): TypeCheckContext {
    // Two settings are fixed here rather than taken from callers: allowedTypeVariable is off and
    // addSubtypeConstraints is on.
    return TypeCheckContext(
        errorTypesEqualToAnything,
        isStubTypeEqualsToAnything,
        allowedTypeVariable = false,
        addSubtypeConstraints = true,
        typeSystemContext,
        kotlinTypePreparator,
        kotlinTypeRefiner
    )
}
