/*
 * Synced item with a stored comment that finds its handler record from the part of its id before
 * the first colon.
 */
package unnamed

class CommentedItem : SyncableItem(7, true) {
    companion object

    var comment by StringPreference(FieldArgs(this, 30L, true, false, false), "")

    private fun getUriScheme(): String? {
        val i = id.indexOf(':')
        return if (i < 0) null else id.substring(0, i)
    }

    /**
     * An id such as "a:b" looks up record "a", and an id with no colon gives null.
     */
    fun findHandler(): AlbumRecord? {
        val scheme = getUriScheme()
        return if (scheme != null) {
            state.getRecordById<FieldRecord>(scheme) as AlbumRecord?
        } else null
    }
}
