/*
 * Wraps a reflection TypeVariable as a JavaTypeParameter, taking its name, bounds and annotations
 * from the variable. Equality and hashing delegate to the wrapped variable.
 */
package unnamed

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

class ReflectJavaTypeParameter(val typeVariable: TypeVariable<*>) : ReflectJavaElement(), ReflectJavaAnnotationOwner, JavaTypeParameter {
    override val name: Name
        get() = Name.identifier(typeVariable.name)

    override val annotatedElement: AnnotatedElement?
        get() = typeVariable as? AnnotatedElement

    /**
     * A sole bound of Object is reported as no bounds. So <T> gives an empty list, while <T
     * extends Number> gives [Number] and multiple bounds are kept as they are.
     */
    override val upperBounds: List<ReflectJavaClassifierType>
        get() {
            val types = typeVariable.bounds.map { type: Type -> ReflectJavaClassifierType(type) }
            val singleUpperBound = types.singleOrNull()
            return if (singleUpperBound?.reflectType == Any::class.java) emptyList() else types
        }

    override fun equals(other: Any?): Boolean = other is ReflectJavaTypeParameter && typeVariable == other.typeVariable

    override fun hashCode(): Int = typeVariable.hashCode()

    override fun toString() = "${ReflectJavaTypeParameter::class.java.name}: $typeVariable"

    override val isDeprecatedInJavaDoc: Boolean
        get() = false

    /**
     * If the variable is not an AnnotatedElement, lookups return null and annotations returns an
     * empty list.
     */
    override fun findAnnotation(fqName: FqName): ReflectJavaAnnotation? =
        annotatedElement?.declaredAnnotations?.findAnnotation(fqName)

    override val annotations: List<ReflectJavaAnnotation>
        get() = annotatedElement?.declaredAnnotations?.getAnnotations() ?: emptyList()
}
