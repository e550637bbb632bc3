/*
 * Coroutine exception handler that, only on Android API 26 and 27, forwards an exception to the
 * thread pre-handler. It gets that pre-handler by calling Thread.getUncaughtExceptionPreHandler
 * through reflection, and the method lookup is cached after the first call.
 */
package unnamed

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class UncaughtPreHandlerExceptionHandler : AbstractCoroutineContextElement(ExceptionHandler), ExceptionHandler {
    @Volatile
    private var _preHandler: Any? = this // will be set to Method or null

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)) return
        val preHandler = uncaughtPreHandler?.invoke(null) as? Thread.UncaughtExceptionHandler
        preHandler?.uncaughtException(Thread.currentThread(), exception)
    }

    private val uncaughtPreHandler: Method?
        get() {
            val handler = _preHandler
            if (handler !== this) return handler as Method?
            val method = try {
                val localMethod = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                // The method is kept only if it is public and static, because invoke(null) needs a
                // static method. Any reflection failure also caches null.
                if (Modifier.isPublic(localMethod.modifiers) && Modifier.isStatic(localMethod.modifiers))
                    localMethod else null
            } catch (e: Throwable) {
                null
            }
            _preHandler = method
            return method
        }
}
