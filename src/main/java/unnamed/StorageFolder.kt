/*
 * Builds a sortable, printable snapshot of a storage folder from folder records. fromRecord maps
 * one FolderRecord to a "private" folder, while listFromManifest maps every FolderRecord in a
 * MediaManifest to a "shared" folder. The observe wrappers defer that work until subscription. All
 * item counts, and the default account when a caller omits it, come from blocking calls, so
 * building waits on the calling thread. toString and describe render the snapshot for display, and
 * describe also lists each storage item and its resources.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.galtetor.app.App
import io.reactivex.Observable

data class StorageFolder(
  val manifestId: String,
  val id: String,
  val displayName: String,
  val account: AccountManager2 = App.accountStore.accountManager().account().blockingGet(),
  val fileCount: Long,
  val fileCountIncludingInvalid: Long,
  val isManaged: Boolean,
  val createdAt: Long,
  val lastServerVersion: Long,
  val type: String,
  val storageItems: List<StorageItem>
) : Comparable<StorageFolder> {

  companion object {

    /**
     * Manifest fields fall back to "N/A" and version 0 when the folder state is not a
     * StorageManifest. createdTime is scaled by 1000 to the milliseconds that the DateFormat in
     * toString expects.
     */
    fun fromRecord(folder: FolderRecord): StorageFolder {
      val manifest = folder.state as? StorageManifest
      return StorageFolder(
        manifest?.manifestId ?: "N/A",
        folder.id,
        folder.name,
        fileCount = folder.observeAlbumItems().count().blockingGet(),
        fileCountIncludingInvalid = folder.observeManifestItems().count().blockingGet(),
        isManaged = folder.syncable,
        createdAt = folder.createdTime * 1000,
        lastServerVersion = manifest?.changeSetStore?.version ?: 0,
        type = "private",
        storageItems = StorageItem.fromFolder(folder)
      )
    }

    fun listFromManifest(mediaManifest: MediaManifest): ArrayList<StorageFolder> {
      // One event record, looked up by the manifest's own id, supplies the manifestId and title
      // shared by all folders built below.
      val mediaEvent = mediaManifest.getRecordById<FieldRecord>(mediaManifest.manifestId) as MediaEvent?
      val folders = mediaManifest.recordsObservable.ofType(FolderRecord::class.java).toList().blockingGet()

      val finalFolders = arrayListOf<StorageFolder>()

      for (folder in folders) {
        var name = folder.name

        // The trash folder keeps its own name; other folders take the event title, or their own
        // name when that title is empty.
        if (folder.name == ".trash") {
          name = folder.name
        } else if (mediaEvent != null) {
          name = mediaEvent.title.ifEmpty { folder.name }
        }

        val folderSize = folder.observeAlbumItems().count().blockingGet()
        // An empty folder (count 0) skips loading items and gets an empty list.
        val storageItems = if (folderSize == 0L) {
          listOf()
        } else {
          StorageItem.fromFolder(folder)
        }

        val storageFolder = StorageFolder(
          manifestId = mediaEvent?.id ?: "N/A",
          id = folder.id,
          displayName = name,
          fileCount = folder.observeAlbumItems().count().blockingGet(),
          fileCountIncludingInvalid = folder.observeManifestItems().count().blockingGet(),
          isManaged = folder.syncable,
          createdAt = folder.createdTime * 1000,
          lastServerVersion = mediaManifest.changeSetStore?.version ?: 0,
          type = "shared",
          storageItems = storageItems
        )

        finalFolders.add(storageFolder)
      }

      return finalFolders
    }

    @WorkerThread
    fun observeRecord(record: FolderRecord): Observable<StorageFolder> = Observable.fromCallable { fromRecord(record) }

    /**
     * Emits the folders one at a time, but only after the whole list has been built.
     */
    @WorkerThread
    fun observeManifest(mediaManifest: MediaManifest): Observable<StorageFolder> = Observable
      .fromCallable { listFromManifest(mediaManifest) }
      .flatMapIterable { it }
  }

  override fun compareTo(other: StorageFolder): Int {
    // Orders by manifestId ignoring case, then by createdAt, then by id ignoring case; e.g. "A"
    // created at 5 sorts before "a" created at 9.
    return compareValuesBy(this, other, { it.manifestId.lowercase() }, StorageFolder::createdAt, { it.id.lowercase() })
  }

  override fun toString(): String {
    var string = "StorageFolder ==> "
    string += "storage: ${manifestId}, "
    string += "id: ${id}, "
    string += "name: ${displayName}, "
    string += "fileCount: ${fileCount}, "
    string += "managed: ${isManaged}, "
    string += "type: ${type}, "
    string += "createdAt: ${java.text.DateFormat.getDateTimeInstance().format(createdAt)}, "
    string += "lastServerVersion: ${lastServerVersion}"

    return string
  }

  fun toDisplayString() = toString()

  /**
   * Wraps toString in marker lines, then lists each storage item followed by its resources, or
   * "Files: empty" when there are none.
   */
  fun describe(): String {
    var string = System.lineSeparator()
    string += ">>>>>>>>>>>>>>>>>>>>>\n"

    string += System.lineSeparator()
    string += "${this}\n"

    string += System.lineSeparator()
    if (storageItems.isEmpty()) {
      string += "Files: empty\n"
      string += System.lineSeparator()
    } else {
      string += "Files (${storageItems.size}):\n"
      storageItems.forEach { file ->
        string += System.lineSeparator()
        string += "${file}\n"

        string += ":::::: StorageResources\n"
        file.storageResources.forEach { fileResource ->
          string += "${fileResource}\n"
        }

        string += System.lineSeparator()
      }
      string += System.lineSeparator()
    }

    string += "<<<<<<<<<<<<<<<<<<<<<\n"

    return string
  }
}
