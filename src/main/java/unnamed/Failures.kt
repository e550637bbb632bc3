/*
 * Shared concurrent map keyed by functions, plus fail(), which always throws
 * IllegalStateException.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

val lazyCache = ConcurrentHashMap<() -> Any?, Any>()

fun fail(message: String = "should not be called"): Nothing {
    throw IllegalStateException(message.toString())
}
