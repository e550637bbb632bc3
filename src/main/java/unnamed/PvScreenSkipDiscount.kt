/*
 * A singleton skip-discount state in the ScreenState hierarchy.
 */
package unnamed

data object SkipDiscountScreen : ScreenState()
