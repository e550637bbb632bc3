/*
 * Concrete subclass of ExtendedBase that adds no members.
 */
package unnamed

class DefaultModel : ExtendedBase()
