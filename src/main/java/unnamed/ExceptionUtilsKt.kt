/*
 * Walks a throwable's class and its superclasses, comparing canonical names to spot a cancellation
 * exception, and rethrows any throwable from expression position.
 */
package unnamed

inline fun Throwable.isProcessCanceledException(): Boolean {
    var clazz: Class<out Any>? = javaClass

    while (clazz != null) {
        if (clazz.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
            return true
        }

        clazz = clazz.superclass
    }

    return false
}

/**
 * The declared RuntimeException result lets callers write throw rethrowUnchecked(e), but the
 * function always throws e itself and never returns.
 */
inline fun rethrowUnchecked(e: Throwable): RuntimeException = throw e
