/*
 * Contract for recording flags, keyed by a KeyHolder, against document ids, either on their own or
 * scoped to an album, plus store-wide flags that are set and cleared as a whole. Every member is
 * marked @WorkerThread, so callers must keep these calls off the main thread.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.couchbase.lite.Document
import io.reactivex.Observable

interface DocumentFlagStore {
    @WorkerThread
    fun addAlbumFlag(flag: KeyHolder, id: String, albumId: String)

    @WorkerThread
    fun addFlag(flag: KeyHolder, id: String)

    @WorkerThread
    fun setFlag(flag: KeyHolder)

    @WorkerThread
    fun clearFlags(flag: KeyHolder)

    @WorkerThread
    fun getAlbumIds(flag: KeyHolder, albumId: String): Observable<Set<String>>

    @WorkerThread
    fun getDocumentFlags(id: String): MutableMap<String, Any>?

    @WorkerThread
    fun hasAlbumFlag(flag: KeyHolder, id: String, albumId: String): Boolean

    @WorkerThread
    fun hasFlag(flag: KeyHolder, id: String): Boolean

    @WorkerThread
    fun isFlagSet(flag: KeyHolder): Boolean

    @WorkerThread
    fun removeAlbumFlag(flag: KeyHolder, id: String, albumId: String)

    @WorkerThread
    fun removeFlag(flag: KeyHolder, id: String)

    @WorkerThread
    fun saveDocument(id: String, document: Document)
}
