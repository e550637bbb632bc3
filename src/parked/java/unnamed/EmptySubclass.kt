/*
 * Open, empty subclass of BaseTextMatcher that other classes can extend.
 */
package unnamed

open class EmptySubclass : BaseTextMatcher()
