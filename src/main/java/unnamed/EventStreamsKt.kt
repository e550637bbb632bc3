package unnamed

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * Emits the [SharedVaultUser] records among this manifest's events that are active
 */
fun MediaManifest.observeActiveEvents(): Observable<SharedVaultUser> = records()
    .ofType<SharedVaultUser>()
    .filter(SharedVaultUser::isActive)

/** [SharedVaultUser] changes that touch field 25, merged with the manifest's [SharedVaultUser] records */
fun MediaManifest.observeMergedEvents(): Flowable<SharedVaultUser> = changes()
    .flatMap { changes ->
        val record = changes.record
        // Only SharedVaultUser changes touching field 25 pass; any other change becomes an empty
        // Flowable and emits nothing.
        if (record is SharedVaultUser && changes.changes.containsKey(25L)) Flowable.just(record) else Flowable.empty()
    }
    .mergeWith(recordsFlowable.ofType<SharedVaultUser>())

/** Name of the album record stored under this manifest's own id (a shared vault's album), if present */
fun MediaManifest.currentItemName(): String? = (getRecord(manifestId()) as? FolderRecord)?.name
