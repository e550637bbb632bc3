/*
 * Builds JVM-style method signatures through reflection, using type descriptors from ClassLoaders.
 */
package unnamed

import java.lang.reflect.Method

fun Class<*>.classDescriptor(): CharSequence {
    return ClassLoaders.descriptor(this)
}

fun Method.signatureOf(): String {
    val methodName = this.name

    val arguments = this.parameterTypes
            .joinToString(separator = "", prefix = "(", postfix = ")", transform = Class<*>::descriptorOf)

    val returnType = this.returnType

    // The signature is the method name, then the parameter descriptors in parentheses with no
    // separator, then the return descriptor. For descriptors A, B and R this gives "name(AB)R".
    return methodName + arguments + returnType.descriptorOf()
}

fun Method.methodSignature(): String {
    return signatureOf()
}

fun Class<*>.descriptorOf(): CharSequence {
    return classDescriptor()
}
