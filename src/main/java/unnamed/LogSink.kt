/*
 * A logging target over six levels, where warn, debug and error also take a throwable.
 * Implementers override only the levels they use.
 */
package unnamed

// Every method defaults to doing nothing
interface LogSink {

    fun warn(msg: String) {}

    fun warn(msg: String, throwable: Throwable) {}

    fun info(msg: String) {}

    fun debug(msg: String) {}

    fun debug(msg: String, throwable: Throwable) {}

    fun error(msg: String) {}

    fun error(msg: String, throwable: Throwable) {}

    fun trace(msg: String) {}

    fun notice(msg: String) {}
}
