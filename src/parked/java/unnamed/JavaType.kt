/*
 * Wraps a reflection Type so that equality, hashing and text all follow that type, and picks a
 * wrapper subclass for it.
 */
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

abstract class JavaType : SharedMediaSource {

    abstract val javaType: Type

    override fun findAnnotation(fqName: FqName): AnnotationUse?
    = annotations.firstOrNull{ annotation -> annotation.classId?.asSingleFqName() == fqName }

    override fun equals(other: kotlin.Any?): Boolean =
            other is JavaType && javaType == other.javaType

    override fun hashCode(): Int = javaType.hashCode()

    override fun toString(): String = "${javaClass.name}: $javaType"

    companion object {
        /**
         * Primitive classes are tested before arrays; generic and plain class arrays share one
         * wrapper, and anything unmatched falls to the general one.
         */
        fun create(type: Type): JavaType = when {
            type is Class<*> && type.isPrimitive -> ReflectJavaClass(type)
            type is GenericArrayType || (type is Class<*> && type.isArray) -> ReflectJavaArrayType(type)
            type is WildcardType -> ReflectJavaWildcardType(type)
            else -> ReflectJavaType(type)
        }
    }
}
