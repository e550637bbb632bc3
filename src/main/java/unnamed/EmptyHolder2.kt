/*
 * Declares an empty open class that can be instantiated or subclassed.
 */
package unnamed

open class EmptyHolder2
