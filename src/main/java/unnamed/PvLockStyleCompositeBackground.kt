/*
 * A BaseDefaults value built from an ordered list of other BaseDefaults layers.
 */
package unnamed

data class PvLockStyleCompositeBackground(val layers: List<BaseDefaults>) : BaseDefaults()
