/*
 * Declares an empty singleton object in the unnamed package.
 */
package unnamed

object Instance
