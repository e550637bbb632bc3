/*
 * Holds two independent boolean flags, fixed when the object is constructed.
 */
package unnamed

class FlagPair(val firstFlag: Boolean, val secondFlag: Boolean)
