package unnamed

import java.lang.reflect.AnnotatedElement

/** An annotation owner that may be backed by a reflected [AnnotatedElement]. */
interface JavaTypeParameter : AnnotationOwner {
    override fun findAnnotation(fqName: FqName): AnnotationInstance?
    val annotations: List<AnnotationInstance>
    /**
     * Null when no reflected element backs this owner.
     */
    val annotatedElement: AnnotatedElement?
}
