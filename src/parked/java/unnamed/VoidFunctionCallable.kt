/*
 * Singleton CallableInfo with no parameters and a void return type. Its call method always throws
 * UnsupportedOperationException.
 */
package unnamed

import java.lang.reflect.Type

object VoidFunctionCallable : CallableInfo {
    override val parameterTypes: List<Type> = emptyList()
    override val defaultValue: Nothing? = null
    override val returnType: Type = Void.TYPE

    override fun call(args: Array<Any?>): Nothing? = throw UnsupportedOperationException(
            "call/callBy are not supported for this declaration.")
}
