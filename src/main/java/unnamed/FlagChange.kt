/*
 * Value pair of an old and a new flag; equality compares both fields, and the hash is 31 *
 * from.hashCode() + to.hashCode().
 */
package unnamed

class FlagChange(val from: Boolean, val to: Boolean) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is FlagChange -> false
        from != other.from -> false
        to != other.to -> false
        else -> true
    }

    override fun hashCode(): Int {
        var h = from.hashCode()
        h = 31 * h + to.hashCode()
        return h
    }

    override fun toString(): String = "PvHasNewCommentChanged(from=$from, to=$to)"
}
