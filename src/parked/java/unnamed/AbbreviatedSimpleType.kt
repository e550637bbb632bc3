/*
 * Pairs an underlying simple type with its abbreviation and delegates behaviour to the underlying
 * one. Each transforming override builds a new instance. Refinement and nullability changes apply
 * to both types, while replacing the delegate or the attributes keeps the abbreviation unchanged.
 */
package unnamed

class AbbreviatedSimpleType(override val delegate: SimpleType, val abbreviation: SimpleType) : DelegatingSimpleType() {
    val underlyingType: SimpleType
        get() = delegate

    override fun replaceDelegate(delegate: SimpleType) = AbbreviatedSimpleType(delegate, abbreviation)

    override fun refine(kotlinTypeRefiner: ClassResolverBase): AbbreviatedSimpleType = AbbreviatedSimpleType(
            kotlinTypeRefiner.asSimpleType(delegate) as SimpleType,
            kotlinTypeRefiner.asSimpleType(abbreviation) as SimpleType)

    override fun makeNullableAsSpecified(newNullability: Boolean): AbbreviatedSimpleType =
            AbbreviatedSimpleType(delegate.makeNullableAsSpecified(newNullability), abbreviation.makeNullableAsSpecified(newNullability))

    override fun replaceAttributes(newAttributes: AttributeSet2): SimpleType = AbbreviatedSimpleType(delegate.replaceAttributes(newAttributes), abbreviation)

}
