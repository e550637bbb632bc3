/*
 * Builds JVM descriptor strings for reflected constructors, fields and methods. It hands each
 * single type to ClassLoaders.typeDescriptor and wraps parameter lists in parentheses.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

internal object JvmDescriptors {
    fun constructorDescriptor(constructor: Constructor<*>): String = StringBuilder().apply {
        append("(")
        constructor.parameterTypes.forEach { append(ClassLoaders.typeDescriptor(it)) }
        // Parameter descriptors are joined without separators, and V marks the void return of
        // every constructor.
        append(")V")
    }.toString()

    fun fieldDescriptor(field: Field): String =
        ClassLoaders.typeDescriptor(field.type)

    fun methodDescriptor(method: Method): String = StringBuilder().apply {
        append("(")
        method.parameterTypes.forEach { append(ClassLoaders.typeDescriptor(it)) }
        append(")")
        // The return type follows the closing parenthesis, whereas a field descriptor is only its
        // type.
        append(ClassLoaders.typeDescriptor(method.returnType))
    }.toString()
}
