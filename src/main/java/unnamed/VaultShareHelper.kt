/*
 * Helpers write to account and media manifests. They rename the account and push the trimmed name
 * into matching member records of shared manifests. They create a vault record with its first
 * member in one change set. They also copy a file record's blobs into another manifest. Each
 * manifest write runs under that manifest's lock() and between beginChangeSet and endChangeSet.
 * endChangeSet sits in finally, so a throwing write still closes the set. renameSubscription is
 * shared state: each rename disposes the previous subscription before starting its own.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.FileNotFoundException
import java.io.IOException

object VaultShareHelper {
    /**
     * Holds the single rename listener; it stays until the next renameAccount call disposes it.
     */
    private var renameSubscription: Disposable? = null

    fun renameAccount(
        name: String,
        accountManifests: AccountManifestLoader = App.accountStore.accountManifests(),
        mediaManifests: ManifestRepository2 = App.session.mediaManifests()
    ) {
        // The name is trimmed here, and the shared vault users below receive it trimmed too.
        accountManifests.manifestV2Single().blockingGet().settingsRecord.name = name.trim()

        // The tracking id of the account's unsynced record is the id that member records in shared
        // manifests are matched against. blockingGet blocks the calling thread.
        val accountName = accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId
        renameSubscription?.dispose()
        // Record streams of all shared manifests are merged on the background scheduler. Every
        // SharedVaultUser they deliver whose id equals the tracking id gets the trimmed name, for
        // as long as the subscription lives.
        renameSubscription = mediaManifests.observeSharedManifests()
                .subscribeOn(SchedulerProvider.background())
                .flatMap { it.filteredEvents(accountName) }
                .subscribeBy(onNext = { it.assignName(name.trim()) })
    }

    private fun MediaManifest.filteredEvents(accountId: String): Observable<SharedVaultUser> =
            this.observeRecords()
            .ofType(SharedVaultUser::class.java)
            .filter { it.matchesId(accountId) }

    private fun SharedVaultUser.matchesId(accountId: String): Boolean = this.id == accountId

    private fun SharedVaultUser.assignName(name: String) {
        this.username = name
    }

    /**
     * Creates a vault record with an empty title and no owner plus its first member in one change
     * set with code 10025.
     */
    fun registerVault(vaultManifest: MediaManifest,
            trackingId: String,
            username: String?,
            email: String
    ) {
        // The manifest lock is held from beginChangeSet through endChangeSet.
        synchronized(vaultManifest.lock()) {
            vaultManifest.beginChangeSet(true, 10025)

            try {
                createVault(vaultManifest, null, null)
                upsertMember(vaultManifest, trackingId, username, email)
            } finally {
                vaultManifest.endChangeSet(null)
            }
        }
    }

    private fun createVault(vaultManifest: MediaManifest, vaultName: String?, owner: String?) {
        // The new record's id is set to the manifest's own id after regenerateId. A null name
        // gives an empty title, and a null owner leaves owner unset.
        vaultManifest.saveRecord(MediaEvent().apply {
            regenerateId()
            id = vaultManifest.manifestId()
            title = vaultName ?: ""
            active = true
            owner?.let { this.owner = it }
        })
    }

    /**
     * Same as registerVault, except the title is vaultName and the owner is the tracking id, under
     * change set code 10024.
     */
    fun registerNamedVault(vaultManifest: MediaManifest,
            vaultName: String?,
            trackingId: String,
            username: String?,
            email: String
    ) {
        synchronized(vaultManifest.lock()) {
            vaultManifest.beginChangeSet(true, 10024)

            try {
                createVault(vaultManifest, vaultName, trackingId)
                upsertMember(vaultManifest, trackingId, username, email)
            } finally {
                vaultManifest.endChangeSet(null)
            }
        }
    }

    private fun upsertMember(vaultManifest: MediaManifest,
            trackingId: String,
            username: String?,
            email: String) {
        // Reuses the existing record with this id or creates one. A record of another type under
        // that id makes the cast throw ClassCastException.
        val profile = vaultManifest.getRecord(trackingId) as SharedVaultUser?
                ?: SharedVaultUser().apply { id = trackingId }
        profile.activeState = SharedVaultUser.ActiveState.ACTIVE
        // In seconds, and overwritten even for an existing member; order copies the same value.
        profile.createdTime = System.currentTimeMillis() / 1000L
        profile.order = profile.createdTime
        // Takes the first non-blank of the given username, the stored username and the email.
        // Example: null, "" and "x@y" gives "x@y"; if all three are blank the result is "".
        profile.username = arrayOf(username, profile.username, email).firstOrNull { !it.isNullOrBlank() } ?: ""
        profile.email = email
        vaultManifest.saveRecord(profile)
    }

    /**
     * Change set code defaults to 10021 unless a caller passes another.
     */
    @Throws(IOException::class)
    fun moveFileRecord(
            fileRecordId: String,
            sourceManifest: StorageManifest,
            targetFolderId: String,
            targetManifest: StorageManifest,
            removeFromSource: Boolean,
            changeSetReason: Int = 10021
    ) {
        // A missing record throws before any lock is taken or change set opened.
        val fileRecord = sourceManifest.getRecord(fileRecordId) as FileRecord?
                ?: throw FileNotFoundException("No File Record Found")

        synchronized(targetManifest.lock()) {
            targetManifest.beginChangeSet(true, changeSetReason)

            try {
                // Each blob becomes one SourceData with its original, preview and thumbnail files
                // from a mipmap created if absent, plus hash, orientation, size, a timestamp in
                // seconds taken now, and mime type.
                val sourceFiles = fileRecord.getBlobRecords()
                        .map {
                            val mipmap = it.getOrCreateMipmap()
                            val original = mipmap.getFile(FileKind.ORIGINAL)
                            StorageManifest.SourceData(
                                    original,
                                    mipmap.getFile(FileKind.PREVIEW),
                                    mipmap.getFile(FileKind.THUMBNAIL),
                                    it.hash,
                                    it.exifOrientation,
                                    it.widthInPixels,
                                    it.heightInPixels,
                                    System.currentTimeMillis() / 1000,
                                    it.mimetype
                            )
                        }


                // Only the target manifest is locked and in a change set; the source is read
                // without its lock.
                targetManifest.importFile(targetFolderId, fileRecord.name, sourceFiles)
            } finally {
                targetManifest.endChangeSet(null)
            }
        }

        // Runs after the target change set closes and outside any lock. If the import throws, the
        // exception propagates and the source record stays.
        if (removeFromSource) {
            sourceManifest.removeRecord(fileRecord)
        }
    }
}
