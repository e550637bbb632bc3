/*
 * Stores boolean flags in a named SharedPreferences file, keyed by a flag key alone, by key and
 * id, or by key, album id and id, all joined by underscores. Each write is committed synchronously
 * and then announced on an "added" or "removed" relay. getAlbumIds merges those relays with an
 * initial scan of the preferences to emit a live set of ids flagged within one album. Documents
 * are kept as JSON strings and read back through a Couchbase MutableDocument. The instance
 * registers for foreground events when it is built and clears the AlbumEvent.DEFAULT flags
 * whenever the app moves to the background.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single

class SharedPrefsFlagRepository(context: Context, name: String) : SharingRepository, ForegroundTracker.ForegroundListener {
    companion object {
        private const val SEPARATOR = "_"
    }

    override val id: String get() = "prefs-sharing-repository"
    private val prefs = PreferencesHelper.sharedPreferences(context, name)
    /**
     * Serialized so that accept may be called from several threads; getAlbumIds filters these full
     * key strings by prefix.
     */
    private val addedSubject = PublishRelay.create<String>().toSerialized()
    private val removedSubject = PublishRelay.create<String>().toSerialized()

    init {
        ForegroundTracker.addListener(this, false)
    }

    override fun onBackground() {
        clearFlags(AlbumEvent.DEFAULT)
    }

    override fun getDocumentFlags(id: String): MutableMap<String, Any>? {
        // Returns null when no string is stored under the id; otherwise the stored JSON is parsed
        // into a map.
        return prefs.getString(id, null)?.let { MutableDocument(null, it).toMap() }
    }

    override fun saveDocument(id: String, document: Document) {
        prefs.edit().apply {
            putString(id, document.toJSON())
            commit()
        }
    }

    override fun getAlbumIds(flag: KeyHolder, albumId: String): Observable<Set<String>> {
        // Example: flag key "fav" and album "a1" give the prefix "fav_a1_"; an album flag for id
        // "x" is stored as "fav_a1_x", and "x" is what gets emitted.
        val prefix = "${flag.key}$SEPARATOR${albumId}$SEPARATOR"
        return Single
            .fromCallable { getFlaggedIds(flag, albumId) }
            .flatMapObservable { initialValues ->
                val collected = initialValues.toMutableSet()
                addedSubject.filter { it.startsWith(prefix) }.map { it to true }.mergeWith(
                    removedSubject.filter { it.startsWith(prefix) }.map { it to false }
                ).map { (id, added) ->
                    if (added) {
                        collected.add(id.substring(prefix.length))
                    } else {
                        collected.remove(id.substring(prefix.length))
                    }
                    collected
                }.startWith(collected)
            }
    }

    private fun getFlaggedIds(flag: KeyHolder, albumId: String): Set<String> {
        val prefix = "${flag.key}$SEPARATOR${albumId}$SEPARATOR"
        return prefs.all
            .filterKeys { it.startsWith(prefix) }
            .filterValues { it is Boolean && it == true }
            .mapKeys { it.key.substring(prefix.length) }
            .keys
    }

    override fun isFlagSet(flag: KeyHolder): Boolean =
        PreferencesHelper.getBoolean(prefs, flag.key)

    override fun clearFlags(flag: KeyHolder) {
        // Matches on the bare flag key, so every per-id and per-album entry built from this flag
        // is removed too, and each removed key is then announced on the removed relay.
        val prefix = flag.key
        val keys = prefs.all.keys.filter { it.startsWith(prefix) }.toSet()
        prefs.edit().apply {
            keys.forEach {
                remove(it)
            }
            commit()
        }
        // Events fire only after the commit, so listeners react to a state that has already been
        // written.
        keys.forEach { removedSubject.accept(it) }
    }

    override fun setFlag(flag: KeyHolder) {
        prefs.edit().apply {
            putBoolean(flag.key, true)
            commit()
        }
        addedSubject.accept(flag.key)
    }

    override fun addFlag(flag: KeyHolder, id: String) {
        prefs.edit().apply {
            putBoolean(buildKey(flag, id), true)
            commit()
        }
        addedSubject.accept(buildKey(flag, id))
    }

    override fun hasFlag(flag: KeyHolder, id: String): Boolean =
        PreferencesHelper.getBoolean(prefs, buildKey(flag, id))

    override fun removeFlag(flag: KeyHolder, id: String) {
        prefs.edit().apply {
            remove(buildKey(flag, id))
            commit()
        }
        removedSubject.accept(buildKey(flag, id))
    }

    override fun addAlbumFlag(flag: KeyHolder, id: String, albumId: String) {
        prefs.edit().apply {
            putBoolean(buildAlbumKey(flag, id, albumId), true)
            commit()
        }
        addedSubject.accept(buildAlbumKey(flag, id, albumId))
    }

    override fun hasAlbumFlag(flag: KeyHolder, id: String, albumId: String): Boolean =
        PreferencesHelper.getBoolean(prefs, buildAlbumKey(flag, id, albumId))

    override fun removeAlbumFlag(flag: KeyHolder, id: String, albumId: String) {
        prefs.edit().apply {
            remove(buildAlbumKey(flag, id, albumId))
            commit()
        }
        removedSubject.accept(buildAlbumKey(flag, id, albumId))
    }

    /**
     * Album keys put the album id before the id, which lets getAlbumIds and getFlaggedIds select
     * one album's entries with a single prefix.
     */
    private fun buildKey(flag: KeyHolder, id: String): String = "${flag.key}$SEPARATOR$id"
    private fun buildAlbumKey(flag: KeyHolder, id: String, albumId: String): String = "${flag.key}$SEPARATOR${albumId}$SEPARATOR$id"
}
