/*
 * Open, empty subclass of IntMath that other classes may extend.
 */
package unnamed

open class ExtendedBase : IntMath()
