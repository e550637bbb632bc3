/*
 * Annotation argument whose scope wraps the held Java annotation in a new JavaAnnotationUse on
 * every read.
 */
package unnamed

import java.lang.annotation.Annotation

class AnnotationHolder(name: Name?, private val annotation: Annotation) : AnnotationArgument(name), ScopedProvider {
    override val scope: AnnotationUse
        get() = JavaAnnotationUse(annotation)
}
