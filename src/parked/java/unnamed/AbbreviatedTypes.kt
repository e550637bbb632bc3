/*
 * Extension helpers over type objects for abbreviations, not-null conversion and intersection
 * bounds. makeNotNull and makeSimpleNotNull try three routes in turn: first a definitely-not-null
 * wrapper, then the common supertype of a rebuilt intersection, and last a plain nullability
 * change.
 */
package unnamed

fun KotlinType.getAbbreviation(): AbbreviatedSimpleType? = arguments as? AbbreviatedSimpleType
fun KotlinType.getAbbreviatedExpandedType(): SimpleType? = getAbbreviation()?.abbreviation
fun KotlinType.isError() = arguments is DefinitelyNotNullType

// Makes the matching component types not-null; null when none of them changed
fun IntersectionTypeConstructor.unwrapAbbreviatedArgs(): IntersectionTypeConstructor? = supertypes.map { type ->
    when {
        type.isDefinitelyNotNullType() -> type.arguments.makeNotNull() to true
        else -> type to false
    }
}.let {
    when {
        // A constructor is rebuilt only when at least one supertype was converted; the alternative
        // type, if present, gets the same treatment.
        it.any { it.second } -> {
            val alternativeType = alternativeType
            val alternativeNotNull = when {
                alternativeType == null -> null
                alternativeType.isDefinitelyNotNullType() -> alternativeType.arguments.makeNotNull()
                else -> alternativeType
            }
            IntersectionTypeConstructor(it.map { it.first }).withAlternative(alternativeNotNull)
        }
        else -> null
    }
}
fun ResolvedType.makeNotNull(preserveAttributes: Boolean = false): ResolvedType =
    DefinitelyNotNullType.createDefinitelyNotNullType(this, preserveAttributes) ?: getIntersectionTypeBound() ?: withNullability(false)

/**
 * Null when the constructor is not an intersection or nothing in it changed, which lets the
 * makeNotNull chains fall through to their last step.
 */
fun KotlinType.getIntersectionTypeBound(): SimpleType? = (constructor as? IntersectionTypeConstructor)?.unwrapAbbreviatedArgs()?.commonSuperType

fun SimpleType.makeSimpleNotNull(preserveAttributes: Boolean = false): SimpleType =
    DefinitelyNotNullType.createDefinitelyNotNullType(this, preserveAttributes) ?: getIntersectionTypeBound() ?: withNullabilityFlag(false)

fun SimpleType.withAbbreviation(abbreviatedType: SimpleType): SimpleType =
    when {
        // Dynamic types come back unchanged, with no abbreviation attached.
        isDynamic() -> this
        else -> AbbreviatedSimpleType(this, abbreviatedType)
    }

/**
 * Copies every field except isProjectionNotNull, which is set to true.
 */
fun CapturedType.copyAsDefinitelyNotNull(): CapturedType =
    CapturedType(captureStatus, constructor, delegateType, attributes, isMarkedNullable, isProjectionNotNull=true)
