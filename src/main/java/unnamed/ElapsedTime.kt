/*
 * Gives subclasses one abstract value: a duration in milliseconds.
 */
package unnamed

abstract class ElapsedTime {
	abstract val millis: Long
}
