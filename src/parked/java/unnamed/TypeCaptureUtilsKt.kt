package unnamed

/**
 * Returns null when argument and parameter counts differ, when there are no arguments, or when
 * every argument is INVARIANT. Otherwise it returns one entry per argument.
 */
fun captureTypeArguments(type: TW2, status: cx): List<LU2>? {
    if (type.G0().size != type.I0().parameters.size) return null
    val list = type.G0()
    if (list != null) {
        if (!list.isEmpty()) {
            val iterator = list.iterator()
            // The body runs at most once: the first non-INVARIANT argument captures the whole list
            // and returns.
            while (iterator.hasNext()) {
                val typeProjection = iterator.next()
                if (typeProjection.c() == wZ2.INVARIANT) continue
                val parameters = type.I0().parameters
                val iterable = list.zip(parameters)
                val collectionSizeOrDefault = iterable.size
                val capturedArguments = ArrayList<LU2>(collectionSizeOrDefault)
                for (pair in iterable) {
                    val argument = pair.first
                    val parameter = pair.second
                    var projection = argument
                    // INVARIANT arguments pass through unchanged. lowerType is set only for
                    // IN_VARIANCE projections where b() is false.
                    if (projection.c() != wZ2.INVARIANT) {
                        val lowerType = if (!projection.b() && projection.c() == wZ2.IN_VARIANCE) projection.type.L0() else null
                        projection = hV2.d(Z31(status, lowerType, projection, parameter))
                    }
                    capturedArguments.add(projection)
                }
                // Built from the full captured list, so each bound below is substituted against
                // every captured argument.
                val substitutor = dU2.c.b(type.I0(), capturedArguments).c()
                val size = list.size
                for (i in 0 until size) {
                    val projection = list[i]
                    val captured = capturedArguments[i]
                    if (projection.c() != wZ2.INVARIANT) {
                        val upperBounds =
                            type.I0().parameters[i].upperBounds
                        val supertypes = ArrayList<TW2>()
                        // The supertypes are the substituted upper bounds. For OUT_VARIANCE
                        // projections where b() is false, the projected type is added too.
                        for (bound in upperBounds) supertypes.add(
                            GG0.a.a.a(substitutor.n(bound, wZ2.INVARIANT).L0())
                        )
                        if (!projection.b() && projection.c() == wZ2.OUT_VARIANCE) supertypes.add(
                            GG0.a.a.a(projection.type.L0())
                        )
                        val capturedType = captured.type
                        (capturedType as Z31).I0().p(supertypes)
                    }
                }
                return capturedArguments
            }
        }
    }
    return null
}

fun captureType(type: PC2, status: cx): PC2? {
    val list = captureTypeArguments(type, status)
    // A null from capture is passed on as null rather than rebuilding the type.
    return if (list != null) buildTypeWithArguments(type, list)
    else null
}

fun buildTypeWithArguments(type: TW2, list: List<LU2>): PC2 {
    val result: PC2 = DG0.k(type.H0(), type.I0(), list, type.J0())
    return result
}
