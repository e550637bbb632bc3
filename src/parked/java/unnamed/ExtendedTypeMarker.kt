/*
 * Extends FG0 and declares nothing of its own.
 */
package unnamed

interface ExtendedTypeMarker : FG0
