/*
 * A single shared failure value labeled ServiceUnavailable that carries no data.
 */
package unnamed

object ServiceUnavailableFailure : LabeledValue("ServiceUnavailable")
