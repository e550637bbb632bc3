/*
 * Declares Idle, a singleton object with no state or members.
 */
package unnamed

object Idle
