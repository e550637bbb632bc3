/*
 * Rebuilds Kotlin types with new type arguments or annotations, and returns the same instance when
 * nothing would change. A flexible type is rebuilt one bound at a time, so its upper bound can
 * take its own argument list. A simple type goes through replaceSimpleArguments.
 */
package unnamed

fun KotlinType2.toSimpleType(): SimpleType = unwrap() as? SimpleType ?: error("This is should be simple type: $this")

fun KotlinType2.replaceArguments(newArguments: List<TypeProjection>, newAnnotations: Annotations): KotlinType2 =
    replaceArgumentsAndBounds(newArguments, newAnnotations, newArgumentsForUpperBound = newArguments)

fun KotlinType2.replaceArgumentsAndBounds(
    newArguments: List<TypeProjection> = arguments,
    newAnnotations: Annotations = annotations,
    newArgumentsForUpperBound: List<TypeProjection> = newArguments
): KotlinType2 = if ((newArguments.isEmpty() || newArguments === arguments) && newAnnotations === annotations) this else {
    // An empty SizedAnnotations is turned into Annotations.EMPTY before the new attributes are
    // built.
    val newAttributes = replaceAnnotations(
        attributes,
        if (newAnnotations is SizedAnnotations && newAnnotations.isEmpty()) Annotations.EMPTY else newAnnotations
    )

    when (val unwrapped = unwrap()) {
        is FlexibleType -> KotlinTypeFactory.flexibleType(
            unwrapped.lower.replaceSimpleArguments(newArguments, newAttributes),
            unwrapped.upper.replaceSimpleArguments(newArgumentsForUpperBound, newAttributes)
        )
        is SimpleType -> unwrapped.replaceSimpleArguments(newArguments, newAttributes)
    }
}

internal fun SimpleType.replaceSimpleArguments(
    newArguments: List<TypeProjection> = arguments,
    newAttributes: AttributeSet2 = attributes
): SimpleType = when {
    // An empty argument list keeps the current arguments: the type comes back unchanged, or only
    // its attributes are swapped. Error types take the new arguments but keep their existing
    // attributes.
    newArguments.isEmpty() && newAttributes === attributes -> this
    newArguments.isEmpty() -> withAttributes(newAttributes)
    else -> when (this) {
        is ErrorType -> withArguments(newArguments)
        else -> KotlinTypeFactory.simpleType(newAttributes, constructor, newArguments, isMarkedNullable)
    }
}
