/*
 * Stateless singleton implementing LogSink, with no members of its own.
 */
package unnamed

object DefaultLogger : LogSink
