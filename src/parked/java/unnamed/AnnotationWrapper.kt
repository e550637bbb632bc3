/*
 * Adapts a runtime Java annotation to AnnotationUse. It derives the class binding, class id and
 * arguments by reflecting on the annotation type each time they are read.
 */
package unnamed

import java.lang.annotation.Annotation

class AnnotationWrapper(val annotation: Annotation) : BaseSource(), AnnotationUse {
    override val kClass: ClassBinding
        get() = ClassBinding(implementingClass(annotationType(annotation)))

    override val classId: ClassId
        get() = classIdOf(implementingClass(annotationType(annotation)))

    override val isInherited: Boolean
        get() = false

    override val isDeprecated: Boolean
        get() = false

    /**
     * Equality is identity of the wrapped annotation, which matches the identity hash below.
     */
    override fun equals(other: Any?): Boolean = other is AnnotationWrapper && this.annotation === other.annotation

    override fun hashCode(): Int = System.identityHashCode(annotation)

    /**
     * Each declared method of the annotation type is invoked on the annotation, and its result is
     * paired with the method's name.
     */
    override val arguments: Collection<Named>
        get() = implementingClass(annotationType(annotation)).declaredMethods.map { AnnotationArgument.create(it(annotation), Name.identifier(it.name)) }

    override fun toString() = "${AnnotationWrapper::class.java.name}: $annotation"
}
