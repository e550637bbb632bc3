/*
 * Combines the AnnotationOwner and AnnotatedTarget contracts into one internal interface type.
 */
package unnamed

internal interface CombinedSpec : AnnotationOwner, AnnotatedTarget
