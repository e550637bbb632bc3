package unnamed

import com.couchbase.lite.Document
import io.reactivex.Observable

/** Boolean sharing flags (new content, comments, prompts), set per key, per id and per album. */
interface SharingRepository {
    fun getDocumentFlags(id: String): Map<String, Any?>?
    fun saveDocument(id: String, document: Document)
    fun getAlbumIds(flag: KeyHolder, albumId: String): Observable<Set<String>>
    fun isFlagSet(flag: KeyHolder): Boolean
    fun clearFlags(flag: KeyHolder)
    fun setFlag(flag: KeyHolder)
    fun addFlag(flag: KeyHolder, id: String)
    fun hasFlag(flag: KeyHolder, id: String): Boolean
    fun removeFlag(flag: KeyHolder, id: String)
    fun addAlbumFlag(flag: KeyHolder, id: String, albumId: String)
    fun hasAlbumFlag(flag: KeyHolder, id: String, albumId: String): Boolean
    fun removeAlbumFlag(flag: KeyHolder, id: String, albumId: String)
}
