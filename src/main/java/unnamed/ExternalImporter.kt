/*
 * Scans an "externalImport" folder under the app root, plus its "unlisted" subfolder, and turns
 * each regular file found into an import task for ImportExportService. The default media manifest
 * is resolved first on the io scheduler. The folder scan then runs on io and delivers its result
 * on the main thread, where a non-empty task list is enqueued and processing is started. An atomic
 * flag blocks new runs while one is in flight; it is cleared by either error handler or after the
 * scan terminates.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class ExternalImporter(
    private val appRootFolder: File,
    private val mediaManifest: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest())
{
    private val importing = AtomicBoolean()

    fun importExternalFiles() {
        // A call made while a run is pending returns at once; the flag is reset only by the
        // manifest error handler or by doAfterTerminate below.
        if (importing.get()) {
            return
        }
        importing.set(true)
        mediaManifest
            .subscribeOn(Schedulers2.io())
            .subscribeBy(onError = { importing.set(false); ErrorLogger.error(it, "Could not import external files") }, onSuccess = { mediaManifest ->
                Single
                    .create<List<BaseTask>> { emitter ->
                        val items = mutableListOf<BaseTask>()

                        val externalFolder = File(appRootFolder, "externalImport")

                        // Top-level files go to the BROWSER album and files inside "unlisted" go
                        // to UNLISTED; listImportFiles skips directories, so the "unlisted" folder
                        // itself never becomes a task.
                        items += listImportFiles(externalFolder, AlbumKey.BROWSER, mediaManifest)
                        items += listImportFiles(File(externalFolder, "unlisted"), AlbumKey.UNLISTED, mediaManifest)

                        emitter.onSuccess(items)
                    }
                    .subscribeOn(Schedulers2.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate { importing.set(false) }
                    .subscribeBy(onError = { ErrorLogger.error(it, "Could not import external files") }, onSuccess = { tasks ->
                        if (tasks.isNotEmpty()) {
                            ImportExportService.enqueueTasks(tasks); ImportExportService.startProcessing(App.instance)
                        }
                    })
            })
    }

    /**
     * Returns an empty list before touching the manifest when the folder is missing or empty, so
     * an album is only created once there are files to import.
     */
    fun listImportFiles(folder: File, album: AlbumKey, mediaManifest: MediaManifest): List<BaseTask> {
        if (!folder.exists()) {
            return emptyList()
        }
        val files = folder.listFiles()
        if (files.isNullOrEmpty()) {
            return emptyList()
        }
        val albumItem = findOrCreateAlbum(mediaManifest, album)

        return files.filter { !it.isDirectory }.map { file ->
            ImportStorageFileTask(mediaManifest.manifestId, albumItem.id, file, true)
        }
    }

    /**
     * Looks up the record whose id is the album key's id first, and only falls back to
     * getOrCreateAlbum when that lookup gives null.
     */
    fun findOrCreateAlbum(mediaManifest: MediaManifest, album: AlbumKey): DriveItem =
        (mediaManifest.getRecordById<FieldRecord>(album.id) as DriveItem?) ?: mediaManifest.getOrCreateAlbum(album)

    companion object
}
