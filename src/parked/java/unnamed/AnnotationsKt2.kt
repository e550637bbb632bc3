/*
 * Wraps an annotation owner in LazyAnnotations bound to this LazyJavaContext.
 */
package unnamed

fun LazyJavaContext.getAnnotations(annotationsOwner: AnnotationOwner): ud =
        LazyAnnotations(this, annotationsOwner)
