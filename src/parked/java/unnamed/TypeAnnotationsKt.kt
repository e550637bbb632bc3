/*
 * Extension properties read an attribute set's mergeable annotations through a factory accessor
 * and yield AnnotationSet.EMPTY when that attribute is absent.
 */
package unnamed

import kotlin.properties.ReadOnlyProperty

val AttributeSet2.annotations: AnnotationSet
    get() = annotationsAttribute?.annotations ?: AnnotationSet.EMPTY

val AttributeSet2.annotationsAttribute: MergeableAnnotations? by
        AttributeSet2.FACTORY.accessorFor(MergeableAnnotations::class) as ReadOnlyProperty<AttributeSet2, MergeableAnnotations?>
