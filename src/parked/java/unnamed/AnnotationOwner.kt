/*
 * A model element that exposes its annotations and looks one up by fully qualified name.
 */
package unnamed

interface AnnotationOwner : ModelElement {
    val annotations: Collection<AnnotationUse>
    val isAnnotated: Boolean
    fun findAnnotation(fqName: FqName): AnnotationUse?
}
