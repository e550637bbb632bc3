/*
 * Locks albums by combining the album's stored password hash, the session's FOLDER_LOCK feature
 * and an in-memory set of ids unlocked in this process. The session is loaded once, on first use,
 * by a blocking manifest fetch. The instance monitor guards every access to the unlocked set.
 */
package unnamed

import io.reactivex.Completable

class AlbumLockManagerImpl(
    @JvmField val accountManifestRepository: AccountManifestLoader,
    @JvmField val mediaRepository: AlbumRepository4
) : AlbumLockManager {

    @JvmField
    val accountSessionLazy = LazyFactory.createSynchronizedLazy { loadSession() }
    @JvmField
    val unlockedAlbumIds = HashSet<String>()

    private fun loadSession() = accountManifestRepository.manifestV2Single().blockingGet() as AccountManager2

    val session: AccountManager2
        get() = accountSessionLazy.value

    /**
     * Without FOLDER_LOCK this is always false, because hasPassword is then false.
     */
    override fun isLocked(album: Album2) =
        hasPassword(album) && !isUnlocked(album)

    @Synchronized
    override fun markUnlocked(album: Album2) {
        unlockedAlbumIds.add(album.id)
    }

    @Synchronized
    override fun clearUnlocked() {
        unlockedAlbumIds.clear()
    }

    override fun hasPassword(album: Album2): Boolean =
        !album.password.isNullOrEmpty() && session.hasFeature(PremiumFeature2.FOLDER_LOCK)

    /**
     * Without FOLDER_LOCK every album counts as unlocked, whatever the set holds.
     */
    @Synchronized
    override fun isUnlocked(album: Album2) =
        !session.hasFeature(PremiumFeature2.FOLDER_LOCK) || unlockedAlbumIds.contains(album.id)

    /**
     * Compares the stored value with the hash of the input and leaves the unlocked set unchanged.
     */
    override fun checkPassword(album: Album2, password: String) =
        album.password == hashPassword(password)

    override fun setPassword(album: Album2, password: String): Completable {
        // Removing the id first means the album is locked again under the new password until
        // markUnlocked is called.
        synchronized(this) {
            unlockedAlbumIds.remove(album.id)
        }

        return mediaRepository.setAlbumPassword(album.id, hashPassword(password))
    }

    /**
     * WARNING: Changing this will break existing passwords.
     */
    fun hashPassword(password: String): String =
        ByteHasher.hash(password.toByteArray())
}
