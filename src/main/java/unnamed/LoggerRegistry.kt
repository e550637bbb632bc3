/*
 * Holds one process-wide Logger2 that any caller can replace; it is null until assigned.
 */
package unnamed

object LoggerRegistry {
    interface Logger2 {
        fun log(tag: String, message: String)
        fun logError(error: Throwable, tag: String, message: String)
    }

    var logger: Logger2? = null
}
