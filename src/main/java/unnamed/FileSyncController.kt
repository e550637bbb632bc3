/*
 * Contract for syncing files. Callers add, look up and remove FileSyncModel entries by media file
 * id, set the sync action, start or stop syncing, update states and observe status.
 */
package unnamed

import androidx.annotation.VisibleForTesting
import io.reactivex.Observable
import io.reactivex.Single

interface FileSyncController {

  @get:VisibleForTesting
  val pendingCount: Single<Int>

  fun observeSyncStatus(): Observable<MediaSyncStatus>

  fun addInternalFile(internalFileSync: FileSyncModel)

  fun removeMediaFile(mediaFileId: String)

  fun getInternalFile(mediaFileId: String): FileSyncModel?

  fun setSyncType(syncType: SyncAction)

  fun startSync()

  fun stopSync()

  fun updateSyncState(mediaFileId: String, syncState: SyncState)
}
