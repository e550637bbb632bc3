/*
 * Contract for album password locking: whether an album has a password or is locked, checking and
 * setting passwords, and recording or forgetting unlocks.
 */
package unnamed

import io.reactivex.Completable

interface AlbumLockManager {
    fun isLocked(album: Album2): Boolean
    fun markUnlocked(album: Album2)
    fun clearUnlocked()
    fun hasPassword(album: Album2): Boolean
    fun isUnlocked(album: Album2): Boolean
    fun checkPassword(album: Album2, password: String): Boolean
    fun setPassword(album: Album2, password: String): Completable
}
