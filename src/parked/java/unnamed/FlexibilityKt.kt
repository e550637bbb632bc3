/*
 * Every TypeFlexibility value other than INFLEXIBLE counts as flexible.
 */
package unnamed

internal val TypeFlexibility.isFlexible: Boolean
    get() = this != TypeFlexibility.INFLEXIBLE
