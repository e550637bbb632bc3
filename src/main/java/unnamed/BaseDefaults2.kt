/*
 * Declares a sealed LockableContainer subtype, whose subclasses must sit in this package and
 * module.
 */
package unnamed

sealed class BaseDefaults2 : LockableContainer
