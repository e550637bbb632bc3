/*
 * Loads all ExceptionHandler services once, when the file's class initializes, and hands
 * throwables to the current thread's uncaught-exception handler.
 */
@file:JvmName("PluginRegistry")

package unnamed

import java.util.ServiceLoader

val plugins: Collection<ExceptionHandler> = ServiceLoader.load(
    ExceptionHandler::class.java,
    ExceptionHandler::class.java.classLoader).iterator().asSequence().toList()

fun dispatchUncaught(exception: Throwable) {
    with(Thread.currentThread()) {
        uncaughtExceptionHandler.uncaughtException(this, exception)
    }
}
