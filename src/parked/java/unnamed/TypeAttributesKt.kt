package unnamed

/**
 * Returns a new attribute set with [newAnnotations] either created or combined or replaced with
 * previous annotations if [annotations] already were contained in some way.
 */
fun AttributeSet2.withAnnotations(newAnnotations: Annotations): AttributeSet2 {
    // The same instance returns the set unchanged.
    if (annotations === newAnnotations) return this

    var result = this

    // The previous annotations are removed first. If without returns null, the current set is
    // kept.
    annotationsAttribute?.let { value ->
        result = result.without(value) ?: result
    }

    // Empty annotations add nothing, so passing them clears the previous ones.
    if (newAnnotations.iterator().hasNext() || !newAnnotations.isEmpty()) {
        result = result.with(MergeableAnnotations(newAnnotations))
    }

    return result
}

fun Annotations.toTypeAttributes(): AttributeSet2 = DefaultTypeAttributesProvider.toAttributes(this)
