/*
 * Merges the nullability and mutability qualifiers of a Java type with those of its supertypes.
 * Nullability is first chosen from qualifiers that are not warning-only, then from all of them,
 * while mutability goes through the same chooseQualifier rule. Afterwards, the disable flags can
 * drop the result, and the warning and definitely-not-null flags record which pass produced it.
 */
package unnamed

fun JavaTypeQualifiers.enhanceQualifiers(
    superQualifiers: Collection<JavaTypeQualifiers>,
    forWarningOnly: Boolean,
    disableNullability: Boolean,
    disableAll: Boolean
): JavaTypeQualifiers {
    val superNullabilities = superQualifiers.mapNotNull { it.extractNullability() }
    val strictNullability = chooseNullability(
        superNullabilities.toSet(), extractNullability(), forWarningOnly
    )
    // This fallback includes warning-only qualifiers, so a result reached only here is flagged as
    // a warning below.
    val mergedNullability1 = strictNullability ?: chooseNullability(
        superQualifiers.mapNotNull { it.nullability }.toSet(),
        nullability, forWarningOnly
    )

    val supermutabilities = superQualifiers.mapNotNull { it.mutability }
    val mutability = supermutabilities.toSet().chooseQualifier(
        MutabilityKind.MUTABLE, MutabilityKind.READ_ONLY, this.mutability, forWarningOnly
    )
    // disableNullability drops only NULLABLE; NOT_NULL survives it.
    val mergedNullability3 = if (
        mergedNullability1 == null ||
        disableAll ||
        (disableNullability && mergedNullability1 == Nullability.NULLABLE)
    ) {
        null
    } else {
        mergedNullability1
    }
    val hasNullabilityWarning = mergedNullability3 != null && strictNullability == null
    // Requires NOT_NULL, plus this type or some supertype being definitely-not-null with the same
    // warning status.
    val definitelyNotNull =
        mergedNullability3 == Nullability.NOT_NULL &&
                (matchesNullability(hasNullabilityWarning) ||
                superQualifiers.any { it.matchesNullability(hasNullabilityWarning) })

    return JavaTypeQualifiers(
        mergedNullability3,
        mutability,
        definitelyNotNull,
        hasNullabilityWarning
    )
}

private fun JavaTypeQualifiers.extractNullability(): Nullability? {
    return nullability.takeUnless { isNullabilityQualifierForWarning }
}

fun AnnotationOwner.hasEnhancedNullability(type: KotlinType): Boolean {
    return hasAnnotation(type, AnnotationNames.ENHANCED_NULLABILITY_ANNOTATION)
}

private fun JavaTypeQualifiers.matchesNullability(isNullabilityQualifierForWarning: Boolean): Boolean {
    return this.isNullabilityQualifierForWarning == isNullabilityQualifierForWarning && isDefinitelyNotNull
}


// Merging particular nullability qualifiers is a heuristic.
private fun chooseNullability(
    superQualifiers: Set<Nullability>,
    ownQualifier: Nullability?,
    forWarningOnly: Boolean
): Nullability? {
    // FORCE_FLEXIBILITY on the type itself wins regardless of supertypes.
    if (ownQualifier === Nullability.FORCE_FLEXIBILITY) return Nullability.FORCE_FLEXIBILITY
    return superQualifiers.chooseQualifier(
        Nullability.NOT_NULL, Nullability.NULLABLE, ownQualifier, forWarningOnly
    )
}

private fun <T : Any> Set<T>.chooseQualifier(
    low: T,
    high: T,
    ownQualifier: T?,
    forWarningOnly: Boolean
): T? {
    // In warning mode, low beats high among the supers, and the own qualifier wins unless supers
    // hold low while own is high: {NOT_NULL} with own NULLABLE gives null. In strict mode, the own
    // qualifier joins the supers and only a single distinct value survives, so {NOT_NULL} plus
    // NULLABLE also gives null, as do an empty set and a null own.
    return if (forWarningOnly) {
        var superQualifier: T? = null
        when {
            this.contains(low) -> superQualifier = low
            this.contains(high) -> superQualifier = high
        }

        when {
            superQualifier == low && ownQualifier == high -> {
                null
            }
            ownQualifier == null -> {
                superQualifier
            }
            else -> {
                ownQualifier
            }
        }
    } else {
        (ownQualifier?.let { this + it } ?: this).singleOrNull()
    }
}
