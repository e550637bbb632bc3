/*
 * Builds a class descriptor for a name that could not be resolved. Its public constructor returns
 * an error type and its members live in an error scope. Substitution and refinement never produce
 * a real class.
 */
package unnamed

/**
 * Class descriptor standing in for a class that could not be resolved. Its constructor and member scope
 * are error placeholders.
 */
internal class ErrorClass(name: Name) : ClassDescriptorBase(
    ErrorUtils.errorModule, name,
    Modality.OPEN,
    ClassKind.CLASS,
    listOf(),
    SourceElement.NO_SOURCE,
    false,
    StorageManager.NO_LOCKS
) {
    /**
     * The constructor is created first, because the error scope's name and the descriptor's own
     * initialization both depend on it.
     */
    init {
        val constructor = ErrorConstructor.create(this, Annotations.EMPTY, true, SourceElement.NO_SOURCE).apply {
            initialize(listOf(), DescriptorVisibilities.PUBLIC)
        }
        val memberScope = ErrorUtils.createErrorScope(
            ErrorScopeKind.SCOPE_FOR_ERROR_CLASS,
            constructor.name.toString(),
            ""
        )
        constructor.setReturnType(
            ErrorType(
                ErrorUtils.createErrorTypeConstructor(ErrorTypeKind.ERROR_CLASS),
                memberScope,
                ErrorTypeKind.ERROR_CLASS
            )
        )
        initialize(memberScope, setOf(constructor), constructor)
    }

    /**
     * There is nothing to substitute, so the same instance is returned.
     */
    override fun substitute(substitutor: TypeSubstitutor): ClassDescriptor {
        return this
    }

    /**
     * Each refinement builds a fresh error scope tagged with the substitution's text.
     */
    override fun refine(typeSubstitution: TypeSubstitution, kotlinTypeRefiner: KotlinTypeRefiner): MemberScope {
        return ErrorUtils.createErrorScope(ErrorScopeKind.SCOPE_FOR_ERROR_CLASS, name.toString(), typeSubstitution.toString())
    }

    override fun toString(): String {
        return name.asString()
    }
}
