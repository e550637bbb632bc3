package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** What the space saver keeps per media file: whether its local copy is freed and when it was last opened. */
interface SpaceSaverRepository {
    fun observeSpaceSaverMetas(): Observable<Map<String, MediaFileInfo>>
    fun getSpaceSaverMeta(mediaFile: MediaFile): Single<MediaFileInfo>
    fun upsertFile(mediaFile: MediaFile, isSpaceSaved: Boolean, lastAccessTime: Long): Completable
    fun updateSpaceSaverMeta(spaceSaverMeta: MediaFileInfo): Completable
    fun setSpaceSaved(mediaFile: MediaFile, isSpaceSaved: Boolean): Completable
    fun removeFile(mediaFile: MediaFile): Completable
    fun removeFiles(ids: Collection<String>): Completable
    fun removeFileById(mediaFileId: String): Completable
    fun forgetFile(mediaFile: MediaFile): Completable
    fun clearAll(): Completable
    fun resetSpaceSaver(): Completable
    fun getSpaceSavedCount(): Single<Int>
    fun markDeleted(mediaFileId: String)
}
