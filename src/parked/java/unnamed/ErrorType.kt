/*
 * Models an error type that carries its constructor, member scope, kind, arguments and
 * nullability, with a message made by formatting the kind's debug message with formatParams.
 * Changing nullability or arguments builds a new instance and carries over the other fields and
 * the format parameters. Replacing attributes and refining return the same instance, and its
 * attributes are always an empty set.
 */
package unnamed

class ErrorType(
        private val constructor: TypeConstructor,
        private val memberScope: MemberScope,
        val kind: ErrorTypeKind,
        override val arguments: List<TypeProjection> = emptyList(),
        override val isMarkedNullable: Boolean = false,
        private vararg val formatParams: String
) : AbstractSimpleType() {
    /**
     * Formatted once during construction, so the message never changes afterward.
     */
    val message: String = kind.debugMessage.format(*formatParams)

    override fun getAttributes() = AttributeSet2.FACTORY.empty()

    override fun makeNullableAs(newNullability: Boolean) = withNullability(newNullability)

    override fun refineType(kotlinTypeRefiner: ClassResolverBase) = refine(kotlinTypeRefiner)

    override fun replaceAttributes(newAttributes: AttributeSet2) = withAttributes(newAttributes)

    override fun getConstructor() = constructor

    override fun getMemberScope() = memberScope

    override fun withNullability(newNullability: Boolean): AbstractSimpleType {
        return ErrorType(constructor, memberScope, kind, arguments, newNullability, *formatParams)
    }

    override fun withAttributes(newAttributes: AttributeSet2) = this

    fun withArguments(newArguments: List<TypeProjection>): ErrorType {
        return ErrorType(constructor, memberScope, kind, newArguments, isMarkedNullable, *formatParams)
    }

    override fun refine(kotlinTypeRefiner: ClassResolverBase) = this
}
