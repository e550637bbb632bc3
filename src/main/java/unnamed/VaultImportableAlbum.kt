/*
 * Adapts an album and its photo list to Album3. Lock state, cover loading and password checks are
 * all delegated to the wrapped album. Building an instance through from blocks the caller until
 * the album's media stream completes.
 */
package unnamed

import android.content.Context
import android.widget.ImageView

data class VaultImportableAlbum(
    private val album: Album,
    private val items: List<Photo>,
    val context: Context
) : Album3 {
    /**
     * Evaluated once at construction, unlike children, which returns the stored list on each call.
     */
    override val title: String = album.displayName(context)

    /**
     * Locked only when the album is password-protected and not yet unlocked; a protected album
     * that is already unlocked gives false.
     */
    override fun isLocked(): Boolean =
        album.isLockedWithPassword && !album.isUnlocked

    override val children: List<Photo>
        get() = items

    override fun loadIcon(imageView: ImageView) {
        album.bindCover(imageView, MediaVariant.THUMBNAIL)
    }

    override fun checkPassword(password: String): Boolean {
        return album.unlock(password)
    }

    companion object {
        fun from(album: Album, context: Context): Album3 {
            val title = album.displayName(context)

            // Blocks until the stream completes. Each non-empty emission's element 0 is kept, then
            // sorted.
            val items = album.mediaListObservable
                .filter { it.isNotEmpty() }
                .map { it[0] }
                .toSortedList()
                .blockingGet()
                .map { VaultImportableItem(title, it) }

            return VaultImportableAlbum(album = album, items = items, context = context)
        }
    }
}
