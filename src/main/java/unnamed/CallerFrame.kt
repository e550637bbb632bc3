/*
 * Declares a frame that links to its caller's frame through a nullable reference.
 */
package unnamed

interface CallerFrame {
    val callerFrame : CallerFrame?
}
