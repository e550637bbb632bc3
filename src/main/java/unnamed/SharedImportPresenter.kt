/*
 * Shows files shared into the app from elsewhere and imports them. On attach it waits for storage
 * setup, then loads and displays the files, and enables import only when free space exceeds their
 * total size by 20%. startImport hands the files to the import controller. Once that request
 * completes, it counts the controller's tasks that still match this batch to report progress. When
 * none remain, a 500 ms timer triggers a final view refresh.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Handles the import of files shared into the app from outside.
 */
class SharedImportPresenter(
    val action: String?,
    val data: Uri?,
    val extras: Bundle?,
    val share: ShareManager,
    val importExportManager: ImportExportController,
    val analytics: AnalyticsDispatcher
): BasePresenter2<ImportView3>() {
    /**
     * Cache of loaded files; when non-empty, a reload reuses it instead of parsing the incoming
     * share again.
     */
    var files: MutableList<ImportFile> = mutableListOf()
    var importDisposable: Disposable? = null
    var album: Album2? = null

    override fun attachView(view: ImportView3) {
        super.attachView(view)
        // andThen subscribes to the file-loading Single only after storage setup completes, so
        // files are never parsed before storage is ready.
        val single = App.instance.rewriteManager.onCreateWithStorage().andThen(createFilesSingle())
        single.subscribeSingleTrackedWithCallbacks(disposables, { handleLoadedFiles(view, it) }, { handleLoadError(it) })
    }

    fun createFilesSingle(): Single<List<ImportFile>> {
        // fromCallable defers loadFiles until subscription, so it runs after storage setup rather
        // than when this Single is built.
        return Single.fromCallable { loadFiles() }
    }

    private fun loadFiles(): List<ImportFile> {
        return if (files.isEmpty()) {
            share.parseIncomingImports(action, data, extras)
        } else {
            files.toList()
        }
    }

    private fun handleLoadedFiles(view: ImportView3, files: List<ImportFile>) {
        if (files.isNotEmpty()) {
            this.files.clear()
            this.files.addAll(files)
            val freeSpace = share.getFreeSpace()
            val totalSize = files.sumOf { it.size }

            view.showImportError()
            view.showImportedItems(this.files)

            album?.also { view.showAlbumDetails(it) }

            // Require 20% headroom over the total size of the files
            if (freeSpace < totalSize * 1.2) {
                // E.g. files totalling 100 bytes with 119 bytes free land here, since 119 < 120.
                view.showNotEnoughStorage(totalSize, freeSpace)
                view.setImportButtonEnabled(false)
            } else {
                view.setImportButtonEnabled(true)
            }
        } else {
            // An empty share leaves nothing to import, so the screen closes.
            view.close()
        }
    }

    private fun handleLoadError(throwable: Throwable) {
        analytics.trackEventSimple(AnalyticsEvents.sysFileProcessingUnhealthy)
        view?.showImportError()
    }

    private fun countMatchingTasks(files: Set<String>, tasks: List<*>): Int {
        // Only FileImportTask entries whose URI is in this batch's set count as still pending;
        // other tasks are ignored.
        return tasks.filterIsInstance<FileImportTask>()
                .count { files.contains(it.importFile.uri) }
    }

    private fun observeImportProgress(files: Set<String>) {
        importExportManager.observeTasks()
                .map { countMatchingTasks(files, it) }
                .subscribeFlowableTracked(disposables) { onImportProgress(files, it) }
    }

    private fun onImportProgress(files: Set<String>, numLeft: Int) {
        // Example: 5 files in the batch with 2 matching tasks left reports 3 of 5 done.
        view?.showImportProgress(files.size - numLeft, files.size)
        if (numLeft == 0) {
            importDisposable?.dispose()
            importDisposable = null

            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeObservableNextTracked(disposables) { refreshImportState(it) }
        }
    }

    private fun refreshImportState(tick: Long) {
        view?.showDuplicates(files)

        if (view?.importOptions == ImportFileCopier.CopyResult.ERROR) {
            view?.showSelectedItems(files)
        }
    }

    fun startImport() {
        view?.hideImportProgress()

        analytics.trackEvent(AnalyticsEvents.startImport, Pair("source", "outside"), Pair("from", "outside"), Pair("is shared", album?.isShared()))

        importExportManager.requestPermissions()

        // URIs are captured before importing so progress is measured against this batch only.
        val pendingFileUris = files.map { it.uri }.toSet()

        // Drops any earlier import subscription before replacing it.
        importDisposable?.dispose()

        importDisposable = importExportManager.importItems(SystemShareSource, files, album?.id, DecoyMode.REAL)
                .subscribeCompletableTracked(disposables, onComplete = { observeImportProgress(pendingFileUris) })
    }

    fun onRetry() {
        view?.showImportStarted()
    }

    @JvmName("assignAlbum")
    fun setAlbum(album: Album2) {
        this.album = album
    }

    fun onClose() {
        view?.close()
    }
}
