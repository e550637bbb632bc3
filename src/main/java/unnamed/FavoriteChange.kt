/*
 * Pairs a favorite flag's old and new value, with a custom toString.
 */
package unnamed

data class FavoriteChange(val from: Boolean, val to: Boolean) {
    override fun toString(): String = "PvFavoriteChanged(from=$from, to=$to)"
}
