/*
 * Invokes a reflected method in one of two ways. The receiver is either taken as the first call
 * argument or fixed at construction. Both variants check the arguments first, then pass the rest
 * to invokeMethod.
 */
package unnamed

import java.lang.reflect.Method
import java.lang.reflect.Type

sealed class MethodCaller(
    private val method: Method,
    final override val parameterTypes: List<Type>
) : CallableInfo<Method> {
    final override val returnType: Type = method.returnType

    final override val member: Method?
        get() = null

    /**
     * Calls [method] on [instance] with [args].
     */
    fun invokeMethod(instance: Any?, args: Array<out Any?>): Any? {
        return method.invoke(instance, *args)
    }

    class StaticMethodCaller(unboxMethod: Method) :
        MethodCaller(
            method = unboxMethod,
            parameterTypes = listOf<Type>(unboxMethod.declaringClass)
        ) {
        override fun call(args: Array<Any?>): Any? {
            checkArguments(args)
            val receiver = args[0]
            // With only the receiver given, the method runs with no arguments; for example, [r, a,
            // b] calls the method on r with a and b.
            val arguments = if (args.size <= 1) emptyArray() else args.copyOfRange(1, args.size)
            return invokeMethod(receiver, arguments)
        }
    }

    class BoundMethodCaller(unboxMethod: Method, private val boundReceiver: Any?) :
        MethodCaller(unboxMethod, emptyList()), CallableObject {
        override fun call(args: Array<Any?>): Any? {
            checkArguments(args)
            return invokeMethod(boundReceiver, args)
        }
    }
}
