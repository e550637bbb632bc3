/*
 * Wraps an Annotations value so that two holders combine into one holding the composed
 * annotations. Equality depends only on the annotations.
 */
package unnamed

import kotlin.reflect.KClass

/**
 * Holds [annotations]; combining two instances merges their annotations.
 */
class MergeableAnnotations(
    val annotations: Annotations
) : Chainable<MergeableAnnotations>() {

    override fun newBuilder(): KClass<out MergeableAnnotations> {
        return MergeableAnnotations::class
    }

    override fun combine(other: MergeableAnnotations?): MergeableAnnotations {
        // A null partner returns this instance unchanged instead of composing.
        if (other == null) return this
        return MergeableAnnotations(AnnotationUtils.compose(annotations, other.annotations))
    }

    override fun choose(other: MergeableAnnotations?): MergeableAnnotations? {
        // Returns this only when other is equal to it. Any difference, or null, gives null.
        return if (other == this) this else null
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MergeableAnnotations) return false
        return other.annotations == annotations
    }

    override fun hashCode(): Int {
        return annotations.hashCode()
    }
}
