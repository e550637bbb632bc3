/*
 * Declares UtilityBase, an abstract class with no members or state.
 */
package unnamed

abstract class UtilityBase
