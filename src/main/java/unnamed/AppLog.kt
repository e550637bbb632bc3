package unnamed

/**
 * The app log (LogWriter) under the name AppLog; its companion is the writer, so callers reach it
 * as AppLog.log(...) and AppLog.Companion::d.
 */
class AppLog private constructor() {
    companion object : LogWriter() {
        fun handlerCount(): Int = treeCount()
        fun internalError(vararg parts: Any?) = error(*parts)
    }
}
