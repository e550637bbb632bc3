/*
 * Declares persistence for per-file space-saver metadata as RxJava streams: writes and removals
 * return Completable, single reads return Single, and observeSpaceSaverMetas emits maps from
 * String keys to MediaFileInfo.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface SpaceSaverStore {
    fun removeFileById(mediaFileId: String): Completable
    fun removeFiles(ids: Collection<String>): Completable
    fun removeFile(mediaFile: MediaFile): Completable
    fun forgetFile(mediaFile: MediaFile): Completable
    fun upsertFile(mediaFile: MediaFile, isSpaceSaved: Boolean, lastAccessTime: Long): Completable
    fun clearAll(): Completable
    fun setSpaceSaved(mediaFile: MediaFile, isSpaceSaved: Boolean): Completable
    fun updateSpaceSaverMeta(spaceSaverMeta: MediaFileInfo): Completable
    fun getSpaceSaverMeta(mediaFile: MediaFile): Single<MediaFileInfo>
    fun getSpaceSavedCount(): Single<Int>
    fun observeSpaceSaverMetas(): Observable<Map<String, MediaFileInfo>>
    /**
     * Unlike the other writes, returns nothing, so callers get no completion or error signal.
     */
    fun markDeleted(mediaFileId: String)
    fun resetSpaceSaver(): Completable
}

/** The name the space saver manager and the viewer read it under. */
typealias SpaceSaverRepository = SpaceSaverStore
