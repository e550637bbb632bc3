/*
 * Declares an abstract class that extends BaseClass and adds no members.
 */
package unnamed

abstract class AbstractBase : BaseClass()
