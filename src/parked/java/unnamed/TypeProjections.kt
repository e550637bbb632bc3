/*
 * Rewrites type projections against the variance of their type parameters: a projection whose kind
 * matches the parameter is kept, otherwise it becomes a captured star projection.
 * substitutedWithFlag applies that rule to each argument of a substitution, eagerly for a
 * ParametersSubstitution or on every lookup through a delegating wrapper, and sets the
 * containsNonSelf flag.
 */
package unnamed

internal fun substituteProjection(
    projection: TypeProjection,
    typeParameter: TypeParameter?
): TypeProjection {
    // A missing parameter or an invariant projection passes through unchanged.
    if (typeParameter == null || projection.projectionKind == Variance.INVARIANT) return projection

    return if (typeParameter.variance == projection.projectionKind) {
        val type = if (projection.isStarProjection) {
            // Star projections get a lazily evaluated type with no locking.
            LazyWrappedType(LockBasedStorageManager.NO_LOCKS) { projection.type }
        } else {
            projection.type
        }
        TypeProjection2(type)
    } else {
        TypeProjection2(
            createStarProjection(projection)
        )
    }
}

fun createStarProjection(typeProjection: TypeProjection): AbstractKotlinType {
    return CapturedType2(typeProjection)
}

val AbstractKotlinType.isCapturedType: Boolean
    get() = constructor is ScopedStoreOwner

fun TypeSnapshot2.substitutedWithFlag(
    isContainNonSelf: Boolean = true
): TypeSnapshot2 {
    return when (val snapshot = this) {
        is ParametersSubstitution -> ParametersSubstitution(
            snapshot.parameters,
            snapshot.arguments.zip(snapshot.parameters).map { (argument, parameter) ->
                substituteProjection(argument, parameter)
            }.toTypedArray(),
            isContainNonSelf
        )
        else -> object : DelegatingSubstitution(snapshot) {
            override fun containsNonSelf(): Boolean = isContainNonSelf

            override fun get(key: AbstractKotlinType): TypeProjection? {
                // Keys whose descriptor is not a TypeParameter pass null, so their projection is
                // returned as is.
                return super.get(key)?.let { projection ->
                    substituteProjection(projection, (key.constructor.descriptor as? TypeParameter))
                }
            }
        }
    }
}
