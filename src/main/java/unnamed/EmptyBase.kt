/*
 * An abstract class with no members, state or constructor parameters.
 */
package unnamed

abstract class EmptyBase
