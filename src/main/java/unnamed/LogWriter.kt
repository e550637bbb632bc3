package unnamed

import android.util.Log

/**
 * The app's log front: each call takes an optional Throwable first, then a message and its format
 * arguments, and writes them to android.util.Log at the level its name gives. The code reaches it
 * as Logger, Logger2 and ErrorLogger, and through tag(name) under a tag of its own.
 */
open class LogWriter(private val tagName: String = "App") {

    fun tag(name: String): LogWriter = LogWriter(name)

    val errorLogger: LogWriter get() = unnamed.ErrorLogger
    @get:JvmName("errorLoggerObject") val ErrorLogger: LogWriter get() = unnamed.ErrorLogger

    fun v(vararg parts: Any?) = write(Log.VERBOSE, parts)
    fun verbose(vararg parts: Any?) = write(Log.VERBOSE, parts)
    fun d(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun debug(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun log(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun logDebug(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun logFormat(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun logFormatted(vararg parts: Any?) = write(Log.DEBUG, parts)
    fun i(vararg parts: Any?) = write(Log.INFO, parts)
    fun info(vararg parts: Any?) = write(Log.INFO, parts)
    fun logInfo(vararg parts: Any?) = write(Log.INFO, parts)
    fun notice(vararg parts: Any?) = write(Log.INFO, parts)
    fun w(vararg parts: Any?) = write(Log.WARN, parts)
    fun warn(vararg parts: Any?) = write(Log.WARN, parts)
    fun warning(vararg parts: Any?) = write(Log.WARN, parts)
    fun e(vararg parts: Any?) = write(Log.ERROR, parts)
    fun error(vararg parts: Any?) = write(Log.ERROR, parts)
    fun logError(vararg parts: Any?) = write(Log.ERROR, parts)
    fun logException(vararg parts: Any?) = write(Log.ERROR, parts)
    fun report(vararg parts: Any?) = write(Log.ERROR, parts)

    /** The lowest level written; every level is written. */
    fun level(): Int = Log.VERBOSE

    /** Log.println is the one output. */
    fun treeCount(): Int = 1
    fun loggerCount(): Int = 1

    private fun write(priority: Int, parts: Array<out Any?>) {
        val error = parts.firstOrNull() as? Throwable
        // A leading null stands for "no throwable".
        val rest = if (error != null || (parts.size > 1 && parts[0] == null)) parts.drop(1) else parts.toList()
        val format = rest.firstOrNull()?.toString()
        val message = if (format != null && rest.size > 1) String.format(format, *rest.drop(1).toTypedArray()) else format
        Log.println(priority, tagName, listOfNotNull(message, error?.let { Log.getStackTraceString(it) }).joinToString("\n"))
    }
}
