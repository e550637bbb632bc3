package unnamed

/** The app log (LogWriter) under the name Logs; trace writes at verbose level. */
object Logs : LogWriter() {
    fun trace(vararg parts: Any?) = verbose(*parts)
}
