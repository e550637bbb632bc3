/*
 * Creates Android Handlers, optionally asynchronous ones, and builds a main-looper async handler
 * once when the object initializes. Any Throwable during that setup leaves mainHandler null. On
 * API 28 and later, createAsync is called through reflection. Below API 28, a three-argument
 * constructor is looked up reflectively, with a plain Handler as the fallback when it is missing.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import java.lang.reflect.Constructor

object HandlerFactory {
    @JvmField
    val mainHandler: MainThreadHandler? =
        try {
            MainThreadHandlerImpl(createHandler(Looper.getMainLooper(), true))
        } catch (e: Throwable) {
            // Any failure leaves the main handler unset.
            null
        }

    @Volatile
    private var choreographer: Choreographer? = null

    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper, isAsync: Boolean): Handler {
        return if (isAsync) {
            // On API 28 and later, reflection failures are not caught here and reach the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                try {
                    val constructor: Constructor<Handler> =
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType,
                        )
                    // A null callback is passed, and true is the async flag.
                    constructor.newInstance(looper, null, true)
                } catch (ignored: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
