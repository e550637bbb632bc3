package unnamed

/**
 * Creates a substitution that maps the type parameters of [from]
 * to the default types of [to]'s type parameters, pairing them by position.
 */
fun buildSubstitution(from: IA, to: IA): dU2 {
    val fromSize = from.declaredTypeParameters.size
    val toSize = to.declaredTypeParameters.size

    // zip stops at the shorter list, so surplus type parameters on either side stay unmapped.
    return dU2.createWithFlag(
        from.declaredTypeParameters.map { it.typeConstructor }
            .zip(to.declaredTypeParameters.map { CapturedTypeFactory.createProjection(it.defaultType) })
            .toMap()
    )
}
