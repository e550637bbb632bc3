/*
 * Finds the type an inline class ultimately wraps, following type-parameter upper bounds and
 * nested inline classes and keeping nullability along the way. The recursion starts with an empty
 * set of visited constructors. A null result means the chain loops or an underlying type is
 * missing. A type that is neither a type parameter nor an inline class ends the chain as it is.
 */
package unnamed

public fun TypeSystem.findUnderlyingType(inlineClassType: KotlinType): KotlinType? {
    return findUnderlyingTypeRec(inlineClassType, hashSetOf())
}

private fun TypeSystem.findUnderlyingTypeRec(type: KotlinType, visited: HashSet<Marker2>): KotlinType? {
    val typeConstructor = constructorOf(type)
    // a constructor seen before means the type refers to itself
    if (!visited.add(typeConstructor)) return null

    val singleArgumentAsTypeProjection = typeParameterOf(typeConstructor)
    if (singleArgumentAsTypeProjection != null) {
        val inlinedType = upperBoundOf(singleArgumentAsTypeProjection)
        val substitutedUnderlyingType = findUnderlyingTypeRec(inlinedType, visited) ?: return null
        // For a type parameter, the result is made nullable only when the parameter type is
        // nullable and its bound is an inline class or null-marked.
        val nullable = isInlineClass(constructorOf(inlinedType)) || (inlinedType is NamedSubtype && isNullMarked(inlinedType))
        return when {
            substitutedUnderlyingType is NamedSubtype && isNullMarked(substitutedUnderlyingType) && isNullableType(type) && nullable -> makeNullable(inlinedType)
            !isNullableType(substitutedUnderlyingType) && isMarkedNullable(type) -> makeNullable(substitutedUnderlyingType)
            else -> substitutedUnderlyingType
        }
    } else if (isInlineClass(typeConstructor)) {
        val underlyingType = underlyingTypeOf(type) ?: return null
        val substitutedUnderlyingType = findUnderlyingTypeRec(underlyingType, visited) ?: return null
        val isSubstitutedTypeNullable = isNullableType(substitutedUnderlyingType) || (substitutedUnderlyingType is NamedSubtype && isNullMarked(substitutedUnderlyingType))

        return when {
            // A non-null wrapper gives the unwrapped type. A nullable wrapper over an already
            // nullable type stays as itself; otherwise the unwrapped type is made nullable.
            !isNullableType(type) -> substitutedUnderlyingType
            isSubstitutedTypeNullable -> type
            else -> makeNullable(substitutedUnderlyingType)
        }
    }
    return type
}
