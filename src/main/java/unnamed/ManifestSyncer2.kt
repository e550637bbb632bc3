/*
 * Extends ManifestSyncer to tidy a StorageManifest after each merge, and applies changes only
 * while a supplied flag is true. onMerged runs four steps in order: it moves albums out of deleted
 * folders, assigns tracking ids, merges duplicate folders, and then hands additions and changes to
 * StorageManifest.attachRecords.
 */
package unnamed

import okhttp3.OkHttpClient

/**
 * Reorganizes manifest records after a changeset has been merged.
 */
class ManifestSyncer2(eventRepository: EventRepository, timeKeeper: TimeKeeper, manifestId: String, recordFactory: (Int) -> FieldRecord, appId: String, signer: RequestSigner,
                      converter: RecordCodec, httpClient: OkHttpClient,
                      private val syncEnabled: () -> Boolean)
  : ManifestSyncer(eventRepository, timeKeeper, manifestId, recordFactory, appId, signer, converter, httpClient) {

  /**
   * Does nothing when the manifest is not a StorageManifest.
   */
  override fun onMerged(changeset: ChangeSet) {
    val manifest = manifest as? StorageManifest ?: return
    addLinkedRecords(manifest, changeset)
    assignTrackingIds(manifest, changeset)
    manifest.mergeDuplicateFolders()
    reportChangeset(changeset)
  }

  private fun reportChangeset(changeset: ChangeSet) {
    StorageManifest.attachRecords(changeset.additions, added = true)
    StorageManifest.attachRecords(changeset.changes.map { it.record }, added = false)
  }

  private fun addLinkedRecords(manifest: StorageManifest, changeset: ChangeSet) {
    for (record in changeset.deletions) when (record) {
      is FolderRecord -> {
        // when a folder is removed, move its albums into a new copy of that folder
        var folder: FolderRecord? = null
        // blockingGet holds the calling thread until every album in the deleted folder has been
        // collected.
        val albums = manifest.recordsObservable.ofType(AlbumRecord::class.java)
            .filter { it.location == record.id }
            .toList()
            .blockingGet()
        for (albumRecord in albums) {
          // The replacement folder is created only when the first album turns up, so a deleted
          // folder with no albums gets no copy. The copy keeps the old values under a new random
          // id, and each album keeps its order.
          if (folder == null) {
            folder = FolderRecord().apply {
              applyValues(record.getValues(false))
              id = randomId()
              syncable = true
            }
            manifest.addRecord(folder)
          }
          manifest.moveRecord(albumRecord, folder, albumRecord.order)
        }
      }
    }
  }

  /**
   * Passes added and changed syncable records to the manifest's tracking assignment when
   * their owner is blank or differs from the manifest's tracking id.
   */
  private fun assignTrackingIds(manifest: StorageManifest, changeset: ChangeSet) {
    // Only manifests whose id is PRIMARY or FAKE get tracking ids.
    if (manifest.manifestId != ManifestId.PRIMARY.id && manifest.manifestId != ManifestId.FAKE.id) return
    if (changeset.isEmpty()) return
    val records = mutableListOf<SyncableItem>()
    for (record in changeset.additions) {
      val syncableItem = record as? SyncableItem ?: continue
      val owner = syncableItem.owner
      // A record is skipped when its owner is non-blank and the tracking id is blank or equal to
      // it. An owner of "a" with tracking id "a" is skipped; an owner of "b" with tracking id "a",
      // or a null owner, is kept.
      if (owner?.isNullOrBlank() == false &&
          (manifest.trackingId.isNullOrBlank() || owner == manifest.trackingId)) {
        continue
      }
      records.add(syncableItem)
    }
    for (change in changeset.changes) {
      val syncableItem = change.record as? SyncableItem ?: continue
      val owner = syncableItem.owner
      if (owner?.isNullOrBlank() == false &&
          (manifest.trackingId.isNullOrBlank() || owner == manifest.trackingId)) {
        continue
      }
      records.add(syncableItem)
    }
    records.forEach(manifest::applyTrackingId)
  }

  /**
   * syncEnabled is read on every call; when it returns false the changes are only cached.
   */
  override fun applyChanges(changes: ChangeSet, incremental: Boolean, pin: String?) = if (syncEnabled()) {
    super.applyChanges(changes, incremental, pin)
  } else {
    cacheChanges(changes)
  }

}
